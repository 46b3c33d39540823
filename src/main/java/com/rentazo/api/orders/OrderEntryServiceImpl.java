/*
 * Accepts order requests from SDK callers, checks and converts each one into an order-entry server
 * message, sends it, and reports the outcome to listeners. The request types are new orders, pairs
 * orders, cancels, changes, field changes, hold and release, and done-away entries. Each request
 * is wrapped in a task. New, pairs and change tasks may first wait for symbol data and then run on
 * a single-thread task executor, while cancel and field-change tasks run on the caller's thread.
 * Every outcome goes through postOrderEvent, which calls the per-call listener and then the global
 * listeners, either directly or on a second single-thread executor. OrderTrackingManager watches
 * incoming server messages for the tracking ID written at send time and passes status updates back
 * to the listener that was registered for that ID.
 */
package com.rentazo.api.orders;

import com.rentazo.api.BaseOrderRecord;
import com.rentazo.api.BaseServiceImpl;
import com.rentazo.api.InternalSDKSnapshotSubscription;
import com.rentazo.api.SDKServiceFactory;
import com.rentazo.api.account.AccountRecord;
import com.rentazo.api.pending.PendingOrderRecord;
import com.rentazo.api.symbol.SDKSymbolService;
import com.rentazo.api.symbol.SymbolRecord;
import com.rentazo.api.symbol.SymbolRecordEvent;
import com.rentazo.api.symbol.SymbolRecordListener;
import com.rentazo.api.symbol.SymbolSubcriptionKey;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.IDSource;
import com.rentazo.fa.data.IDSources;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.data.format.OEServerMessageFormatter;
import com.rentazo.fa.data.oc.OCPortfolio;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;
import com.rentazo.fa.data.oe.AlwaysTrueOEMessageVerifier;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.FuturesSpreadLegSubscriber;
import com.rentazo.fa.data.oe.FuturesSpreadUtil;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldExchange;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEFieldOptionExerciseType;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldRestrictions;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.algo.pairs.AlgoParameterDataPairsXml;
import com.rentazo.fa.data.oe.algo.pairs.AlgoStrategyPairsXml;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.util.OEMessageUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.ThreadFactories;
import com.rentazo.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.Timer;

/**
 * Service implementation whose getSDKServiceFactory, inherited from BaseServiceImpl, supplies the
 * symbol service that NewOrderTask subscribes through; shutdown must be called to stop both
 * executor threads and detach the tracking manager from the event registry.
 */
public class OrderEntryServiceImpl extends BaseServiceImpl implements
		SDKOrderEntryService {

	/**
	 * Error texts passed as the errorMessage of posted events; the ones holding {0} or {1} are
	 * filled by MessageFormat with the offending value and destination name before being posted.
	 */
	private final static String OE_CONNECTION_ERROR_MSG = "Not connected to the Order Entry Server";
	private final static String NULL_RECORD = "Record cannot be null";
	private final static String MISSING_SYMBOL = "Missing order Symbol";
	private final static String MISSING_ACCOUNT = "Missing Account";
	private final static String MISSING_ORDER_ID = "Missing Order ID";
	private final static String MISSING_ORDER_SIDE = "Missing order Side (buy, sell)";
	private final static String INVALID_ORDER_QUANTITY = "Invalid order Quantity";
	private final static String DESTINATION_ERROR = "Missing or invalid order Destination";
	private final static String ACCOUNT_ERROR = "Missing or invalid order Account";
	@SuppressWarnings("unused")
	private final static String EXCHANGE_ERROR = "Missing Exchange ID";
	private final static String MISSING_ORDER_TYPE = "Missing Order Type (market, limit)";
	private final static String INVALID_ORDER_TYPE = "Order Type [{0}] not valid for destination [{1}]";
	private final static String MISSING_EXPIRES_TERM = "Missing order Expiration/Term";
	private final static String INVALID_EXPIRES_TERM = "Expiration/Term [{0}] not valid for destination [{1}]";
	private final static String INVALID_BROKER_STRATEGY = "Broker Strategy [{0}] not valid for destination [{1}]";
	private final static String NO_HELD_ORDERS = "Paused Orders are not allowed";
	private final static String ERROR_SENDING_NEW_ORDER = "Error sending new order message";
	private final static String ERROR_SENDING_CANCEL_ORDER = "Error sending cancel order message";
	private final static String ERROR_SENDING_CHANGE_ORDER = "Error sending change order message";

	/**
	 * Symbol-subscription error templates; {0} and {1} are filled with the subscribed symbol
	 * string and, for SYMBOL_SUBSCRIBE_ERROR, the numeric status the symbol service returned.
	 */
	private final static String SYMBOL_SUBSCRIBE_TIMEOUT = "Request for Symbol Data [{0}] from server timed out";
	private final static String NO_SYMBOL_DATA_FOUND = "No Symbol Data [{0}] available from server";
	private final static String SYMBOL_SUBSCRIBE_ERROR = "Server returned error [{0}] when requesting Symbol Data [{1}]";
	private final static String ERROR_NEW_ORDER_TASK = "Error queuing new order task";
	private final static String ERROR_CHANGE_ORDER_TASK = "Error queuing change order task";
	/**
	 * Shared counter seeded from the clock at class load; each NewPairsOrderTask takes
	 * incrementAndGet and hex-encodes it as the pair ID written into both legs, so a seed of 1000
	 * gives the first pairs order the ID "3e9".
	 */
	private final static AtomicLong uniquePairID = new AtomicLong (System.currentTimeMillis());

	/**
	 * Boolean.getBoolean is true only when the system property blankCurrency is set to "true",
	 * ignoring case; both appendSecurityID methods read it to decide whether a symbol resolve
	 * error forces the plain security ID.
	 */
	private static boolean allowBlankCurrency = Boolean
			.getBoolean("blankCurrency");

	/**
	 * One thread only, so order tasks that finished waiting for symbol data are built and sent one
	 * at a time, in the order they were queued.
	 */
	private final ExecutorService taskExecutor;
	/**
	 * Carries the events posted with later set to true, so listeners receive them off the sending
	 * thread and in posting order.
	 */
	private final ExecutorService postEventExecutor;
	private final OrderTrackingManager orderTrackingManager;
	/**
	 * Copy-on-write so postOrderEvent can iterate while other threads add or remove listeners,
	 * without locking.
	 */
	private final CopyOnWriteArrayList<OrderEventListener> globalListeners;

	public OrderEntryServiceImpl(SDKServiceFactory factory) {
		super(factory);
		globalListeners = new CopyOnWriteArrayList<OrderEventListener>();
		taskExecutor = Executors
				.newSingleThreadExecutor(ThreadFactories.newFactory(SDKOrderEntryService.class.getSimpleName()
						+ "Task"));
		postEventExecutor = Executors
				.newSingleThreadExecutor(ThreadFactories.newFactory(SDKOrderEntryService.class.getSimpleName()
						+ "PostEvent"));
		orderTrackingManager = new OrderTrackingManager();
	}

	/**
	 * Listeners are cleared and tracking stopped before the executors shut down; shutdown lets
	 * already queued tasks finish, but any later execute call throws RejectedExecutionException,
	 * which the tasks catch and report.
	 */
	@Override
	public void shutdown() {
		globalListeners.clear();
		orderTrackingManager.dispose();
		taskExecutor.shutdown();
		postEventExecutor.shutdown();
		super.shutdown();
	}

	@Override
	public void addOrderEventListener(OrderEventListener listener) {
		if (listener == null)
			return;
		// A second registration is only warned about; postOrderEvent removes duplicates when it
		// builds its delivery list, so a listener added twice still receives each event once.
		if (globalListeners.contains(listener))
			StringOut.println("Warning! global OrderEventListener "
					+ listener.getClass().getSimpleName()
					+ " is being registered multiple times");
		globalListeners.add(listener);
	}

	@Override
	public void removeOrderEventListener(OrderEventListener listener) {
		// CopyOnWriteArrayList.remove drops only the first match, so a listener that was added
		// twice must be removed twice.
		if (listener != null)
			globalListeners.remove(listener);
	}

	@Override
	public void newOrder(NewOrderRecord orderRecord) {
		newOrder(orderRecord, null);
	}

	@Override
	public void newOrder(NewOrderRecord orderRecord, OrderEventListener listener) {
		if (orderRecord == null)
			throw new IllegalArgumentException(NULL_RECORD);

		// While disconnected the error is delivered synchronously on the caller's thread (later is
		// false) with event type 1 and code -1000; otherwise the task only starts its symbol
		// subscription here, and the order is built and sent later on the task executor.
		if (!OEServerConnection.isConnected())
			postErrorEvent(listener, 1,
					orderRecord, 8L,
					-1000,
					OE_CONNECTION_ERROR_MSG, false);
		else {
			NewOrderTask task = new NewOrderTask(orderRecord, listener);
			task.startSymbolSubscribe();
		}
	}

	@Override
	public void newPairsOrder(NewPairsOrderRecord orderRecord) {
		newPairsOrder(orderRecord, null);
	}

	@Override
	public void newPairsOrder(NewPairsOrderRecord orderRecord,
			OrderEventListener listener) {
		if (orderRecord == null)
			throw new IllegalArgumentException(NULL_RECORD);

		if (!OEServerConnectionImpl.isConnected())
			postErrorEvent(listener, 1,
					orderRecord, 8L,
					-1000,
					OE_CONNECTION_ERROR_MSG, false);
		else
		{
			// The pairs task subscribes to both leg symbols and queues itself once both snapshots
			// have arrived.
			NewPairsOrderTask task = new NewPairsOrderTask(orderRecord, listener);
			task.startSymbolSubscribe();
		}
	}

	@Override
	public void cancelOrder(CancelOrderRecord cancelOrderRecord) {
		cancelOrder(cancelOrderRecord, null);
	}

	@Override
	public void cancelOrder(CancelOrderRecord cancelOrderRecord,
			OrderEventListener listener) {
		if (cancelOrderRecord == null)
			throw new IllegalArgumentException(NULL_RECORD);

		// Cancels skip the symbol step, so the whole cancel, including its success or error event,
		// completes on the caller's thread before this method returns.
		if (!OEServerConnection.isConnected())
			postErrorEvent(listener, 2,
					cancelOrderRecord, 8L,
					-1000,
					OE_CONNECTION_ERROR_MSG, false);
		else {
			CancelOrderTask task = new CancelOrderTask(cancelOrderRecord,
					listener);
			task.run();
		}
	}

	@Override
	public void cancelOrder(PendingOrderRecord pendingOrderRecord) {
		cancelOrder(pendingOrderRecord, null);
	}

	@Override
	public void cancelOrder(PendingOrderRecord pendingOrderRecord,
			OrderEventListener listener) {
		if (pendingOrderRecord == null)
			throw new IllegalArgumentException(NULL_RECORD);

		// The cancel task builds its message from the OEMessage stored on the pending order, so
		// setOrderToCancel is the essential step; the account and ID copies only fill the cancel
		// record.
		CancelOrderRecord cancelOrderRecord = new CancelOrderRecord();
		cancelOrderRecord.setAccountNumber(pendingOrderRecord
				.getAccountNumber());
		cancelOrderRecord.setAccountName(pendingOrderRecord.getAccountName());
		cancelOrderRecord.setOrderID(pendingOrderRecord.getOrderId());
		cancelOrderRecord.setOrderToCancel(pendingOrderRecord);
		cancelOrder(cancelOrderRecord, listener);
	}

	@Override
	public void cancelAllOrders(CancelAllOrdersRecord cancelAllOrdersRecord) {
		cancelAllOrders(cancelAllOrdersRecord, null);
	}

	@Override
	public void cancelAllOrders(CancelAllOrdersRecord cancelAllOrdersRecord,
			OrderEventListener listener) {
		// One account-wide cancel is sent per account, in collection order; a null entry throws
		// from cancelAccountOrders, which stops the loop after the accounts before it have already
		// been cancelled.
		Collection<AccountRecord> accounts = cancelAllOrdersRecord.getAccounts();
		for (AccountRecord accountRecord : accounts) 
			cancelAccountOrders(accountRecord, listener);
	}

	private void cancelAccountOrders(AccountRecord accountRecord,
			OrderEventListener listener) {
		if (accountRecord == null)
			throw new IllegalArgumentException(NULL_RECORD);

		CancelOrderRecord cancelOrderRecord = new CancelOrderRecord();
		cancelOrderRecord.setAccountNumber(accountRecord
				.getAccountNumber());
		cancelOrderRecord.setAccountName(accountRecord.getAccountName());
		// This flag makes CancelOrderTask build an account-wide cancel (action 8 with account name
		// and number) instead of cancelling a single order, so no order to cancel is needed.
		cancelOrderRecord.setCancelAccountOrders();
		cancelOrder(cancelOrderRecord, listener);
	}
	
	@Override
	public void cancelPairsOrder(CancelPairsOrderRecord cancelOrderRecord) {
		cancelPairsOrder(cancelOrderRecord, null);
	}
	
	@Override
	public void cancelPairsOrder(CancelPairsOrderRecord cancelOrderRecord,
			OrderEventListener listener) {
		if (cancelOrderRecord == null)
			throw new IllegalArgumentException(NULL_RECORD);

		if (!OEServerConnection.isConnected())
			postErrorEvent(listener, 2,
					cancelOrderRecord, 8L,
					-1000,
					OE_CONNECTION_ERROR_MSG, false);
		else {
			// Like single cancels, this runs synchronously, so events for each leg are posted
			// before the call returns.
			CancelPairsOrderTask cancelPairsOrderTask = new CancelPairsOrderTask(cancelOrderRecord, listener);
			cancelPairsOrderTask.run();
		}
	}
	
	@Override
	public void changeOrderField(ChangeOrderFieldRecord changeOrderFieldRecord) {
		changeOrderField(changeOrderFieldRecord, null);
	}

	@Override
	public void changeOrderField(ChangeOrderFieldRecord changeOrderFieldRecord,
			OrderEventListener listener) {
		if (changeOrderFieldRecord == null)
			throw new IllegalArgumentException(NULL_RECORD);

		if (!OEServerConnection.isConnected())
			postErrorEvent(listener, 3,
					changeOrderFieldRecord, 8L,
					-1000,
					OE_CONNECTION_ERROR_MSG, false);
		else {
			// Runs on the caller's thread; the task needs only the order ID and account from the
			// record, not symbol data.
			ChangeOrderFieldTask task = new ChangeOrderFieldTask(changeOrderFieldRecord,
					listener);
			task.run();
		}
	}

	@Override
	public void changeOrder(ChangeOrderRecord changeOrderRecord) {
		changeOrder(changeOrderRecord, null);
	}

	@Override
	public void changeOrder(ChangeOrderRecord changeOrderRecord,
			OrderEventListener listener) {
		if (changeOrderRecord == null)
			throw new IllegalArgumentException(NULL_RECORD);

		if (!OEServerConnection.isConnected())
			postErrorEvent(listener, 4,
					changeOrderRecord, 8L,
					-1000,
					OE_CONNECTION_ERROR_MSG, false);
		else {
			// The change task waits for symbol data only when algo parameters are being changed
			// and the original order carries a subscribe string; otherwise it is queued on the
			// task executor at once.
			ChangeOrderTask changeTask = new ChangeOrderTask(changeOrderRecord, listener);
			changeTask.subscribeSymbolThenDoChangeOrder();
		}
	}

	@Override
	public void pauseOrder(BaseOrderRecord order) {
		// The hold value is written into the record's own stored message before the hold message
		// is derived from it, so the record keeps field 892 at 1 afterwards; no connection check
		// is made and no listener events are posted.
		OEMessage orderMessage = (OEMessage) order.getOEMessage();
		orderMessage.replaceField(new OEFieldLong(892, 1));
		OEMessage holdMessage = OEMessageFactory
				.createHoldOrderMessage(orderMessage);
		OEServerConnectionImpl.sendMessage(holdMessage);
	}

	@Override
	public void releaseOrder(BaseOrderRecord order) {
		OEMessage orderMessage = (OEMessage) order.getOEMessage();
		// Mirrors pauseOrder: field 892 is reset to 0 on the stored message, then the release
		// message is built from it and sent without events.
		orderMessage.replaceField(new OEFieldLong(892, 0));
		OEMessage releaseMessage = DataOEMessageFactory
				.createReleaseOrderMessage(orderMessage);
		OEServerConnectionImpl.sendMessage(releaseMessage);
	}

	/**
	 * Life cycle of one new order: startSymbolSubscribe starts a timeout and requests a symbol
	 * snapshot; handleEvent stores the snapshot and either waits for option data, subscribes
	 * futures-spread legs, or queues the task; run then builds and sends the message and disposes.
	 * The disposed flag makes whichever path finishes first win, so a timeout, an error and a late
	 * snapshot cannot each report the same order.
	 */
	private class NewOrderTask implements SymbolRecordListener,
			InternalSDKSnapshotSubscription, Runnable {
		private OrderEventListener listener = null;
		private NewOrderRecord orderRecord = null;
		private OEMessage orderMessage = null;
		private OEMessage targetMessage = null;
		private OEFieldDestination destinationField = null;
		private OEMessageAccount accountMessage = null;
		private SymbolData symbolData = null;
		private SymbolSubcriptionKey subscriptionKey = null;
		private Timer subscriptionTimer = null;
		private final AtomicBoolean disposed = new AtomicBoolean(false);
		private FuturesSpreadLegSubscriber spreadSubscriber = null;
		/**
		 * Captured when the task is created and written later as field 434, while field 435 gets
		 * the time taken just before sending, so the two values bracket the wait for symbol data.
		 */
		private long initTime = OEServerConnection	.getOEServerDateTimeBestGuess();

		public NewOrderTask(NewOrderRecord orderRecord,
				OrderEventListener listener) {
			this.orderRecord = orderRecord;
			this.listener = listener;
		}

		/**
		 * compareAndSet lets the timer thread, the symbol callback and the executor call dispose
		 * without running it twice; because it nulls listener and orderRecord, any code that still
		 * needs them after disposing must copy them first.
		 */
		private void dispose() {
			if (disposed.compareAndSet(false, true)) {
				unsubscribeSymbol();
				destinationField = null;
				orderRecord = null;
				orderMessage = null;
				listener = null;
				symbolData = null;
			}
		}

		public void startSymbolSubscribe() {
			try {
				SymbologyInfo symbolInfo = orderRecord.getSymbolInfo();
				// A missing symbol is reported synchronously on the caller's thread, because
				// nothing asynchronous has started yet.
				if (symbolInfo == null) {
					postErrorEvent(listener,
							1,
							orderRecord, 8L,
							-1004, MISSING_SYMBOL, false);
					dispose();
					return;
				}
				subscribeSymbol(symbolInfo);
			} catch (Exception e) {
				e.printStackTrace();
				dispose();
			}
		}

		@Override
		public void run() {
			// A task whose timeout has already fired, or that failed earlier, may still be sitting
			// in the executor queue; this check stops it from sending.
			if (disposed.get())
				return;
			try
			{
				doOrderNow(symbolData);
			}
			catch (Error e)
			{
				e.printStackTrace();
			}		
			// Disposing after the send stops the timeout timer and releases the symbol and spread
			// subscriptions, which were kept alive until the message was built.
			dispose();
		}

		private void doOrderNow(SymbolData symbolData) {
			// A build error is posted with later set to true, so the listener is called from the
			// post-event thread, not this executor thread.
			String error = createOrderMessage(symbolData);
			if (error != null) {
				StringOut.println("SDK Order Service error - " + error
						+ " - for NewOrderRecord: " + orderRecord.toString());
				postErrorEvent(listener,
						1, orderRecord,
						8L, -1004,
						error, true);
				return;
			}

			// When a target was requested it is carried as a nested message inside the order; if
			// the order message already holds a nested message with the target's ID, its bytes are
			// overwritten so the target is not added twice.
			if (targetMessage != null) {
				OEFieldMessage targetField = new OEFieldMessage(targetMessage
						.getBytes());
				OEFieldMessage targetFieldPrev = orderMessage
						.getNestedMessage(targetMessage.getID());
				if (targetFieldPrev != null)
					targetFieldPrev.setMessage(targetMessage.getBytes());
				else
					orderMessage.addField(targetField);

				OEFieldLong msgTypeField = (OEFieldLong) orderMessage
						.findField(681);
				if (msgTypeField == null) {
					msgTypeField = new OEFieldLong(681, 0);
					orderMessage.addField(msgTypeField);
				}
				// Bit 0x1000 is ORed into field 681 so existing bits are kept: a missing field
				// becomes 0x1000 (4096), and an existing value of 513 becomes 4609.
				int msgType = msgTypeField.getInteger();
				msgType |= 0x1000;
				msgTypeField.setInteger(msgType);
			}

			// replaceField is used throughout so a message reused from the record gets fresh IDs;
			// the order ID combines the connection ID with the connection's next sequence number.
			orderMessage.replaceField(OESettingsData.getIDNum());
			orderMessage.replaceField(new OEFieldLong(
					51, OEServerConnection
							.getConnectionID()));
			orderMessage
					.replaceField(new OEFieldOrderID(
							17,
							OEServerConnection.getConnectionID(),
							OEServerConnection.getSequenceNumber()));
			// OrderTrackingManager reads field 1091 from incoming status messages to find this
			// order's listener, so the same tracking ID must be sent here.
			String trackingId = orderRecord.getTrackingId();
			orderMessage.replaceField(new OEFieldString(1091, trackingId));
			orderMessage
					.replaceField(new OEFieldDateTime(
							434,
							initTime));
			long sentTime = OEServerConnection
					.getOEServerDateTimeBestGuess();
			orderMessage.replaceField(new OEFieldDateTime(
					435, sentTime));

			// The record keeps the final message so later cancel and change requests can derive
			// their messages from it; this happens before the send, so the record holds it even
			// when sending fails.
			orderRecord.setOEMessage(orderMessage);

			// Tracking starts before the send so that a status reply arriving quickly still finds
			// its listener in the tracking map.
			if (listener != null
					&& SDKOrderEntryUtil.isNotifyTypeMessageHandler(listener))
				orderTrackingManager.startTracking(trackingId, listener);

			OEMessage oeMessageToSend = orderMessage;
			// When the account needs compliance handling, a new type 23 message is created for the
			// account and the order is appended to it; the wrapper is what gets sent, while the
			// record keeps the unwrapped order.
			if (DataOEMessageFactory.isComplianceRequired(23, accountMessage)) {
				StringOut.println("SDK creating compliance order");
				oeMessageToSend = DataOEMessageFactory.createOEMessage(23,
						accountMessage);
				oeMessageToSend.append(orderMessage, false);
			}

			// sendMessage's result only chooses between the success and error events; both are
			// posted later on the post-event thread.
			boolean sent = OEServerConnection.sendMessage(oeMessageToSend,
					new AlwaysTrueOEMessageVerifier());
			if (sent)
				postSuccessEvent(listener,
						1, orderRecord,
						1L, true);
			else
				postErrorEvent(listener,
						1, orderRecord,
						8L, -1001,
						ERROR_SENDING_NEW_ORDER, true);

		}

		/**
		 * Runs the build steps in a fixed order and stops at the first one that returns an error
		 * text; null means the message is complete. Order matters: appendDestinationFields sets
		 * destinationField, which order type, expiry and ID-source steps read, and account fields
		 * come before the side step so that short sides can override the account type.
		 */
		private String createOrderMessage(SymbolData symbolData) {
			String errMsg = null;
			orderMessage = (OEMessage) orderRecord.getOEMessage();
			// Without a message on the record, a fresh type 23 message is created with action 1; a
			// caller-supplied message is filled in place and keeps any fields the steps do not
			// replace.
			if (orderMessage == null) {
				orderMessage = OEMessageFactory
						.createOEMessage(23);
				orderMessage.replaceField(new OEFieldAction(1));
			}

			if (orderRecord.isCreateTarget())
				targetMessage = getCreateTargetMessage(symbolData, orderRecord
						.getEmbeddedTarget());

			// May return null when no account matches; that is reported later by
			// appendAccountFields as ACCOUNT_ERROR, after the destination, price and expiry
			// checks.
			accountMessage = getAccountMessage(orderRecord.getAccountName(),
					orderRecord.getAccountNumber());

			if (errMsg == null)
				errMsg = appendDestinationFields(symbolData);
			if (errMsg == null) {
				errMsg = appendOrderTypeAndPrice(symbolData, destinationField,
						orderMessage, false);
				if ((errMsg == null) && (targetMessage != null))
					errMsg = appendOrderTypeAndPrice(symbolData,
							destinationField, targetMessage, true);
			}
			if (errMsg == null)
				errMsg = appendExpires(destinationField);
			if (errMsg == null)
				errMsg = appendAccountFields();
			if (errMsg == null) {
				errMsg = appendOrderSide(orderMessage, false);
				// The target's side result is not assigned to errMsg, but the only error
				// appendOrderSide can return is a missing side, which the main call has already
				// ruled out.
				if ((errMsg == null) && (targetMessage != null))
					appendOrderSide(targetMessage, true);
			}
			if (errMsg == null)
				errMsg = appendQuantity();
			if (errMsg == null)
				errMsg = appendDisplaySize();
			if (errMsg == null)
				errMsg = appendFillRestriction();
			if (errMsg == null)
				errMsg = appendUserDataRefID();
			if (errMsg == null)
				errMsg = appendMemo(symbolData);
			if (errMsg == null)
				errMsg = appendClearingBroker(symbolData);
			if (errMsg == null)
				errMsg = appendHeldState();
			if (errMsg == null)
				errMsg = appendCurrencyPluginFields();
			if (errMsg == null)
				errMsg = appendSettleCurrency(symbolData);
			if (errMsg == null)
				errMsg = appendTargetIDs();
			if (errMsg == null)
				errMsg = appendOrderSource();
			
			if (errMsg == null) {
				// Symbol fields are added last, and only after every check passed, so a failed
				// order does not pay for spread leg waiting in addLegMessages.
				addSymbolFields(symbolData, orderMessage, false);
				if (targetMessage != null)
					addSymbolFields(symbolData, targetMessage, true);
			}

			if (errMsg == null) {
				// Add the wheel fields to the order message.
				OEUtil.addWheelFields(orderMessage, symbolData);
			}

			return errMsg;
		}

		/**
		 * Copies the snapshot's identity, price, currency, type and size data into the message.
		 * Options additionally get option fields, and spread or multi-leg symbols get one
		 * sub-message per leg on the main message only.
		 */
		protected void addSymbolFields(SymbolData symbolData,
				OEMessage message, boolean isTargetMessage) {
			message.replaceField(new OEFieldString(
					19, symbolData
							.getRentazoSymbol()));
			message.replaceField(new OEFieldLong(
					350,
					symbolData.getDisplayPriceBase()));

			OEUtil.appendSymbology(symbolData, message);
			OEUtil.addCurrentPrice(message, symbolData);
			OEUtil.addCurrency(message, symbolData);
			OEUtil.addSecurityType(message, symbolData);
			OEUtil.addInstrumentType(message, symbolData);
			OEUtil.addFuturesMaturityDay(message, symbolData);
			
			message.replaceField(new OEFieldLong(
					1201, symbolData
					.getVolAve20()));			

			// The tick increment depends on price, so it is looked up at the price held in
			// attribute 116; with no price attribute, field 1202 is left out.
			if (symbolData.getAttribute(116) != null) {
				double currPrice = ((PriceAD) symbolData.getAttribute(116))
						.getDoubleValue();
				message.addField(new OEFieldDouble(
						1202,symbolData.getTickIncrement(currPrice)));
			}

			if (symbolData.isOption()) {
				addOptionFields(message, symbolData, isTargetMessage);
			}
			else if (SymbolDataUtil.isSpreadOrMultiLegType(symbolData) && !isTargetMessage) {
				addLegMessages(message);
			}
			
			if (SymbolDataUtil.supportsContractSizeAndTickValue(symbolData)) {
				OEUtil.addContractSize(message, symbolData);
				OEUtil.addTickValue(message, symbolData);
			}
			
			OEUtil.addCMEMultiplier(message, symbolData);			
		}

		/**
		 * Blocks the task executor thread for up to 4000 ms until every leg's symbol data is
		 * ready, then adds the leg messages built from the leg map and the spread's own symbol
		 * data.
		 */
		protected void addLegMessages(OEMessage orderMessage) {
			if (spreadSubscriber != null) {
				// ensure we have all leg symbol data, then add sub message(s) for each leg.
				spreadSubscriber.waitAllSymbolDataReady(4000L);
				Map<String, SymbolData> legSymbolDataMap = spreadSubscriber.getLegSymbolToSymbolDataMap();
				FuturesSpreadUtil.addLegMessages(orderMessage, symbolData, legSymbolDataMap);
			}
		}

		/**
		 * Reads the OptionData that dataRefreshed attached as attribute 3868 before the task was
		 * queued; without it no option fields are written. A null position or equity position from
		 * the record would throw here.
		 */
		private void addOptionFields(OEMessage message, SymbolData symbolData,
				boolean isTarget) {
			OptionDataAD optionDataAD = (OptionDataAD) symbolData
					.getAttribute(3868);
			if (optionDataAD != null) {
				OptionData optionData = (OptionData) optionDataAD.getValue();
				if (optionData != null) {
					message.addField(new OEFieldString(
							377,
							optionData.getExpireMonthOEString()));
					message.addField(new OEFieldString(
							836,
							optionData.getExpireDayOEString()));
					// The day string is cut from index 6 to its end and parsed as an integer into
					// field 830; a string shorter than six characters or with non-digits there
					// throws.
					String expireDate = optionData.getExpireDayOEString();
					String expireDD = expireDate.substring(6);
					message.setLong(830
							, Integer.parseInt(expireDD));
					
					int putCall = 0;
					if (optionData.isCall())
						putCall = 1;
					message.addField(new OEFieldLong(
							378, putCall));
					OptionsPositionEnum position = orderRecord
							.getOptionPosition();
					message.addField(new OEFieldLong(
							376,
							position.getSystemID()));
					// Only the nested target message also gets the position's name, in field
					// 36944.
					if (isTarget)
						message.setString(36944,position.getName());
					SymbolAttributeData issuerAD = symbolData
							.getAttribute(1589);
					if (issuerAD != null)
						message.addField(new OEFieldString(
								882, issuerAD
										.toString()));
					message.addField(new OEFieldDouble(
							379, optionData
									.getStrikePrice()));
					OptionsEquityPositionEnum equityPosition = orderRecord
							.getOptionEquityPosition();
					message
							.addField(new OEFieldLong(
									395,
									equityPosition.getSystemID()));
					message.addField(new OEFieldOptionExerciseType(
							1397, optionData
									.getExerciseType()));
					message
							.addField(new OEFieldString(
									388,
									optionData.getUnderlier()));
					message
							.addField(new OEFieldExchange(
									694,
									optionData.getUnderlierExchange()));
				}
			}
		}

		/**
		 * Quantities below 1 are errors that include the value, so 0 becomes "Invalid order
		 * Quantity [0]"; a valid quantity is copied unchanged to the target.
		 */
		private String appendQuantity() {
			String error = null;
			int qty = orderRecord.getQuantity();
			if (qty < 1)
				error = INVALID_ORDER_QUANTITY + " [" + qty + "]";
			else {
				orderMessage.replaceField(new OEFieldLong(
						22, qty));
				if (targetMessage != null) {
					targetMessage.replaceField(new OEFieldLong(
							22, qty));
				}
			}
			return error;
		}

		/**
		 * Only a positive display size is written; zero or less leaves field 105 as it was, which
		 * is absent on a freshly created message, and never causes an error.
		 */
		private String appendDisplaySize() {
			String error = null;
			int qty = orderRecord.getDisplaySize();
			if (qty > 0) {
				orderMessage.replaceField(new OEFieldLong(
						105, qty));
			}
			return error;
		}

		/**
		 * Resolves the destination name into an OEFieldDestination and optional algo strategy,
		 * writes the destination fields, then writes strategy fields and algo parameters. A custom
		 * destination always uses its own configured strategy, replacing any strategy named on the
		 * record; an unknown destination leaves destField null and yields DESTINATION_ERROR.
		 */
		private String appendDestinationFields(SymbolData symbolData) {
			String error = null;
			AlgoDestination algoDest = null;
			AlgoStrategy algoStrategy = null;
			OEFieldDestination destField = null;
			boolean isCustomDest = false;
			String inDestName = orderRecord.getDestination();
			String strategyName = orderRecord.getBrokerStrategy();

			// Empty, null, or the NONE string all count as no destination; clearing strategyName
			// also skips the strategy checks below.
			if ((inDestName == null) || (inDestName.length() == 0)
					|| OrderEntryStrings.NONE_STRING.equalsIgnoreCase(inDestName)) {
				StringOut
						.println("SDK Order Service - Missing destination in the NewOrderRecord");
				destField = null;
				strategyName = null;
			} else {
				algoDest = AlgoStrategyUtil.getAlgoDestination(inDestName,
						symbolData,false);
				if (algoDest != null) {
					destField = algoDest.getDestinationField();
					if (algoDest.isCustomDestination()) {
						if (destField != null) {
							StringOut
									.println("SDK Order Service - "
											+ inDestName
											+ " is a custom destination backed by destination "
											+ destField.getDestination());
						} else {
							StringOut.println("SDK Order Service - "
									+ inDestName + " is a custom destination");
						}
						isCustomDest = true;

						String customStrategyName = algoDest.getCustomDestination().getStrategy();
						algoStrategy = AlgoStrategyUtil.getAlgoStrategy(inDestName, customStrategyName);

						// A different strategy given with a custom destination is ignored
						if (strategyName != null && strategyName.length() > 0 && !strategyName.equalsIgnoreCase(customStrategyName)) {
						}
						strategyName = customStrategyName;	
						
					} else if ((strategyName != null) && (strategyName.length() > 0)
									&& !OrderEntryStrings.NONE_STRING.equalsIgnoreCase(strategyName)) {
						algoStrategy = AlgoStrategyUtil.getAlgoStrategy(inDestName, strategyName);
					}
				}
			}

			// The field is set even when null so later steps see the result of this call;
			// createOrderMessage stops on the error, so they never run with a null destination.
			destinationField = destField;
			if (destField == null) {
				error = DESTINATION_ERROR;
			} else {
				orderMessage.replaceField(new OEFieldString(
						42,
						destField.getDestination()));
				orderMessage.replaceField(new OEFieldString(
						885,
						destField.getDisplayString()));
				// Field 888 holds the name as the caller knows it: the custom destination's own
				// name, or the destination's display string otherwise.
				String userDest = "";
				if (isCustomDest)
					userDest = inDestName;
				else
					userDest = destField.getDisplayString();
				if (userDest != null) {
					orderMessage.replaceField(new OEFieldString(
							888,
							userDest));
				}
			}

			// A strategy name that could not be resolved is an error, but an empty or NONE name
			// just means the order goes without a strategy.
			if ((error == null)
					&& (strategyName != null)
					&& (strategyName.length() > 0)
					&& !OrderEntryStrings.NONE_STRING.equalsIgnoreCase(strategyName)) {
				if (algoStrategy != null) {
					orderMessage
							.replaceField(new OEFieldString(
									106,
									algoStrategy.getName()));
					orderMessage
							.replaceField(new OEFieldString(
									1244,
									algoStrategy.getDisplayName()));
				} else
					error = MessageFormat.format(INVALID_BROKER_STRATEGY,
							strategyName, destField.getDestination());
			}

			if ((error == null) && (algoStrategy != null)
					&& !algoStrategy.isNoneStrategy()) {
				// Order matters here: SDK parameter values are set first, prepareValuesForOrder
				// then computes values against the symbol data, and only then does saveTo write
				// them into the message.
				HashMap<String, Object> map = orderRecord.getAlgoParmsMap();
				for (String parmName : map.keySet()) {
					Object value = map.get(parmName);
					algoStrategy.setSDKParameterValue(parmName, value);
				}

				algoStrategy.prepareValuesForOrder(symbolData, false);
				
				algoStrategy.saveTo(orderMessage, symbolData, false, false);
			}
			
			return error;
		}

		/**
		 * Chooses the order type field and writes prices by the type's system ID. A target's type
		 * is reduced to LIMIT or MARKET and is not checked against the destination, while the main
		 * order's type must pass verifyOrderType.
		 */
		private String appendOrderTypeAndPrice(SymbolData symbolData,
				OEFieldDestination destField, OEMessage message,
				boolean isTarget) {
			String error = null;
			OEField orderTypeField = null;
			OrderTypeEnum orderType = orderRecord.getOrderType();
			if (orderType != null) {
				if (isTarget) {
					if (orderType.isLimitPrice())
						orderType = OrderTypeEnum.LIMIT;
					else
						orderType = OrderTypeEnum.MARKET;
					orderTypeField = new OEFieldOrderType(orderType
							.getSystemID());
				} else {
					if (destField != null) {
						int ccode = destField.verifyOrderType(orderType
								.getSystemID());
						if (ccode == 0)
							orderTypeField = new OEFieldOrderType(orderType
									.getSystemID());
						else
							error = MessageFormat.format(INVALID_ORDER_TYPE,
									orderType.getDisplayName(), destField
											.getDestination());
					} else
						orderTypeField = new OEFieldOrderType(orderType
								.getSystemID());
				}
			} else
				error = MISSING_ORDER_TYPE;

			if (orderTypeField != null) {
				message.replaceField(orderTypeField);
				double mktPrice = getMarketPrice();
				double limitPrice = orderRecord.getLimitPrice();
				double stopPrice = orderRecord.getStopPrice();
				// IDs 0 and 4 use the current market price (0.0 on a target), 1 uses the limit
				// price, 2 writes the stop price into both 61 and 63, 3 writes limit into 61 and
				// stop into 63, and any other type writes the limit only when it is positive; a
				// stop order at 10.5 thus gets 61 and 63 set to 10.5.
				switch (orderType.getSystemID()) {
				case 0:
				case 4:
					if (isTarget)
						message.replaceField(new OEFieldDouble(
								61,
								0.0));
					else
						message
								.replaceField(new OEFieldDouble(
										61,
										mktPrice));
					break;
				case 1:
					message
							.replaceField(new OEFieldDouble(
									61,
									limitPrice));
					break;
				case 2:
					message
							.replaceField(new OEFieldDouble(
									61,
									stopPrice));
					message.replaceField(new OEFieldDouble(
							63, stopPrice));
					break;
				case 3:
					message
							.replaceField(new OEFieldDouble(
									61,
									limitPrice));
					message.replaceField(new OEFieldDouble(
							63, stopPrice));
					break;
				default:
					if (limitPrice > 0.0) {
						orderMessage
								.replaceField(new OEFieldDouble(
										61,
										limitPrice));
					}
					break;
				}
			}
			return error;
		}

		/**
		 * Reads attribute 116, which getCreateTargetMessage also treats as the last price, and
		 * returns 0.0 when the snapshot lacks it.
		 */
		private double getMarketPrice() {
			double mktPrice = 0.0;
			PriceAD attr = (PriceAD) symbolData
					.getAttribute(116);
			if (attr != null)
				mktPrice = attr.getDoubleValue();
			return mktPrice;
		}

		/**
		 * destField is non-null here because createOrderMessage stops at a destination error. A
		 * missing expiry or one the destination rejects is an error, and the target never inherits
		 * the order's term unchanged except as described below.
		 */
		private String appendExpires(OEFieldDestination destField) {
			String error = null;
			OEField field = null;
			OrderExpiresEnum expires = orderRecord.getExpires();
			if (expires != null) {
				int ccode = destField.verifyTerm(expires.getSystemID());
				if (ccode == 0)
					field = new OEFieldTerm(expires.getSystemID());
				else
					error = MessageFormat.format(INVALID_EXPIRES_TERM, expires
							.getDisplayName(), destField.getDestination());
			} else
				error = MISSING_EXPIRES_TERM;

			if (field != null) {
				orderMessage.replaceField(field);
				if (targetMessage != null) {
					// The target defaults to term 0. Term 1 is copied only when feature 97 is
					// enabled for the master user; any other nonzero term falls back to 0 with a
					// log line. The log texts name 1 as GTC and 0 as DAY.
					int targetExpires = 0;
					int orderExpires = expires.getSystemID();
					if (orderExpires == 1) {
						if (UserData
								.getMasterUser()
								.isFeatureEnabled(97))
							targetExpires = orderExpires;
						else {
							StringOut
									.println("SDK Target error - you do not have privileges to create a new Target with GTC. Using DAY for target");
						}
					} else if (orderExpires != 0) {
						StringOut
								.println("SDK Order with embedded Target - using DAY (good for day) expiration for target");
					}
					targetMessage.replaceField(new OEFieldTerm(targetExpires));
				}
			}
			return error;
		}

		/**
		 * Account type 2 is written here, before appendOrderSide runs, so that short or
		 * system-ID-99 sides can replace it with 4. The target gets account name and number but no
		 * account type, and its result is ignored because the same account already passed on the
		 * main message.
		 */
		private String appendAccountFields() {
			String error = OrderEntryServiceImpl.appendAccountFields(
					accountMessage, orderMessage);
			if (error != null)
				return error;

			OEFieldAccountType accountTypeField = new OEFieldAccountType(2);
			orderMessage.replaceField(accountTypeField);
			if (targetMessage != null) {
				OrderEntryServiceImpl.appendAccountFields(accountMessage, targetMessage);
			}
			
			return null;
		}

		/**
		 * Converts the record's side into field values. On the main message, system ID 99 is sent
		 * as trade type 1 with account type 4, and IDs 3 and 6 keep their value but switch to
		 * account type 4 and carry the short-locate text if one is set. On a target only ID 6
		 * changes, to 3.
		 */
		private String appendOrderSide(OEMessage message, boolean isTarget) {
			OrderSideEnum orderSide = orderRecord.getSide();
			if (orderSide == null)
				return MISSING_ORDER_SIDE;
			int origTradeType = orderSide.getSystemID();
			int tradeType = origTradeType;

			if (isTarget) {
				if (origTradeType == 6)
					tradeType = 3;
				message.replaceField(new OEFieldTradeType(tradeType));
			} else {
				if (origTradeType == 99) {
					message
							.replaceField(new OEFieldAccountType(4));
					tradeType = 1;
				} else if ((origTradeType == 3)
						|| (origTradeType == 6)) {
					message
							.replaceField(new OEFieldAccountType(4));

					String shortLocate = orderRecord.getShortLocate();
					if ((shortLocate != null) && (shortLocate.length() > 0)) {
						message
								.replaceField(new OEFieldString(
										384,
										shortLocate));
					}
				}
				message.replaceField(new OEFieldTradeType(tradeType));
			}
			return null;
		}

		private String appendUserDataRefID() {
			String refID = orderRecord.getReferenceID();
			if (refID != null && refID.length() > 0) {
				orderMessage.replaceField(new OEFieldString(
						104, refID));
				if (targetMessage != null) {
					targetMessage.replaceField(new OEFieldString(
							104, refID));
				}
			}
			return null;
		}

		/**
		 * The memo is trimmed and a blank memo is ignored; for stock symbols it is dropped with a
		 * log line, without an error.
		 */
		private String appendMemo(SymbolData sd) {
			String memo = orderRecord.getMemo();
			if (memo != null) {
				memo = memo.trim();
			}
			
			if (memo != null && memo.length() > 0) {
				// Memo is not applicable for equity orders
				if (sd != null && sd.isStock()) {
					StringOut.println("Memo field is not applicable for Equity orders");
					return null;
				}
				
				orderMessage.replaceField(new OEFieldString(
						883, memo));
			}
			return null;
		}
		
		/**
		 * Only written when the clearing-broker feature is on and an account was resolved;
		 * addField is used, so a caller-supplied message that already has field 826 gets a second
		 * copy.
		 */
		private String appendClearingBroker(SymbolData sd) {
			if (FeatureData.useClearingBroker() && (accountMessage != null)) {
				String clrBkr = orderRecord.getClearingBroker();

				if (clrBkr != null) {
					clrBkr = clrBkr.trim();
				}

				if ((clrBkr != null) && !clrBkr.isEmpty()) {

					orderMessage.addField(new OEFieldString(
							826, clrBkr));
				}
			}
			return null;
		}
		
		private String appendTargetIDs() {
			Long targetID = orderRecord.getTargetID();
			if (targetID != null) {
				orderMessage.replaceField(new OEFieldLong(
						36903, targetID
								.longValue()));
			}
			return null;
		}
				
		private String appendFillRestriction() {
			// Every new order is sent with restriction "Part"; the record has no option to change
			// it.
			orderMessage.replaceField(new OEFieldRestrictions("Part"));
			return null;
		}

		private String appendOrderSource() {
			String sdkVersionString = com.rentazo.util.Util.getVersionString();
			OEUtil.appendOrderSource(orderMessage, "java-sdk", sdkVersionString);
			
			return null;
		}

		/**
		 * A held order needs feature 74 for the master user, otherwise the whole order fails with
		 * NO_HELD_ORDERS. A non-held order explicitly writes 0, so a reused message cannot keep an
		 * old hold value.
		 */
		private String appendHeldState() {
			String error = null;
			if (orderRecord.isHeldOrder()) {
				boolean isHeldOrderAllowed = UserData.getMasterUser()
						.isFeatureEnabled(74);
				if (isHeldOrderAllowed) {
					orderMessage.replaceField(new OEFieldLong(892, 1));
				} else
					error = NO_HELD_ORDERS;
			} else {
				orderMessage.replaceField(new OEFieldLong(892, 0));
			}
			return error;
		}

		/**
		 * Applies only to stock orders; other types get a warning and no field. The text is
		 * matched first as a currency name and then as an ID, and the name of the match is sent.
		 * An unknown currency is logged but does not fail the order.
		 */
		private String appendSettleCurrency(SymbolData sd) {
			String settleCcy = orderRecord.getSettleCurrency();
			if (settleCcy != null) {
				settleCcy = settleCcy.trim();
			}
			
			if (settleCcy != null && !settleCcy.isEmpty()) {
				if (sd != null && !sd.isStock()) {
					StringOut.println("Warning - Settle Currency field is only available for Equity orders");
					return null;
				}
				
				Currency ccy = Currencies.getCurrencyByName(settleCcy);
				if (ccy == null)
					ccy = Currencies.getCurrencyByID(settleCcy);
				
				if (ccy == null) {
					StringOut.println("Warning - Unable to add Settle Currency field. The specified Currency [" + settleCcy + "] was not found in the list of known currencies");
				} else {
					orderMessage.replaceField(new OEFieldString(1216, ccy.getName()));
				}
			}
			return null;
		}
		
		/**
		 * Never fails the order: the ID source chosen for the destination, if any, then decides
		 * which security ID is written.
		 */
		private String appendCurrencyPluginFields() {
			IDSource idSource = appendIDSource();
			appendSecurityID(idSource);
			return null;
		}

		/**
		 * @return default idSource or null.
		 */
		private IDSource appendIDSource() {
			// Uses the first ID source the destination allows. With none listed, the AGModel
			// destination falls back to the ID source looked up by "8". Options and missing symbol
			// data get no ID source, and the chosen source's ID is written to field 440.
			IDSource defaultIdSource = null;
			if (destinationField == null)
				return null;

			if ((symbolData == null) || (symbolData.isOption())) {
				// appendIDSource is not applicable for Option orders
				return null;
			}
			
			OEDestinations destinations = OEServerConnection.getDestinations();
			if (destinations != null) {
				List<IDSource> idSources = destinations.getAllowedIDSources(destinationField);
				if ((idSources != null) && (idSources.size() > 0)) {
					defaultIdSource = idSources.get(0);
				} else if (destinationField.getDestination()
						.equalsIgnoreCase(AGModel.ALGO_GENETICS_DEST_NAME)) {
					defaultIdSource = IDSources.getIDSourceByID("8");
				}
			}

			if (defaultIdSource != null) {
				orderMessage.replaceField(new OEFieldString(
						440, defaultIdSource.getID()));
			}
			return defaultIdSource;
		}

		/**
		 * Adds the security ID field to the order message.
		 * 
		 * @param idSource
		 *            null means not setup for currency plugins.
		 */
		private void appendSecurityID(IDSource idSource) {
			String securityID = null;
			if (idSource != null) {
				if (symbolData != null) {
					if (allowBlankCurrency) {
						if (symbolData.getResolveErrorCode() != 0
								&& !symbolData.isRequestedThroughBloomberg()) {
							// Always use the security ID if there was an error
							securityID = symbolData.getSecurityID();
						} else {
							String sourceIDType = idSource.getTypeID();
							securityID = symbolData
									.getAlternateID(sourceIDType);

							if (symbolData.isOption())
								securityID = symbolData.getSecurityID();
						}
					} else {
						// Always use alternate id if is available
						String sourceIDType = idSource.getTypeID();
						securityID = symbolData.getAlternateID(sourceIDType);

						if (symbolData.isOption())
							securityID = symbolData.getSecurityID();
					}
				}
			}
			if (securityID != null) {
				orderMessage.replaceField(new OEFieldString(
						441, securityID));
			}
		}

		private void subscribeSymbol(SymbologyInfo symbolInfo) {
			SDKServiceFactory factory = getSDKServiceFactory();
			SDKSymbolService symbolService = factory.getSymbolService();

			// A 15100 ms Swing timer. Swing timers repeat by default, but the handler's dispose
			// stops it, so it reports at most once. It stays running until dispose, so a task
			// still waiting in the executor queue when it fires is also reported as timed out.
			subscriptionTimer = new Timer(15100,
					new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							if (!disposed.get()) {
								// listener and orderRecord are copied before dispose nulls them,
								// because the error event still needs both.
								OrderEventListener tmpListener = listener;
								NewOrderRecord tmpRecord = orderRecord;
								dispose();
								String symbol = "";
								SymbologyInfo symbolInfo = tmpRecord
										.getSymbolInfo();
								if (symbolInfo != null)
									symbol = symbolInfo.getSubscribedString();
								String error = MessageFormat.format(
										SYMBOL_SUBSCRIBE_TIMEOUT,
										symbol);
								postErrorEvent(
										tmpListener,
										1,
										tmpRecord, 8L,
										-1003,
										error, true);
							}
						}
					});
			// The timer starts before the subscription request, so even a request that never
			// answers is covered by the timeout.
			subscriptionTimer.start();
			subscriptionKey = symbolService.allocateSubscriptionKey();
			symbolService.subscribeSymbol(symbolInfo, this, subscriptionKey);
		}

		/**
		 * Reached only through dispose; it stops the timeout, frees the subscription key, and
		 * disposes any spread-leg subscriber.
		 */
		private void unsubscribeSymbol() {
			if (subscriptionTimer != null) {
				subscriptionTimer.stop();
				subscriptionTimer = null;
			}
			if (subscriptionKey != null) {
				SDKServiceFactory factory = getSDKServiceFactory();
				SDKSymbolService symbolService = factory.getSymbolService();
				symbolService.unsubscribeSymbol(subscriptionKey);
				subscriptionKey = null;
			}
			
			unsubscribeAllFuturesSpreadSymbols();
		}
		
		private void unsubscribeAllFuturesSpreadSymbols() {
			if (spreadSubscriber != null) {
				spreadSubscriber.dispose();
			}
		}

		@Override
		public long getSupportedEventTypeMask() {
			return 1L;
		}

		/**
		 * Handles the snapshot reply. A nonzero status or a snapshot lacking data or TSymInfo is
		 * reported as error -1003 and disposes. A good snapshot is stored, then options wait for
		 * option data, spreads subscribe to their legs, and other symbols are queued at once.
		 */
		@Override
		public void handleEvent(SymbologyInfo symbologyInfo,
				SymbolRecordEvent event) {
			if (disposed.get())
				return;
			if (event.getStatus() != 0) {
				String error = MessageFormat.format(SYMBOL_SUBSCRIBE_ERROR,
						Integer.valueOf(event.getStatus()), symbologyInfo.getSubscribedString());
				postErrorEvent(listener,
						1, orderRecord,
						8L, -1003,
						error, true);
				dispose();
				return; // did not get snapshot back
			}

			SymbolRecord symbolRecord = event.getSymbolRecord();
			SymbolData symbolData = (SymbolData) symbolRecord.getSymbolData();
			if ((symbolData != null) && (symbolData.getTSymInfo() != null)) {
				this.symbolData = symbolData;
				
				if (symbolData.isOption()) {
					doOptionSubscribe(this, symbolData);					
				}
				else if (SymbolDataUtil.isSpreadOrMultiLegType(symbolData)) {
					doFutureSpreadLegSubscribe();	
				}
				else {
					try {
						// The task executor rejects work only after shutdown; that is turned into
						// an error event with code -1001 instead of losing the order silently.
						taskExecutor.execute(this);
					} catch (RejectedExecutionException e) {
						e.printStackTrace();
						postErrorEvent(listener,
								1,
								orderRecord, 8L,
								-1001, ERROR_NEW_ORDER_TASK,
								true);
						dispose();
					}
				}
			} else {
				String error = MessageFormat.format(NO_SYMBOL_DATA_FOUND,
						symbologyInfo.getSubscribedString());
				postErrorEvent(listener,
						1, orderRecord,
						8L, -1003,
						error, true);
				dispose();
				return;
			}
		}

		/**
		 * Asks the OCPortfolio subscriber for the option's data. The listener it passes attaches
		 * that data to the snapshot and queues this task, which is how addOptionFields later finds
		 * attribute 3868.
		 */
		private void doOptionSubscribe(NewOrderTask newOrderTask, SymbolData symbolData) {
			OCPortfolio portfolio = (OCPortfolio) UserData.getMasterUser()
					.getSubscriber("OCPortfolio");
			portfolio.requestOrphanOptionData(symbolData, true,
					new OrderEntryServiceOptionDataRefreshListener(
							newOrderTask, symbolData));
		}
		
		/**
		 * subscribe reports whether leg symbols were found in the spread's data; leg snapshots may
		 * still be arriving, and addLegMessages waits for them on the executor thread.
		 */
		private void doFutureSpreadLegSubscribe() {
			spreadSubscriber = new FuturesSpreadLegSubscriber(symbolData);
			boolean foundSpreadSymbols = spreadSubscriber.subscribe();
			
			if (foundSpreadSymbols) {
				// submit order
				try {
					taskExecutor.execute(this);
				} catch (RejectedExecutionException e) {
					e.printStackTrace();
					postErrorEvent(listener, 
							1,
							orderRecord, 8L,
							-1001, ERROR_NEW_ORDER_TASK,
							true);
					dispose();
				}				
			}
			else {
				String error = "Could not find leg information in Symbol Data";
				postErrorEvent(listener,
						1, orderRecord,
						8L, -1003,
						error, true);
				dispose();				
			}
		}

		/**
		 * Builds the nested target message (ID 36897) from the embedded-target record and the
		 * snapshot. The logon user fills fields 9 and 517, optional portfolio, hedge and notes are
		 * added only when not empty, and external notes go to 1320 for symbols that are neither
		 * options nor stocks and to 1321 otherwise.
		 */
		private OEMessage getCreateTargetMessage(SymbolData symbolData, NewOrderEmbeddedTarget record) {
			OEMessage message = OEMessageFactory.createOEMessage(new OEFieldLong(36897, 0));
			message.setString(9, getLogonUserName());
			message.setString(517, getLogonUserName());
			String portfolio = record.getPortfolio();
			if (Util.isNotEmpty(portfolio)) {
				message.setString(717, portfolio);
			}
			String hedge = record.getHedgeSymbol();
			if (Util.isNotEmpty(hedge)) {
				message.setString(709, hedge);
			}
			String notes = record.getInternalNotes();
			if (Util.isNotEmpty(notes)) {
				message.setString(45, notes);
			}
			String externalNotes = record.getExternalNotes();
			if (Util.isNotEmpty(externalNotes)) {
				if (!symbolData.isAnyOption() && !symbolData.isStock())
					message.setString(1320, externalNotes);
				else
					message.setString(1321, externalNotes);
			}

			// Bid, ask and last prices are copied as strings when present and only logged when
			// absent. Field 269 gets the local clock in milliseconds and field 268 the snapshot
			// volume.
			if (symbolData.getAttribute(35) != null) {
				String bidPrice = symbolData.getAttribute(35).toString();
				message.setString(266, bidPrice);
			} else
				StringOut.println("Create target - Bid price not available");

			if (symbolData.getAttribute(34) != null) {
				String askPrice = symbolData.getAttribute(34).toString();
				message.setString(265, askPrice);
			} else
				StringOut.println("Create target - Ask price not available");

			if (symbolData.getAttribute(116) != null) {
				String lastPrice = symbolData.getAttribute(116).toString();
				message.setString(267, lastPrice);
			} else
				StringOut.println("Create target - Last price not available");

			message.setString(269, Long.toString(new Date().getTime()));
			message.setString(268, Long.toString(symbolData.getVolume()));
			
			return message;
		}
		
		/**
		 * Returns an empty string when disconnected or when the server reports no user ID, so the
		 * target message never gets a null user.
		 */
		private String getLogonUserName() {
			String logonUserName = "";
			if (OEServerConnection.isConnected()) {
				logonUserName = OEServerConnection.getOEUserID();
				if (logonUserName == null) {
					logonUserName = "";
				}
			}
			return logonUserName;
		}
	}

	/**
	 * Bridges option-data loading back to the order: once the data arrives it is attached to the
	 * order's symbol snapshot, and the waiting NewOrderTask is queued on the task executor.
	 */
	class OrderEntryServiceOptionDataRefreshListener implements
			OptionDataRefreshListener {
		private SymbolData symbolData;
		private NewOrderTask newOrderTask;

		public OrderEntryServiceOptionDataRefreshListener(
				NewOrderTask newOrderTask, SymbolData symbolData) {
			this.newOrderTask = newOrderTask;
			this.symbolData = symbolData;
		}

		@Override
		public void dataRefreshed(OptionData optionData) {
			try {
				optionData.addOptionDataAttribute(symbolData);
				// The attribute must be added before the task is queued, because run reads it when
				// building option fields.
				taskExecutor.execute(newOrderTask);
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
				postErrorEvent(newOrderTask.listener, 
						1,
						newOrderTask.orderRecord, 8L,
						-1001, ERROR_NEW_ORDER_TASK, true);
				newOrderTask.dispose();
			}
		}

	}

	/**
	 * Builds and sends one cancel on the caller's thread. With the account-wide flag it cancels
	 * every order of an account; otherwise it cancels the order whose stored message is on the
	 * record's order to cancel. Events are posted synchronously, since no executor is involved.
	 */
	private class CancelOrderTask implements Runnable {
		private OrderEventListener listener = null;
		private CancelOrderRecord cancelRecord = null;
		private OEMessage cancelMessage = null;
		private long initTime = OEServerConnection
				.getOEServerDateTimeBestGuess();
		private final AtomicBoolean disposed = new AtomicBoolean(false);

		public CancelOrderTask(CancelOrderRecord cancelRecord,
				OrderEventListener listener) {
			this.cancelRecord = cancelRecord;
			this.listener = listener;
		}

		private void dispose() {
			if (disposed.compareAndSet(false, true)) {
				cancelRecord = null;
				cancelMessage = null;
				listener = null;
			}
		}

		@Override
		public void run() {
			try
			{
				doCancelNow();
			}
			catch (Error e)
			{
				e.printStackTrace();
			}

			dispose();
		}

		/**
		 * Identity and timing fields are stamped just before sending. The record keeps the cancel
		 * message even when sending fails.
		 */
		private void doCancelNow() {
			String error = createOEMessage();
			if (error != null) {
				postErrorEvent(listener,
						2,
						cancelRecord, 8L,
						-1004, error, false);
			} else {

				cancelMessage.replaceField(OESettingsData.getIDNum());
				cancelMessage.replaceField(new OEFieldLong(
						51, OEServerConnection
								.getConnectionID()));
				cancelMessage
						.replaceField(new OEFieldDateTime(
								434,
								initTime));
				long sentTime = OEServerConnection
						.getOEServerDateTimeBestGuess();
				cancelMessage.replaceField(new OEFieldDateTime(
						435, sentTime));

				cancelRecord.setOEMessage(cancelMessage);				

				boolean sent = OEServerConnection.sendMessage(cancelMessage,
						new AlwaysTrueOEMessageVerifier());
				if (sent) {
					postSuccessEvent(listener,
							2,
							cancelRecord, 1L, false);
				} else {
					postErrorEvent(listener,
							2,
							cancelRecord, 8L,
							-1001,
							ERROR_SENDING_CANCEL_ORDER, false);
				}
			}
		}

		/**
		 * Returns an error text when the order to cancel or its message is missing. Otherwise the
		 * message is built either as an account-wide cancel from name and number, or from the
		 * original order's message by the factory.
		 */
		private String createOEMessage() {
			String errMsg = null;
			cancelMessage = null;
			if (cancelRecord.isCancelAccountOrders()) {
				cancelMessage = OEMessageFactory
						.createOEMessage(23);
				cancelMessage.addField(new OEFieldAction(8));
				cancelMessage.addField(new OEFieldString(
						24, cancelRecord
								.getAccountName()));
				cancelMessage.addField(new OEFieldLong(
						60, cancelRecord
								.getAccountNumber()));
			} else {
				BaseOrderRecord orderRecord = cancelRecord.getOrderToCancel();
				if (orderRecord == null) {
					errMsg = "Cancel order requires an OrderStatusUpdate or PendingOrderRecord in order to correctly identify the order. (see setOrderToCancel and getOrderToCancel) ";
				} else if (orderRecord.getOEMessage() == null) {
					errMsg = "Cancel order requires an OrderStatusUpdate or PendingOrderRecord with a valid OEMessage in order to correctly identify the order. (see setOrderToCancel and getOrderToCancel) ";
				} else {
					OEMessage sourceMessage = (OEMessage) orderRecord.getOEMessage();
					cancelMessage = OEMessageFactory.createCancelMessage(sourceMessage, null);
				}
			}
			return errMsg;
		}
	}

	/**
	 * Changes an existing order by copying fields from the order's last message and overriding the
	 * fields the record sets. When algo parameters change it may first wait for a symbol update so
	 * the strategy can be prepared against current data, then it builds and sends on the task
	 * executor and disposes.
	 */
	private class ChangeOrderTask implements Runnable,
			InternalSDKSnapshotSubscription, NSymbolChangedListener {
		private OrderEventListener listener = null;
		private ChangeOrderRecord changeOrderRecord = null;
		private OEMessage changeOrderMessage = null;
		private OEMessageAccount accountMessage = null;
		private SymbolData symbolData = null;
		private long initTime = OEServerConnection
				.getOEServerDateTimeBestGuess();
		private final AtomicBoolean disposed = new AtomicBoolean(false);

		public ChangeOrderTask(ChangeOrderRecord changeOrderRecord,
				OrderEventListener listener) {
			this.changeOrderRecord = changeOrderRecord;
			this.listener = listener;
		}

		private void dispose() {
			if (disposed.compareAndSet(false, true)) {
				changeOrderRecord = null;
				changeOrderMessage = null;
				listener = null;
				accountMessage = null;
				symbolData = null;
			}
		}

		@Override
		public void run() {
			try
			{
				doChangeOrder();
			}
			catch (Error e)
			{
				e.printStackTrace();
			}	
			dispose();
		}

		/**
		 * Waits for symbol data only when algo parameters were given and the original message has
		 * a subscribe string in field 787; the symbol-changed callback then queues the task. In
		 * every other case the task is queued now and runs with null symbol data.
		 */
		public void subscribeSymbolThenDoChangeOrder() {
			HashMap<String, Object> map = changeOrderRecord.getAlgoParmsMap();
			if (map != null && !map.isEmpty()) {
				OEMessage originalMessage = (OEMessage) changeOrderRecord
						.getOrderRecord().getOEMessage();
				String subscribeString = originalMessage
						.getStringValue(787);
				if (subscribeString != null) {
					SymbologyInfo info = new SymbologyInfo(subscribeString);
					UserData
							.getMasterUser()
							.getPortfolio()
							.addSymbolChangedListener(info, this);
				} else {
					submitChangeOrderTaskNow();
				}
			} else {
				submitChangeOrderTaskNow();
			}
		}

		@Override
		public int getChangeTypeMask() {
			return 1;
		}

		/**
		 * The listener is removed once data arrives. The snapshot is stored even if null, and the
		 * task is queued either way.
		 */
		@Override
		public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
			SymbolData sd = event.getSymbolData();
			if (sd != null) {
				UserData.getMasterUser().getPortfolio()
						.removeSymbolChangedListener(sd, this);
			}
			this.symbolData = sd;
			submitChangeOrderTaskNow();
		}

		/**
		 * Returns silently when already disposed. An executor rejection after shutdown becomes a
		 * later error event with code -1001.
		 */
		private void submitChangeOrderTaskNow() {
			if (disposed.get())
				return;
			try {
				taskExecutor.execute(this);
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
				postErrorEvent(listener,
						4,
						changeOrderRecord, 8L,
						-1001, ERROR_CHANGE_ORDER_TASK,
						true);
				dispose();
			}
		}

		private void doChangeOrder() {
			OEMessage originalMessage = (OEMessage) changeOrderRecord.getOrderRecord().getOEMessage();
			// Works on a deep copy because appendAlgoParameters and postProcessChangeOrder delete
			// fields from the source, and the record's stored message must stay unchanged.
			OEMessage sourceMessage = originalMessage.deepCopy();
			
			StringOut.println("SDK Order Service - Change Order - Original Order: " + originalMessage.toString(2));
	
			String error = createOEMessage(sourceMessage);
			if (error != null) {
				postErrorEvent(listener,
						4,
						changeOrderRecord, 8L,
						-1004, error, false);
			} else {
				changeOrderMessage.replaceField(OESettingsData.getIDNum());
				changeOrderMessage
						.replaceField(new OEFieldLong(
								51,
								OEServerConnection.getConnectionID()));
				changeOrderMessage
						.replaceField(new OEFieldDateTime(
								434,
								initTime));
				long sentTime = OEServerConnection
						.getOEServerDateTimeBestGuess();
				changeOrderMessage.replaceField(new OEFieldDateTime(
						435, sentTime));
				changeOrderRecord.setOEMessage(changeOrderMessage);

				OEMessage oeMessageToSend = changeOrderMessage;
				if (DataOEMessageFactory.isComplianceRequired(23, accountMessage)) {
					StringOut.println("SDK creating compliance change order");
					oeMessageToSend = DataOEMessageFactory.createOEMessage(23,
							accountMessage);
					oeMessageToSend.append(changeOrderMessage, false);
				}
				StringOut.println("SDK Order Service - sending Change Order: " + oeMessageToSend.toString(2));
				boolean sent = OEServerConnection.sendMessage(oeMessageToSend, new AlwaysTrueOEMessageVerifier());

				if (sent)
					postSuccessEvent(listener, 4, changeOrderRecord,
							1L, false);
				else
					postErrorEvent(listener, 
							4,
							changeOrderRecord, 8L,
							-1001, ERROR_SENDING_CHANGE_ORDER,
							false);
			}
		}

		/**
		 * Uses the record's own message or creates a type 23 message with action 9. The three
		 * steps must run in this order: identity fields are copied, then edited fields replace
		 * them, and only then are the remaining source fields appended. This method never reports
		 * an error.
		 */
		private String createOEMessage(OEMessage sourceMessage) {
			String errMsg = null;
			this.changeOrderMessage = (OEMessage) changeOrderRecord.getOEMessage();
			if (this.changeOrderMessage == null) {
				this.changeOrderMessage = OEMessageFactory.createOEMessage(23);
				this.changeOrderMessage.replaceField(new OEFieldAction(9));
			}

			this.accountMessage = getAccountMessage(changeOrderRecord
					.getOrderRecord().getAccountName(), changeOrderRecord
					.getOrderRecord().getAccountNumber());
			

			preProcessChangeOrder(this.changeOrderMessage, sourceMessage);		
			addEditedFields(this.changeOrderMessage, changeOrderRecord, sourceMessage);
			postProcessChangeOrder(this.changeOrderMessage, sourceMessage);
	
			return errMsg;
		}

		/**
		 * For each editable field, a non-null record value is written and a null one keeps the
		 * original's value. Changing only the quantity to 500 sends 22 as 500 with price, stop,
		 * display size, reference ID and memo taken from the original order.
		 */
		private String addEditedFields(OEMessage changeOrderMessage,
				ChangeOrderRecord changeOrderRecord, OEMessage sourceMessage) {
			String errMsg = null;

			Integer quantity = changeOrderRecord.getQuantity();
			if (quantity != null) {
				changeOrderMessage.replaceField(new OEFieldLong(
						22, quantity
								.intValue()));
			} else {
				changeOrderMessage.replaceField(sourceMessage.findField(22));
			}

			Double price = changeOrderRecord.getLimitPrice();
			if (price != null) {
				changeOrderMessage.replaceField(new OEFieldDouble(
						61, price
								.doubleValue()));
			} else {
				changeOrderMessage.replaceField(sourceMessage.findField(61));
			}

			Double stopPrice = changeOrderRecord.getStopPrice();
			if (stopPrice != null) {
				changeOrderMessage.replaceField(new OEFieldDouble(
						63, stopPrice
								.doubleValue()));
			} else {
				changeOrderMessage.replaceField(sourceMessage.findField(63));
			}
			
			Integer displaySize = changeOrderRecord.getDisplaySize();
			if (displaySize != null) {
				changeOrderMessage.replaceField(new OEFieldLong(
						105, displaySize
								.intValue()));
			} else {
				changeOrderMessage.replaceField(sourceMessage
						.findField(105));
			}

			String referenceID = changeOrderRecord.getReferenceID();
			if (referenceID != null) {
				changeOrderMessage
						.replaceField(new OEFieldString(
								104,
								referenceID));
			} else {
				changeOrderMessage.replaceField(sourceMessage
						.findField(104));
			}

			String memo = changeOrderRecord.getMemo();
			if (memo != null) {
				changeOrderMessage.replaceField(new OEFieldString(
						883, memo));
			} else {
				changeOrderMessage.replaceField(sourceMessage
						.findField(883));
			}
			
			appendAlgoParameters(symbolData, sourceMessage);

			return errMsg;
		}

		/**
		 * Returns at once when no parameters were given. The strategy is found from the
		 * destination and strategy fields already copied into the change message, so this must run
		 * after preProcessChangeOrder. loadFrom reads the remaining parameter fields of the copy
		 * before the caller's overrides are applied.
		 */
		private void appendAlgoParameters(SymbolData symbolData,
				OEMessage sourceMessage) {
			HashMap<String, Object> map = changeOrderRecord.getAlgoParmsMap();
			if (map.isEmpty())
				return;

			String dest = this.changeOrderMessage.getString(42);
			String exDest = changeOrderMessage.getString(106);
			AlgoStrategy algoStrategy = AlgoStrategyUtil.getAlgoStrategy(dest, exDest);
			if ((algoStrategy != null) && !algoStrategy.isNoneStrategy()) {
				boolean allAlgoParms = changeOrderRecord.isAllAlgoParms();

				// With the all-parameters flag, the previous parameter fields are removed from the
				// copy so that values the caller left out are not kept from the old order.
				if (allAlgoParms) {
					sourceMessage.deleteField(285);
					sourceMessage.deleteField(462);
					
					sourceMessage.deleteAllField(1097);
					sourceMessage.deleteAllField(1099);
					sourceMessage.deleteField(1098);
				}
				
				// erase some values from sourceMessage
				sourceMessage.deleteField(351);
				sourceMessage.deleteField(1307);
				
				algoStrategy.loadFrom(sourceMessage, true);
				
				for (String parmName : map.keySet()) {
					Object value = map.get(parmName);
					algoStrategy.setSDKParameterValue(parmName, value);
				}
				
				algoStrategy.prepareValuesForOrder(symbolData, false);
				algoStrategy.saveTo(changeOrderMessage, symbolData, true, false);								
			}
		}

		/**
		 * Copies the fields that identify and describe the order from the original into the change
		 * message. The order ID is wrapped in a new OEFieldOrderID built from the original field,
		 * and field 36903 is copied through getLong rather than findField.
		 */
		private void preProcessChangeOrder(OEMessage changeOrderMessage, 
				OEMessage sourceMessage) {
			
			OEFieldOrderID orderID = new OEFieldOrderID(sourceMessage.findField(17));
			changeOrderMessage.replaceField(orderID);
			changeOrderMessage.replaceField(sourceMessage.findField(24));
			changeOrderMessage.replaceField(sourceMessage.findField(60));
			changeOrderMessage.replaceField(sourceMessage.findField(495));
			changeOrderMessage.replaceField(sourceMessage.findField(49));
			changeOrderMessage.replaceField(sourceMessage.findField(167));
			changeOrderMessage.replaceField(sourceMessage.findField(384));
			changeOrderMessage.replaceField(sourceMessage.findField(826));
			changeOrderMessage.replaceField(sourceMessage.findField(51));
			changeOrderMessage.replaceField(sourceMessage.findField(350));
			changeOrderMessage.replaceField(sourceMessage.findField(245));
			changeOrderMessage.replaceField(sourceMessage.findField(1344));
			changeOrderMessage.replaceField(sourceMessage.findField(836));
			changeOrderMessage.replaceField(sourceMessage.findField(19));
			changeOrderMessage.replaceField(sourceMessage.findField(568));
			changeOrderMessage.replaceField(sourceMessage.findField(569));
			changeOrderMessage.replaceField(sourceMessage.findField(570));
			changeOrderMessage.replaceField(sourceMessage.findField(882));
			changeOrderMessage.replaceField(sourceMessage.findField(810));
			changeOrderMessage.replaceField(sourceMessage.findField(1298));
			changeOrderMessage.replaceField(sourceMessage.findField(1342));
			changeOrderMessage.replaceField(sourceMessage.findField(1343));
			changeOrderMessage.replaceField(sourceMessage.findField(348));
			changeOrderMessage.replaceField(sourceMessage.findField(440));
			changeOrderMessage.replaceField(sourceMessage.findField(441));
			changeOrderMessage.replaceField(sourceMessage.findField(803));
			changeOrderMessage.replaceField(sourceMessage.findField(1564));
			changeOrderMessage.replaceField(sourceMessage.findField(29));
			changeOrderMessage.replaceField(sourceMessage.findField(159));
			changeOrderMessage.replaceField(sourceMessage.findField(157));
			changeOrderMessage.replaceField(sourceMessage.findField(158));
			changeOrderMessage.replaceField(sourceMessage.findField(42));
			changeOrderMessage.replaceField(sourceMessage.findField(885));
			changeOrderMessage.replaceField(sourceMessage.findField(106));
			changeOrderMessage.replaceField(sourceMessage.findField(1244));
			changeOrderMessage.replaceField(sourceMessage.findField(26));
			changeOrderMessage.replaceField(sourceMessage.findField(27));
			changeOrderMessage.replaceField(sourceMessage.findField(31));
			changeOrderMessage.replaceField(sourceMessage.findField(111));
			changeOrderMessage.replaceField(sourceMessage.findField(377));
			changeOrderMessage.replaceField(sourceMessage.findField(376));
			changeOrderMessage.replaceField(sourceMessage.findField(787));
			changeOrderMessage.replaceField(sourceMessage.findField(30));
			changeOrderMessage.replaceField(sourceMessage.findField(87));
			changeOrderMessage.replaceField(sourceMessage.findField(839));
			changeOrderMessage.replaceField(sourceMessage.findField(1397));
			changeOrderMessage.replaceField(sourceMessage.findField(395));
			changeOrderMessage.replaceField(sourceMessage.findField(388));
			changeOrderMessage.replaceField(sourceMessage.findField(379));
			changeOrderMessage.replaceField(sourceMessage.findField(378));
			changeOrderMessage.replaceField(sourceMessage.findField(694));
			changeOrderMessage.replaceField(sourceMessage.findField(687));
			changeOrderMessage.replaceField(sourceMessage.findField(65333));
			changeOrderMessage.replaceField(sourceMessage.findField(883));
			changeOrderMessage.replaceField(sourceMessage.findField(1318));
			changeOrderMessage.replaceField(sourceMessage.findField(1319));
			changeOrderMessage.replaceField(sourceMessage.findField(1563));
			changeOrderMessage.replaceField(sourceMessage.findField(277));
			changeOrderMessage.replaceField(sourceMessage.findField(713));
			changeOrderMessage.replaceField(sourceMessage.findField(104));
			changeOrderMessage.replaceField(sourceMessage
					.getLong(36903));
			changeOrderMessage.replaceField(sourceMessage.findField(488));
			changeOrderMessage.replaceField(sourceMessage.findField(1327));
			changeOrderMessage.replaceField(sourceMessage.findField(61768));
			changeOrderMessage.replaceField(sourceMessage.findField(1216));
		}

		/**
		 * For non-options, repeating fields in several groups are removed from the copy, and the
		 * rest of it is appended to the change message. For options (instrument type 2, 3 or 7 in
		 * field 1344) only field 253 is copied, so nothing else from the original is appended.
		 */
		private void postProcessChangeOrder(OEMessage changeOrderMessage, OEMessage sourceMessage) {
			if (!isOptionOrder(changeOrderMessage)) {
				sourceMessage.deleteAllField(174);
				sourceMessage.deleteAllField(238);
				sourceMessage.deleteAllField(143);
				sourceMessage.deleteAllField(301);
				sourceMessage.deleteAllField(65360);
				sourceMessage.deleteAllField(112);
				changeOrderMessage.append(sourceMessage, false);
			} else {
				changeOrderMessage
						.replaceField(sourceMessage
								.findField(253));
			}
		}

		private boolean isOptionOrder(OEMessage originalMessage) {
			int instrumentType = OEMessageUtil.getLongAsInt(1344, originalMessage);
			return instrumentType == 2 ||
					instrumentType == 3 ||
					instrumentType == 7;
		}
	}

	/**
	 * Builds a type 56 message that changes only the price, quantity or leaves quantity, exchange
	 * and symbol of an order identified by its order ID, and sends it on the caller's thread with
	 * synchronous events.
	 */
	private class ChangeOrderFieldTask implements Runnable {
		private OrderEventListener listener = null;
		private ChangeOrderFieldRecord changeRecord = null;
		private OEMessage changeMessage = null;
		private long initTime = OEServerConnection
				.getOEServerDateTimeBestGuess();
		private final AtomicBoolean disposed = new AtomicBoolean(false);

		public ChangeOrderFieldTask(ChangeOrderFieldRecord changeRecord,
				OrderEventListener listener) {
			this.changeRecord = changeRecord;
			this.listener = listener;
		}

		private void dispose() {
			if (disposed.compareAndSet(false, true)) {
				changeRecord = null;
				changeMessage = null;
				listener = null;
			}
		}

		@Override
		public void run() {
			try
			{
				doChangeOrderNow();
			}
			catch (Error e)
			{
				e.printStackTrace();
			}
			
			dispose();
		}

		private void doChangeOrderNow() {
			String error = createOEMessage();
			if (error != null) {
				postErrorEvent(listener,
						3,
						changeRecord, 8L,
						-1004, error, false);
			} else {
				changeMessage.replaceField(OESettingsData.getIDNum());
				changeMessage
						.replaceField(new OEFieldLong(
								51,
								OEServerConnection.getConnectionID()));
				changeMessage
						.replaceField(new OEFieldDateTime(
								434,
								initTime));
				long sentTime = OEServerConnection
						.getOEServerDateTimeBestGuess();
				changeMessage.replaceField(new OEFieldDateTime(
						435, sentTime));
				changeRecord.setOEMessage(changeMessage);

				boolean sent = OEServerConnection.sendMessage(changeMessage,
						new AlwaysTrueOEMessageVerifier());
				if (sent) {
					postSuccessEvent(listener,
							3,
							changeRecord, 1L, false);
				} else {
					postErrorEvent(listener,
							3,
							changeRecord, 8L,
							-1001,
							ERROR_SENDING_CHANGE_ORDER, false);
				}
			}
		}

		private String createOEMessage() {
			String errMsg = null;
			OEMessageAccount accountMessage = getAccountMessage(
					changeRecord.getAccountName(),
					changeRecord.getAccountNumber());
			changeMessage = DataOEMessageFactory.createOEMessage(
					56,
					accountMessage);

			changeMessage.replaceField(new OEFieldAction(9));
			// The errMsg check here is always true; it keeps the same chained shape as the later
			// steps, where the first error stops the rest.
			if (errMsg == null) {
				String orderId = changeRecord.getOrderID();
				if (orderId == null || orderId.length() == 0)
					errMsg = MISSING_ORDER_ID;
				else
					changeMessage
							.replaceField(new OEFieldOrderID(
									17,
									changeRecord.getOrderID()));
			}
			if (errMsg == null) {
				// The price is written only when the record marks it as changed; otherwise field
				// 61 is left out.
				if (changeRecord.isChangePrice()) {
					double price = changeRecord.getChangePrice();
					changeMessage.replaceField(new OEFieldDouble(
							61,
							price));
				}
			}
			if (errMsg == null) {
				// An explicit quantity change takes precedence over a leaves change, and must be
				// at least 1. A leaves change may be 0, which cancels what remains while keeping
				// what has already filled.
				if (changeRecord.isChangeQuantity()) {
					int qty = changeRecord.getChangeQuantity();
					if (qty < 1)
						errMsg = INVALID_ORDER_QUANTITY + " [" + qty + "]";
					else {
						changeMessage.replaceField(new OEFieldLong(
								22, qty));
					}
				} 
				else if (changeRecord.isChangeLeavesQuantity()) {
					int changeLeaves = changeRecord.getChangeLeavesQuantity();
					if (changeLeaves < 0)
						errMsg = INVALID_ORDER_QUANTITY + " [" + changeLeaves + "]";
					else 
					{
						int orderSize = 0;
						int currentLeaves = 0;
						int changeOrderSize = 0;
						OEMessage lastStatusMessage = (OEMessage) changeRecord.getOrderRecord().getOEMessage();
						OEField field = lastStatusMessage.findField(22);
						if (field instanceof OEFieldLong) 
						{
							orderSize = ((OEFieldLong) field).getInteger();
							currentLeaves = orderSize;	  //    initial size of order
							field = lastStatusMessage.findField(37);
							if (field instanceof OEFieldLong)
								currentLeaves = ((OEFieldLong) field).getInteger();     //    if leaves field present, use that level
							// The order size is shifted by the change in leaves: with an order of
							// 1000, current leaves 400 in field 37 and 250 requested, the
							// difference is -150 and the new size is 850. When field 37 is absent,
							// leaves are taken as the full size; when field 22 is not a long, no
							// size is written.
							int sizeDiff = changeLeaves - currentLeaves;       //    calculate difference between change number and current number
							changeOrderSize = orderSize + sizeDiff;		       //    calculate new size of order by adding the difference
							changeMessage.replaceField(new OEFieldLong(22, changeOrderSize));
						}
					}
				}
			}
			if (errMsg == null) {
				errMsg = appendAccountFields(accountMessage, changeMessage);
			}
			if (errMsg == null) {
				int exchangeID = changeRecord.getExchangeID();
				// An exchange ID of 0 means none was given, and no exchange field is sent.
				if (exchangeID != 0) {
					changeMessage.replaceField(new OEFieldExchange(exchangeID));
				} 
			}
			if (errMsg == null) {
				OrderStatusRecord orderStatusR = changeRecord.getOrderRecord();
				if (orderStatusR != null) {
					String symbol = orderStatusR.getSymbol();
					changeMessage
							.replaceField(new OEFieldString(
									19,
									symbol));
				}
			}
			return errMsg;
		}
	}

	/**
	 * Writes account number and name, or returns ACCOUNT_ERROR when there is no account or no
	 * name. An exception from either getter is treated the same as a missing account.
	 */
	private static String appendAccountFields(OEMessageAccount account,
			OEMessage message) {

		String accountName = null;
		int accountNumber = 0;

		if (account != null) {
			try {
				accountName = account.getAccountName();
				accountNumber = account.getAccountNumber();
			} catch (Exception e) {
				account = null;
				accountName = null;
				accountNumber = 0;
			}
		}

		if (accountName == null)
			return ACCOUNT_ERROR;

		message.replaceField(new OEFieldLong(
				60, accountNumber));
		message.replaceField(new OEFieldString(
				24, accountName));
		return null;
	}

	/**
	 * Returns null when neither a positive number nor a non-empty name is given. Otherwise a
	 * positive number is looked up first, then the name is tried as a display name, then as an
	 * account name. For example, number 0 with name "ABC" skips the number lookup and tries both
	 * name lookups.
	 */
	private static OEMessageAccount getAccountMessage(String origAccountName,
			int origAccountNumber) {
		OEMessageAccount account = null;
		if ((origAccountNumber <= 0)
				&& ((origAccountName == null) || (origAccountName.length() == 0))) {
			return null;
		}

		OEAccountCollection collection = OEServerConnection
				.getAccountCollection();
		if (collection != null) {
			if (origAccountNumber > 0)
				account = collection.getAccount(origAccountNumber);
			if (account == null) {
				if ((origAccountName != null) && (origAccountName.length() > 0)) {
					account = collection
							.getAccountByDisplayName(origAccountName);
					if (account == null)
						account = collection.getAccountByName(origAccountName);
				}
			}
		}
		return account;
	}

	/**
	 * Delivers one event to one listener on the post-event thread. An Error thrown by the listener
	 * is printed so the single executor thread keeps running.
	 */
	private class PostEventTask implements Runnable {
		private OrderEventListener orderEventListener;
		private OrderEvent orderEvent;

		PostEventTask(OrderEventListener listener, OrderEvent event) {
			orderEventListener = listener;
			orderEvent = event;
		}

		@Override
		public void run() {
			if ((orderEventListener != null) && (orderEvent != null)) {
				try
				{
					orderEventListener.handleEvent(orderEvent);
				}
				catch (Error err)
				{
					err.printStackTrace();
				}
			}
		}
	}

	/**
	 * Success events carry status 0, error code 0 and no message.
	 */
	private void postSuccessEvent(OrderEventListener listener,
			int eventType, Object eventObject, long notifyType, boolean later) {
		postOrderEvent(listener, eventType, eventObject, notifyType,
				0, 0, null, later);
	}

	/**
	 * Error events are logged here with their code and carry status -1, so callers only pass the
	 * code and text.
	 */
	private void postErrorEvent(OrderEventListener listener,
			int eventType, Object eventObject, long notifyType,
			int errorCode, String errorMessage,
			boolean later) {
		StringOut.println("SDK Order Service error - " + errorMessage + " ["
				+ errorCode + "]");
		postOrderEvent(listener, eventType, eventObject, notifyType,
				-1, errorCode, errorMessage, later);
	}

	/**
	 * Returns early when there is nobody to tell. The call's own listener comes first, followed by
	 * each global listener not already in the list. All listeners share one OrderEvent instance,
	 * and each receives it only when shouldNotify accepts the notify type. later chooses between
	 * the post-event executor and a direct call on the current thread.
	 */
	private void postOrderEvent (OrderEventListener inListener,
			int eventType, Object eventObject, long notifyType,
			int eventStatus, int errorCode, String errorMessage,
			boolean later) {
		
		if ((inListener == null) && (globalListeners.size() == 0))
			return;

		// Create a NEW array list with listener first and then globals
		ArrayList<OrderEventListener> listeners = new ArrayList<OrderEventListener>(globalListeners.size() + 1);
		if (inListener != null)
			listeners.add(inListener);
		
		for (OrderEventListener globalListener : globalListeners) {
			if (!listeners.contains(globalListener))
				listeners.add(globalListener);
		}
		
		OrderEvent orderEvent = new OrderEvent(eventType, eventObject,
				eventStatus);
		orderEvent.setNotifyType(notifyType);
		orderEvent.setError(errorCode, errorMessage);
		for (OrderEventListener listener : listeners) {
			if (listener != null && OrderEvent.shouldNotify(listener, notifyType)) {
				if (later) {
					try {
						postEventExecutor.execute(new PostEventTask(listener,
								orderEvent));
					} catch (RejectedExecutionException ex) {
						// executor has been shut down
						ex.printStackTrace();
					}
				} else {
					try
					{
						listener.handleEvent(orderEvent);
					}
					catch (Error err)
					{
						err.printStackTrace();
					}

				}
			}
		}
	}

	public void stopTracking(String orderTrackingId) {
		orderTrackingManager.stopTracking(orderTrackingId);
	}

	/**
	 * Routes incoming server status messages to the listener registered for their tracking ID.
	 * trackingMap holds active orders. Stopped IDs move to stopTrackingMap with a timestamp in
	 * stopTrackingTimeMap, so late messages still reach their listener for at least a minute
	 * before the entry is purged. It registers itself with the event registry at construction and
	 * unregisters in dispose.
	 */
	private class OrderTrackingManager implements
			OEMessageReceivedHandler<OEMessageReceivedEvent> {

		private final Map<String, OrderEventListener> trackingMap;
		private final Map<String, OrderEventListener> stopTrackingMap;
		private final Map<String, Long> stopTrackingTimeMap;
		private AtomicBoolean disposed;

		public OrderTrackingManager() {
			disposed = new AtomicBoolean(false);
			trackingMap = new ConcurrentHashMap<String, OrderEventListener>();
			stopTrackingMap = new ConcurrentHashMap<String, OrderEventListener>();
			stopTrackingTimeMap = new ConcurrentHashMap<String, Long>();
			addOEMessageListener();
		}

		private void addOEMessageListener() {
			OEMessageReceivedListener<OEMessageReceivedEvent> oeListener = OEMessageReceivedListener
					.newListener(this, this);
			EventRegistry.addListener("OEMessageReceivedEvent", oeListener);
		}

		private void removeOEMessageListener() {
			EventRegistry.removeListener("OEMessageReceivedEvent", this);
		}

		/**
		 * Runs once; after it, every tracking method returns early because of the disposed check.
		 */
		public void dispose() {
			if (disposed.compareAndSet(false, true)) {
				removeOEMessageListener();
				trackingMap.clear();
			}
		}

		public void startTracking(String orderTrackingId, OrderEventListener orderListener) {
			if (!disposed.get() && (orderTrackingId != null) && (orderListener != null)) {
				// A later order with the same tracking ID replaces the earlier listener; the
				// change is only logged.
				OrderEventListener oldListener = trackingMap.put(orderTrackingId, orderListener);
				if ((oldListener != null) && (oldListener != orderListener)) {
					StringOut.println("OrderEventListener changed for tracking ID: " + orderTrackingId);
				}
			}
		}

		/**
		 * Moves the listener into the grace maps instead of dropping it, so messages that arrive
		 * shortly after the terminal one are still delivered. An unknown ID is logged unless it is
		 * already in the grace period.
		 */
		public void stopTracking(String orderTrackingId) {
			if (!disposed.get() && (orderTrackingId != null)) {
				OrderEventListener listener = trackingMap.remove(orderTrackingId);
				if (listener != null) {
					StringOut.println("Stop tracking order - tracking Id: " + orderTrackingId);
					stopTrackingMap.put(orderTrackingId, listener);
					stopTrackingTimeMap.put(orderTrackingId, System.currentTimeMillis());
				}
				else if (!stopTrackingMap.containsKey(orderTrackingId)) {
					StringOut.println("Stop tracking order - Could not find the specified order tracking Id: " + orderTrackingId);
				}
			}
		}

		/**
		 * Only messages with ID 16 that carry a tracking ID are handled. The active map is checked
		 * before the grace map, and with no listener found the message is still processed so
		 * global listeners receive it. The purge runs after each handled message.
		 */
		@Override
		public void handleMessage(OEMessageReceivedEvent e) {
			if (!disposed.get() && e != null) {
				OEMessage message = e.getMessage();
				if ((message != null) && (message.getID() == 16)) {
					String trackingId = message.getStringValue(1091);
					if (trackingId != null) {
						OrderEventListener listener = trackingMap.get(trackingId);
						if (listener == null) {
							listener = stopTrackingMap.get(trackingId);
						}
						if (listener != null) {
							processMessage(trackingId, listener, message);
						} else {
							processMessage(trackingId, null, message);
						}
						checkStopTrackingElapsed();
					}
				}
			}
		}

		/**
		 * A complete state is terminal, except that a cancel is terminal only when field 714 is
		 * true and field 299 is not "ReplaceGenerated". Terminal states stop tracking. Notify type
		 * is 16 for errors, 4 for terminal states and 2 otherwise. The record holds a copy of the
		 * message, and events go out later with event type 1000.
		 */
		private void processMessage(String orderTrackingId, OrderEventListener orderListener, OEMessage message) {
			// stop tracking on terminal state Messages
			// Cancel messages are terminal only if not parent cancel of a replacement order
			if (disposed.get()) return;	
			boolean terminalState = SDKOrderEntryUtil.isOrderStatusCompleteState(message);
			if (terminalState) {
				if (SDKOrderEntryUtil.isOrderStatusCancelState(message)) {
					boolean mainOrderComplete = false;
					OEField field = message.findField(714);
					if (field instanceof OEFieldBoolean) {
						mainOrderComplete = ((OEFieldBoolean) field).getBoolean();
					}
					String replaced = message.getStringValue(299);
					if (!mainOrderComplete || ((replaced != null) && replaced.equalsIgnoreCase("ReplaceGenerated"))) {
						terminalState = false;
					} else {
						stopTracking(orderTrackingId);
					}
				} else {
					stopTracking(orderTrackingId);
				}
			}

			long notifyType = 2L;
			boolean isError = SDKOrderEntryUtil.isOrderErrorStatus(message);
			if (isError) {
				notifyType = 16L;
			} else if (terminalState) {
				notifyType = 4L;
			}
			OrderStatusRecord record = new OrderStatusRecord(message.copy(),
					notifyType);

			if (isError) {
				// The error text is formatted from the message's field 45.
				String errorMsg = OEServerMessageFormatter.formatMessage(
						message, 45);
				postErrorEvent(orderListener,
						1000, record,
						notifyType, -1, errorMsg, true);
			} else {
				postSuccessEvent(orderListener,
						1000, record,
						notifyType, true);
			}
		}

		/**
		 * Time of the last purge; checkStopTrackingElapsed runs at most once every 10 seconds.
		 */
		private long lastCheckedMillis = 0;
		private static final long MINUTE_MILLIS = 60000;

		/**
		 * Removes grace entries older than one minute. Checks only happen when messages arrive, so
		 * an ID stopped at time 0 is removed at the first check after 60000 ms, for example a
		 * message at 65000 ms when the last check was more than 10 seconds earlier.
		 */
		private void checkStopTrackingElapsed() {
			long now = System.currentTimeMillis();
			if ((now - lastCheckedMillis) < 10000) {
				return; // don't check more than every 10 seconds
			}
			lastCheckedMillis = now;

			long maxIdle = MINUTE_MILLIS; // max 1 minute after stop tracking
			ArrayList<String> removes = new ArrayList<String>();
			for (Map.Entry<String, Long> entry : stopTrackingTimeMap.entrySet()) {
				String trackingId = entry.getKey();
				Long stoppedTime = entry.getValue();
				long elapsed = now - stoppedTime;
				if (elapsed > maxIdle) {
					removes.add(trackingId);
				}
			}

			for (String trackingID : removes) {
				stopTrackingMap.remove(trackingID);
				stopTrackingTimeMap.remove(trackingID);
			}
		}
	}

	@Override
	public void doneAwayOrder(DoneAwayOrder entry) {
		// Done-away entries get no connection check and no listener events; the send happens after
		// the symbol callback queues the task.
		AddDoneAwayTask task = new AddDoneAwayTask(entry);
		task.subscribeSymbol();
	}

	/**
	 * Records an away execution. It waits for the entry's symbol through the portfolio, then
	 * builds and sends a type 197 message on the task executor.
	 */
	private class AddDoneAwayTask implements NSymbolChangedListener,
			InternalSDKSnapshotSubscription, Runnable {

		private DoneAwayOrder entry;
		private SymbolData symbolData;

		public AddDoneAwayTask(DoneAwayOrder entry) {
			this.entry = entry;
		}

		@Override
		public void run() {
			sendDoneAwayOrder(entry, symbolData);
		}

		public void subscribeSymbol() {
			SymbologyInfo symbologyInfo = entry.getSymbologyInfo();
			// Without symbology info nothing is subscribed, so the entry is never sent and no
			// error is reported.
			if (symbologyInfo == null)
				return;
			UserData.getMasterUser().getPortfolio()
					.addSymbolChangedListener(symbologyInfo, this);
		}

		@Override
		public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
			SymbolData sd = event.getSymbolData();
			if (sd != null) {
				UserData.getMasterUser().getPortfolio()
						.removeSymbolChangedListener(sd, this);
				// Only a change of type 1 stores the data and queues the send.
				if (event.getType() == 1) {
					symbolData = sd;
					try {
						taskExecutor.execute(this);
					} catch (RejectedExecutionException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public int getChangeTypeMask() {
			return 1;
		}
		/**
		 * The destination falls back to "AWAY" only for sell-short entries that name none.
		 * BUY_COVER is sent as trade type 1. Quantity goes to fields 22 and 36 and price to 61, 62
		 * and 68. The account type is 4 for short and cover, else 1 for cash, else 2 for margin,
		 * else 0. Only the first matching commission kind is written.
		 */
		private void sendDoneAwayOrder(DoneAwayOrder entry, SymbolData symbolData) {
			OEMessage message = OEMessageFactory
					.createOEMessage(197);
			message.addField(new OEFieldAction(1));

			boolean isSellShort = false;
			OrderSideEnum positionSide = entry.getSide();
			if ((positionSide != null)
					&& (positionSide == OrderSideEnum.SELL_SHORT)) {
				isSellShort = true;
			}

			addSymbolFields(symbolData, message, entry);

			String destStr = entry.getDestination();
			if ((destStr != null) && (destStr.length() > 0)) {
				message.addField(new OEFieldString(
						42, destStr));
			} else {
				if (isSellShort) {
					destStr = "AWAY";
					message.addField(new OEFieldString(
							42, destStr));
				}
			}

			String blotterCode = entry.getBlotterCode();
			if ((blotterCode != null) && (blotterCode.length() > 0)) {
				message.replaceField(new OEFieldString(
						813, blotterCode));
			}

			if (positionSide != null) {
				int side = positionSide.getSystemID();
				if (positionSide == OrderSideEnum.BUY_COVER)
					side = 1;
				message.addField(new OEFieldTradeType(side));
				if (isSellShort) {
					String shortLocate = entry.getShortLocate();
					if ((shortLocate != null) && (shortLocate.length() > 0)) {
						message
								.replaceField(new OEFieldString(
										384,
										shortLocate));
					}
				}
			}

			int qty = entry.getSize();
			message.addField(new OEFieldLong(
					22, qty));
			message.addField(new OEFieldLong(36, qty));
			message.addField(new OEFieldLong(
					27,
					1));
			double price = entry.getPrice();
			message.addField(new OEFieldDouble(
					61, price));
			message.addField(new OEFieldDouble(
					62, price));
			message.addField(new OEFieldDouble(
					68, price));

			AccountRecord accountRecord = entry.getAccountRecord();
			if (accountRecord != null) {
				message.addField(new OEFieldString(
						24, accountRecord
								.getAccountName()));
				message
						.addField(new OEFieldLong(
								60,
								accountRecord.getAccountNumber()));
			}

			int atype = 0;
			if (positionSide == OrderSideEnum.SELL_SHORT) {
				atype |= 4;
			} else if (positionSide == OrderSideEnum.BUY_COVER) {
				atype |= 4;
			} else if (entry.isAccountTypeCash()) {
				atype |= 1;
			} else if (entry.isAccountTypeMargin()) {
				atype |= 2;
			}
			message.addField(new OEFieldAccountType(atype));

			if (entry.isCommissionCentsPerShare()) {
				double commission = entry.getCommissionCentsPerShare();
				message.addField(new OEFieldDouble(
						92, commission));
			} else if (entry.isCommissionFlatRate()) {
				double commission = entry.getCommissionFlatRate();
				message.addField(new OEFieldDouble(
						93, commission));
			} else if (entry.isCommissionBPS()) {
				double commission = entry.getCommissionBPS();
				message.addField(new OEFieldDouble(
						894,
						commission));
			}

			double otherFee = entry.getOtherFees();
			message.addField(new OEFieldDouble(
					877, otherFee));

			// The clear flag is always written; field 806 is added only for a clear order whose
			// report flag is set.
			message.addField(new OEFieldBoolean(226,
					entry.isClearOrder()));
			if (entry.isClearOrder()) {
				if (entry.isReportOats()) {
					message.addField(new OEFieldBoolean(806, true));
				}
			}

			// The reference ID is trimmed, and only a non-blank result is sent.
			String refID = entry.getRefID();
			if ((refID != null) && (refID.length() > 0)) {
				String refID2 = refID.trim();
				if (refID2.length() > 0) {
					message.addField(new OEFieldString(
							104, refID2));
				}
			}
			message.addField(new OEFieldDateTime(entry
					.getValidFromDateTimeGMT()));

			String trackingId = entry.getTrackingId();
			message.replaceField(new OEFieldString(1091,
					trackingId));
			message.addField(new OEFieldOrderID(
					17, OEServerConnection
							.getConnectionID(), OEServerConnection
							.getSequenceNumber()));
			message.addField(OESettingsData.getIDNum());
			message.addField(new OEFieldLong(
					51, OEServerConnection
							.getConnectionID()));

			StringOut.println("ADD_DONE_AWAY_ENTRY:  " + message.toString(2));
			// The send result is not checked.
			OEServerConnection.sendMessage(message);
		}

		private void addSymbolFields(SymbolData symbolData, OEMessage message,
				DoneAwayOrder entry) {
			// With no symbol data the message goes out without symbol fields. A null side would
			// throw inside this method.
			if (symbolData == null)
				return;

			message.replaceField(new OEFieldString(
					19, symbolData
							.getRentazoSymbol()));
			message.replaceField(new OEFieldLong(
					350,
					symbolData.getDisplayPriceBase()));

			OEUtil.appendSymbology(symbolData, message);

			OEUtil.addCurrentPrice(message, symbolData);
			OEUtil.addCurrency(message, symbolData);
			OEUtil.addSecurityType(message, symbolData);
			OEUtil.addInstrumentType(message, symbolData);
			OEUtil.addFuturesMaturityDay(message, symbolData);
			OEUtil.addPCloseOrOther(message, symbolData, OEUtil.isTradeTypeBuy(entry.getSide().getSystemID()));

			if (symbolData.isOption()) {
				OEUtil.addOptionFields(message, symbolData);
				OptionsPositionEnum position = entry.getOptionPosition();
				message.addField(new OEFieldLong(
						376, position
								.getSystemID()));
				OptionsEquityPositionEnum equityPosition = entry
						.getOptionEquityPosition();
				message
						.addField(new OEFieldLong(
								395,
								equityPosition.getSystemID()));
			}
			
			if (SymbolDataUtil.supportsContractSizeAndTickValue(symbolData)) {
				OEUtil.addContractSize(message, symbolData);
				OEUtil.addTickValue(message, symbolData);
			}
			
			OEUtil.addCMEMultiplier(message, symbolData);
		}
	}
	
	/**
	 * Builds a pairs order: both leg symbols are subscribed, and once both snapshots arrive one
	 * run is queued. doOrderNow fills leg 1, leg 2 and then the parent by pointing the shared
	 * fields orderRecord, orderMessage, symbolData and legIndex at each one before calling
	 * createOrderMessage. It adds shared pair fields, nests both legs inside the parent, and sends
	 * only the parent.
	 */
	private class NewPairsOrderTask implements 
		InternalSDKSnapshotSubscription, Runnable {
		
		private OrderEventListener listener = null;
		private NewPairsOrderRecord parentRecord = null;
		private NewPairsLegOrderRecord leg1Record = null;
		private NewPairsLegOrderRecord leg2Record = null;
		private OEMessage parentMessage = null;
		private OEMessage leg1Message = null;
		private OEMessage leg2Message = null;
		private String synthenticSymbol = null;
		private String pairId = Long.toHexString(uniquePairID.incrementAndGet());
		private NewPairsLegOrderRecord orderRecord = null;
		private OEMessage orderMessage = null;
		private SymbolData symbolData = null;
		private OEFieldDestination destinationField = null;
		private AlgoDestination algoDest = null;
		private AlgoStrategyPairsXml algoStrategy = null;
		private AlgoParameterDataPairsXml pairsData = null;
		private OEMessageAccount accountMessage = null;
		private final AtomicBoolean disposed = new AtomicBoolean(false);
		private SymbolData leg1SymbolData = null;
		private SymbolData leg2SymbolData = null;
		private LegSymbolChangeListener leg1SymbolListener = null;
		private LegSymbolChangeListener leg2SymbolListener = null;
		/**
		 * Guarded by legsReadyLock so the task is queued once, even when both leg callbacks fire
		 * together or a leg updates again.
		 */
		private boolean legExecutorTaskAdded = false;
		private final Object legsReadyLock = new Object();
		private long initTime = OEServerConnectionImpl	.getOEServerDateTimeBestGuess();
		/**
		 * Which message is being built: 0 for leg 1, 1 for leg 2, and -1 for the parent.
		 * appendDestinationFields uses it to add per-leg algo values only to the legs.
		 */
		private int legIndex = -1;
		
		public NewPairsOrderTask(NewPairsOrderRecord orderRecord,
				OrderEventListener listener) 
		{
			this.parentRecord = orderRecord;
			this.leg1Record = orderRecord.getLeg1();
			this.leg2Record = orderRecord.getLeg2();
			this.listener = listener;
		}
		
		private void dispose() 
		{
			if (disposed.compareAndSet(false, true)) {
				unsubscribe();
				listener = null;
				parentRecord = null;
				leg1Record = null;
				leg2Record = null;
				parentMessage = null;
				leg1Message = null;
				leg2Message = null;
				orderRecord = null;
				orderMessage = null;
				symbolData = null;
				destinationField = null;
				accountMessage = null;
				leg1SymbolData = null;
				leg2SymbolData = null;
				leg1SymbolListener = null;
				leg2SymbolListener = null;
			}
		}
		
		/**
		 * Both leg snapshots must be present. The flag is set inside the lock, while execute is
		 * called outside it so the lock is not held during submission.
		 */
		private void checkReadyForOrder() 
		{
			synchronized (legsReadyLock) {
				if (leg1SymbolData == null || leg2SymbolData == null) {
					return;
				}
				if (legExecutorTaskAdded == true) {	
					return;
				}
				legExecutorTaskAdded = true;
			}
			taskExecutor.execute(this);
		}
		
		@Override
		public void run() {
			if (disposed.get())
				return;
			// Unlike the other tasks, any Exception is caught, so dispose always runs and the leg
			// symbol listeners are removed.
			try {
				doOrderNow();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			dispose();
		}
		
		private void doOrderNow() {
			parentMessage = getParentOrderMessage(parentRecord);
			leg1Message = getLegOrderMessage(leg1Record, 1);
			leg2Message = getLegOrderMessage(leg2Record, 2);
			String error;
			legIndex = 0;
			orderRecord = leg1Record;
			orderMessage = leg1Message;
			symbolData = leg1SymbolData;
			error = createOrderMessage();
			if (error != null) {
				StringOut.println("SDK Order Service error - "
						+ error
						+ " - for NewPairsLegOrderRecord (leg 1): "
						+ orderRecord.toString());
				postErrorEvent(listener, 1, orderRecord,
						8L, -1004, error, true);
				return;
			}
			legIndex = 1;
			orderRecord = leg2Record;
			orderMessage = leg2Message;
			symbolData = leg2SymbolData;
			error = createOrderMessage();
			if (error != null) {
				StringOut.println("SDK Order Service error - "
						+ error
						+ " - for NewPairsLegOrderRecord (leg 2): "
						+ orderRecord.toString());
				postErrorEvent(listener, 1, orderRecord,
						8L, -1004, error, true);
				return;
			}
			// The parent is built from leg 1's record and symbol data, so its destination,
			// account, side, quantity and price come from leg 1.
			legIndex = -1;
			orderMessage = parentMessage;
			orderRecord = leg1Record;
			symbolData = leg1SymbolData;			
			error = createOrderMessage();
			if (error != null) {
				StringOut.println("SDK Order Service error - "
						+ error
						+ " - for NewPairsOrderRecord: "
						+ orderRecord.toString());
				postErrorEvent(listener, 1, orderRecord,
						8L, -1004, error, true);
				return;
			}
			
			// The legs share setup or unwind text, the synthetic symbol, the pair ID and the
			// cancel rule in field 845. CancelPairsOrderTask reads field 845 from leg 1 to decide
			// whether to cancel one leg or both.
			leg1Message.replaceField(new OEFieldString(841,
					parentRecord.isSetup() ? "Setup" : "Unwind"));
			leg2Message.replaceField(new OEFieldString(841,
					parentRecord.isSetup() ? "Setup" : "Unwind"));
			leg1Message.replaceField(new OEFieldString(843, getSyntheticSymbol()));
			leg2Message.replaceField(new OEFieldString(843, getSyntheticSymbol()));
			leg1Message.replaceField(new OEFieldString(842, pairId));
			leg2Message.replaceField(new OEFieldString(842, pairId));
			// algoStrategy must be non-null here. It is a task field set by the destination step,
			// and any strategy found during an earlier call stays set when a later call does not
			// look one up.
			leg1Message.replaceField(new OEFieldString(845, algoStrategy.isCancelBothLegOrders() 
					? "2" : "1"));
			leg2Message.replaceField(new OEFieldString(845, algoStrategy.isCancelBothLegOrders() 
					? "2" : "1"));
			pairsData.addPairID(leg1Message,pairId);
			pairsData.addPairID(leg2Message,pairId);
			pairsData.addTotalLegs(leg1Message, 2);
			pairsData.addTotalLegs(leg2Message, 2);
			
			String trackingId = parentRecord.getTrackingId();

			parentMessage.replaceField(new OEFieldString(1091, trackingId));
			leg1Message.replaceField(new OEFieldString(1091, trackingId));
			leg2Message.replaceField(new OEFieldString(1091, trackingId));
			// Legs are embedded as bytes at this point, so every leg field must be set first;
			// changes to leg messages after this are not sent.
			parentMessage.addField(new OEFieldMessage(leg1Message.getBytes()));
			parentMessage.addField(new OEFieldMessage(leg2Message.getBytes()));
			
			StringOut.println(leg1Message.toString(2));
			StringOut.println(leg2Message.toString(2));
			StringOut.println(parentMessage.toString(2));
			
			// orderMessage points at the parent here, so only the parent gets the order ID,
			// connection, times and compliance wrapper; the legs keep only what was set on them
			// before being embedded.
			orderMessage.replaceField(OESettingsData.getIDNum());
			orderMessage.replaceField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
			orderMessage.replaceField(new OEFieldOrderID(17, OEServerConnection.getConnectionID(), OEServerConnection.getSequenceNumber()));
			orderMessage.replaceField(new OEFieldDateTime(434, initTime));
			long sentTime = OEServerConnectionImpl.getOEServerDateTimeBestGuess();
			orderMessage.replaceField(new OEFieldDateTime(435, sentTime));
			if (listener != null && SDKOrderEntryUtil.isNotifyTypeMessageHandler(listener))
				orderTrackingManager.startTracking(trackingId, listener);
			
			OEMessage oeMessageToSend = orderMessage;
			if (DataOEMessageFactory.isComplianceRequired(23, accountMessage)) {
				StringOut.println("SDK creating compliance order");
				oeMessageToSend = DataOEMessageFactory.createOEMessage(23,
						accountMessage);
				oeMessageToSend.append(orderMessage, false);
			}
			boolean sent = OEServerConnectionImpl.sendMessage(oeMessageToSend,
					new AlwaysTrueOEMessageVerifier());
			// Both the success and error events carry leg 1's record, because orderRecord was left
			// pointing at it.
			if (sent)
				postSuccessEvent(listener, 1, orderRecord,
						1L, true);
			else
				postErrorEvent(listener, 1, orderRecord,
						8L, -1001,
						ERROR_SENDING_NEW_ORDER, true);
		}
		
		/**
		 * Joins the two symbols as "&" + leg 1 + "/" + leg 2, so legs "AAA" and "BBB" give
		 * "&AAA/BBB"; it is built once and reused for both legs.
		 */
		private void setSyntheticSymbol() {
			String leg1Symbol = leg1SymbolData.getRentazoSymbol();
			String leg2Symbol = leg2SymbolData.getRentazoSymbol();
			StringBuilder synthSymbol = new StringBuilder("&").append(leg1Symbol).append("/").append(leg2Symbol) ;
			synthenticSymbol = synthSymbol.toString();	
		}

		private String getSyntheticSymbol() {
			if (synthenticSymbol == null)
				setSyntheticSymbol();
			return synthenticSymbol;
		}

		/**
		 * The factory takes a zero-based leg index while field 682 gets the one-based leg number.
		 * A leg message supplied on the record is reused and gets its 682 and 681 values
		 * overwritten.
		 */
		private OEMessage getLegOrderMessage(NewPairsLegOrderRecord legRecord, int legNum) {

			OEMessage legMessage = (OEMessage) legRecord.getOEMessage();
			if (legMessage == null) {
				int legIndex = legNum - 1;
				legMessage = OEMessageFactory.createOrderLeg(legIndex, null);
			}
			legMessage.replaceField(new OEFieldLong(682, legNum));
			legMessage.replaceField(new OEFieldLong(681, 513));
			
			return legMessage;
		}

		/**
		 * Action 1 and field 681 value 513 are forced even on a parent message supplied by the
		 * caller.
		 */
		private OEMessage getParentOrderMessage(NewPairsOrderRecord orderRecord) {
			OEMessage message = (OEMessage) orderRecord.getOEMessage();
			if (message == null) {
				message = OEMessageFactory.createOEMessage(23);
			}
			message.replaceField(new OEFieldAction(1));
			
			message.replaceField(new OEFieldLong(681, 513));
			
			return message;
		}

		/**
		 * A shorter build chain than a single order: a missing account fails at once, expiry is
		 * always DAY, and no held state, memo, clearing broker, target or settle currency is
		 * added. The first error stops the remaining steps.
		 */
		private String createOrderMessage() {
			String errMsg = null;

			accountMessage = getAccountMessage(orderRecord.getAccountName(),
					orderRecord.getAccountNumber());
			if (accountMessage == null) 
				errMsg = MISSING_ACCOUNT;

			if (errMsg == null)
				errMsg = appendDestinationFields(symbolData);

			if (errMsg == null)
				errMsg = appendOrderTypeAndPrice(symbolData, destinationField,
						orderMessage, false);
			if (errMsg == null)
				errMsg = appendExpires();
			if (errMsg == null)
				errMsg = appendAccountFields();			
			if (errMsg == null)
				errMsg = appendOrderSide(orderMessage);
			if (errMsg == null)
				errMsg = appendQuantity();
			if (errMsg == null)
				errMsg = appendUserDataRefID();
			if (errMsg == null)
				errMsg = appendCurrencyPluginFields();
			if (errMsg == null)
				errMsg = appendOrderSource();
			
			if (errMsg == null) {
				addSymbolFields(symbolData, orderMessage, false);
			}
			
			return errMsg;
		}
		
		/**
		 * Same symbol fields as a single order, without option fields or spread leg messages.
		 */
		protected void addSymbolFields(SymbolData symbolData, OEMessage message, boolean isTargetMessage) {
			message.replaceField(new OEFieldString(
					19, symbolData
							.getRentazoSymbol()));
			message.replaceField(new OEFieldLong(
					350,
					symbolData.getDisplayPriceBase()));

			OEUtil.appendSymbology(symbolData, message);
			OEUtil.addCurrentPrice(message, symbolData);
			OEUtil.addCurrency(message, symbolData);
			OEUtil.addSecurityType(message, symbolData);
			OEUtil.addInstrumentType(message, symbolData);
			OEUtil.addFuturesMaturityDay(message, symbolData);
			
			message.replaceField(new OEFieldLong(
					1201, symbolData
					.getVolAve20()));			

			if (symbolData.getAttribute(116) != null) {
				double currPrice = ((PriceAD) symbolData.getAttribute(116))
						.getDoubleValue();
				message.addField(new OEFieldDouble(
						1202,symbolData.getTickIncrement(currPrice)));
			}			
			
			if (SymbolDataUtil.supportsContractSizeAndTickValue(symbolData)) {
				OEUtil.addContractSize(message, symbolData);
				OEUtil.addTickValue(message, symbolData);
			}
			
			OEUtil.addCMEMultiplier(message, symbolData);			
		}

		private String appendQuantity() {
			String error = null;
			int qty = orderRecord.getQuantity();
			if (qty < 1)
				error = INVALID_ORDER_QUANTITY + " [" + qty + "]";
			else {
				orderMessage.replaceField(new OEFieldLong(
						22, qty));
			}
			return error;
		}

		/**
		 * Works like the single-order version but needs a pairs strategy. A failed cast or any
		 * other exception during the lookup is reported as DESTINATION_ERROR. The chosen
		 * AlgoDestination and strategy are stored on the task, and the strategy also receives the
		 * parent's setup or unwind flag.
		 */
		private String appendDestinationFields(SymbolData symbolData) {
			String error = null;
			OEFieldDestination destField = null;
			boolean isCustomDest = false;
			String inDestName = orderRecord.getDestination();
			String strategyName = orderRecord.getBrokerStrategy();

			if ((inDestName == null) || (inDestName.length() == 0)
					|| OrderEntryStrings.NONE_STRING.equalsIgnoreCase(inDestName)) {
				StringOut
						.println("SDK Order Service - Missing destination in the NewPairsLegOrderRecord");
				destField = null;
				strategyName = null;
			} else {
				algoDest = AlgoStrategyUtil.getAlgoDestination(inDestName,
						symbolData,false);
				if (algoDest != null) {
					destField = algoDest.getDestinationField();
					try {
						if (algoDest.isCustomDestination()) {
							if (destField != null) {
								StringOut
										.println("SDK Order Service - "
												+ inDestName
												+ " is a custom destination backed by destination "
												+ destField.getDestination());
							} else {
								StringOut.println("SDK Order Service - "
										+ inDestName + " is a custom destination");
							}

							isCustomDest = true;
							String customStrategyName = algoDest.getCustomDestination().getStrategy();
							algoStrategy = (AlgoStrategyPairsXml) AlgoStrategyUtil.getAlgoStrategy(inDestName, customStrategyName);
							// A different strategy given with a custom destination is ignored
							if (strategyName != null && strategyName.length() > 0 && !strategyName.equalsIgnoreCase(customStrategyName)) {
							}
							strategyName = customStrategyName;						
							
						} else if ((strategyName != null) && (strategyName.length() > 0)
										&& !OrderEntryStrings.NONE_STRING.equalsIgnoreCase(strategyName)) {
							algoStrategy = (AlgoStrategyPairsXml) AlgoStrategyUtil
									.getAlgoStrategy(inDestName, strategyName);
						}
					} catch (Exception e) {
						return DESTINATION_ERROR;
					}
				}
			}

			destinationField = destField;
			if (destField == null) {
				error = DESTINATION_ERROR;
			} else {
				orderMessage.replaceField(new OEFieldString(
						42,
						destField.getDestination()));
				orderMessage.replaceField(new OEFieldString(
						885,
						destField.getDisplayString()));
				String userDest = "";
				if (isCustomDest)
					userDest = inDestName;
				else
					userDest = destField.getDisplayString();
				if (userDest != null) {
					orderMessage.replaceField(new OEFieldString(
							888,
							userDest));
				}
			}

			if ((error == null)
					&& (strategyName != null)
					&& (strategyName.length() > 0)
					&& !OrderEntryStrings.NONE_STRING.equalsIgnoreCase(strategyName)) {
				if (algoStrategy != null) {
					algoStrategy.setSetupUnwindParameterValue(parentRecord
							.isSetup());
					orderMessage
							.replaceField(new OEFieldString(
									106,
									algoStrategy.getName()));
					orderMessage
							.replaceField(new OEFieldString(
									1244,
									algoStrategy.getDisplayName()));
				} else
					error = MessageFormat.format(INVALID_BROKER_STRATEGY,
							strategyName, destField.getDestination());
			}

			if ((error == null) && (algoStrategy != null)
					&& !algoStrategy.isNoneStrategy()) {
				// The parameter data is fetched and its leg values cleared only on the first call,
				// so later calls add to the same object instead of wiping values set for an
				// earlier leg.
				if (pairsData == null)
				{
					pairsData = (AlgoParameterDataPairsXml) algoStrategy.getAlgoParameterData();
					// the same strategy is used for both legs, so leg parameter values are set per leg
					pairsData.clearLegParameterValues();
				}
				HashMap<String, Object> map = orderRecord.getAlgoParmsMap();
				for (String parmName : map.keySet()) {
					Object value = map.get(parmName);
					algoStrategy.setSDKParameterValue(parmName, value);
				}

				algoStrategy.prepareValuesForOrder(symbolData, false);

				algoStrategy.saveTo(orderMessage, symbolData,false, false);

				// For legs, the leg's own parameter map is chosen by legIndex and added to the leg
				// message as leg order values; the parent gets none.
				if (legIndex > -1) 
				{
					HashMap<String, Object> legMap = legIndex == 0 ? orderRecord.getLeg1AlgoParmsMap() : orderRecord.getLeg2AlgoParmsMap();
					pairsData.addSDKLegOrderValues(legIndex, legMap, orderMessage);
				}
					
			}
			
			// Whenever field 1307 holds a non-empty value, it is also copied into field 351; this
			// runs even when an error was found above.
			String parms = orderMessage.getStringValue(1307);
			if (parms != null && !parms.isEmpty())
				orderMessage.replaceField(new OEFieldString(351, parms));


			return error;
		}

		/**
		 * Like the single-order version without target handling. Only types 0 and 4 (market price)
		 * and 1 (limit) set a price; any other type writes the limit only when it is positive, and
		 * no stop price is ever written.
		 */
		private String appendOrderTypeAndPrice(SymbolData symbolData,
				OEFieldDestination destField, OEMessage message,
				boolean isTarget) {
			String error = null;
			OEField orderTypeField = null;
			OrderTypeEnum orderType = orderRecord.getOrderType();
			if (orderType != null) {
				if (destField != null) {
					int ccode = destField.verifyOrderType(orderType
							.getSystemID());
					if (ccode == 0)
						orderTypeField = new OEFieldOrderType(orderType
								.getSystemID());
					else
						error = MessageFormat.format(INVALID_ORDER_TYPE,
								orderType.getDisplayName(), destField
										.getDestination());
				} else
					orderTypeField = new OEFieldOrderType(orderType
							.getSystemID());
			} else
				error = MISSING_ORDER_TYPE;

			if (orderTypeField != null) {
				message.replaceField(orderTypeField);
				double mktPrice = getMarketPrice();
				double limitPrice = orderRecord.getLimitPrice();
				switch (orderType.getSystemID()) {
				case 0:
				case 4:
						message.replaceField(new OEFieldDouble(61, mktPrice));
					break;
				case 1:
					orderMessage
							.replaceField(new OEFieldDouble(
									61,
									limitPrice));
					break;
				default:
					if (limitPrice > 0.0) {
						orderMessage
								.replaceField(new OEFieldDouble(
										61,
										limitPrice));
					}
					break;
				}
			}
			return error;
		}

		private double getMarketPrice() {
			double mktPrice = 0.0;
			PriceAD attr = (PriceAD) symbolData
					.getAttribute(116);
			if (attr != null)
				mktPrice = attr.getDoubleValue();
			return mktPrice;
		}

		/**
		 * The record's expiry is not consulted; every pairs message gets the DAY term.
		 */
		private String appendExpires() {
			
				orderMessage.replaceField(new OEFieldTerm(OrderExpiresEnum.DAY.getSystemID()));
			
			return null;
		}

		private String appendAccountFields() {
			String error = OrderEntryServiceImpl.appendAccountFields(
					accountMessage, orderMessage);
			if (error != null)
				return error;

			OEFieldAccountType accountTypeField = new OEFieldAccountType(2);
			orderMessage.replaceField(accountTypeField);
			
			return null;
		}

		/**
		 * Same side rules as the single order's main message: system ID 99 becomes trade type 1
		 * with account type 4, and IDs 3 and 6 get account type 4 plus an optional short locate.
		 */
		private String appendOrderSide(OEMessage message) {
			OrderSideEnum orderSide = orderRecord.getSide();
			if (orderSide == null)
				return MISSING_ORDER_SIDE;
			int origTradeType = orderSide.getSystemID();
			int tradeType = origTradeType;
			if (origTradeType == 99) {
				message
						.replaceField(new OEFieldAccountType(4));
				tradeType = 1;
			} else if ((origTradeType == 3)
					|| (origTradeType == 6)) {
				message
						.replaceField(new OEFieldAccountType(4));

				String shortLocate = orderRecord.getShortLocate();
				if ((shortLocate != null) && (shortLocate.length() > 0)) {
					message
							.replaceField(new OEFieldString(
									384,
									shortLocate));
				}
			}
			message.replaceField(new OEFieldTradeType(tradeType));
			return null;
		}

		private String appendUserDataRefID() {
			String refID = orderRecord.getReferenceID();
			if (refID != null && refID.length() > 0) {
				orderMessage.replaceField(new OEFieldString(
						104, refID));
			}
			return null;
		}

		private String appendOrderSource() {
			String sdkVersionString = com.rentazo.util.Util.getVersionString();
			// The source tag adds ",pairs" so these orders can be told apart from single orders in
			// the order source field.
			String source = "java-sdk,pairs";
			OEUtil.appendOrderSource(orderMessage, source, sdkVersionString);
			
			return null;
		}		
		
		private String appendCurrencyPluginFields() {
			IDSource idSource = appendIDSource();
			appendSecurityID(idSource);
			return null;
		}

		/**
		 * @return default idSource or null.
		 */
		private IDSource appendIDSource() {
			IDSource defaultIdSource = null;
			if (destinationField == null)
				return null;

			if ((symbolData == null) || (symbolData.isOption())) {
				// appendIDSource is not applicable for Option orders
				return null;
			}
			
			OEDestinations destinations = OEServerConnection.getDestinations();
			if (destinations != null) {
				List<IDSource> idSources = destinations.getAllowedIDSources(destinationField);
				if ((idSources != null) && (idSources.size() > 0)) {
					defaultIdSource = idSources.get(0);
				} else if (destinationField.getDestination()
						.equalsIgnoreCase(AGModel.ALGO_GENETICS_DEST_NAME)) {
					defaultIdSource = IDSources.getIDSourceByID("8");
				}
			}

			if (defaultIdSource != null) {
				orderMessage.replaceField(new OEFieldString(
						440, defaultIdSource.getID()));
			}
			return defaultIdSource;
		}

		/**
		 * Adds the security ID field to the order message.
		 * 
		 * @param idSource
		 *            null means not setup for currency plugins.
		 */
		private void appendSecurityID(IDSource idSource) {
			String securityID = null;
			if (idSource != null) {
				if (symbolData != null) {
					if (allowBlankCurrency) {
						if (symbolData.getResolveErrorCode() != 0
								&& !symbolData.isRequestedThroughBloomberg()) {
							// Always use the security ID if there was an error
							securityID = symbolData.getSecurityID();
						} else {
							String sourceIDType = idSource.getTypeID();
							securityID = symbolData
									.getAlternateID(sourceIDType);

							if (symbolData.isOption())
								securityID = symbolData.getSecurityID();
						}
					} else {
						// Always use alternate id if is available
						String sourceIDType = idSource.getTypeID();
						securityID = symbolData.getAlternateID(sourceIDType);

						if (symbolData.isOption())
							securityID = symbolData.getSecurityID();
					}
				}
			}
			if (securityID != null) {
				orderMessage.replaceField(new OEFieldString(
						441, securityID));
			}
		}

		/**
		 * Both legs need symbology info, or an error is posted synchronously and nothing is
		 * subscribed. Subscriptions go through portfolio symbol-changed listeners, whose callbacks
		 * drive checkReadyForOrder.
		 */
		public void startSymbolSubscribe() 
		{
			try {
				SymbologyInfo symbolInfo1 = parentRecord.getLeg1().getSymbolInfo();
				SymbologyInfo symbolInfo2 = parentRecord.getLeg2().getSymbolInfo();
				if (symbolInfo1 == null || symbolInfo2 == null) {
					postErrorEvent(listener,
							1,
							parentRecord, 8L,
							-1004, MISSING_SYMBOL, false);
					dispose();
					return;
				}
				else {
					subscribeSymbol(1, symbolInfo1);
					subscribeSymbol(2, symbolInfo2);
				}
			} catch (Exception e) {
				e.printStackTrace();
				dispose();
			}
		}
		
		private void subscribeSymbol(int legNum, SymbologyInfo symbolInfo) {
			if (legNum == 1) {
				leg1SymbolListener = new LegSymbolChangeListener(legNum);
				UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbolInfo, leg1SymbolListener);
			}
			else {
				leg2SymbolListener = new LegSymbolChangeListener(legNum);
				UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbolInfo, leg2SymbolListener);				
			}
		}
		
		/**
		 * Removal is keyed by the symbol data a listener received, so a leg whose data never
		 * arrived keeps its listener registered.
		 */
		private void unsubscribe() {			
			if (leg1SymbolData != null && leg1SymbolListener != null) {
				UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(leg1SymbolData, leg1SymbolListener);
			}
			
			if (leg2SymbolData != null && leg2SymbolListener != null) {
				UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(leg2SymbolData, leg2SymbolListener);
			}			
		}
		
		/**
		 * Receives one leg's symbol updates. It stores the data under legsReadyLock, since both
		 * legs may update at the same time, and then checks whether the order can be queued.
		 */
		private class LegSymbolChangeListener implements NSymbolChangedListener, InternalSDKSnapshotSubscription {

			int legNum;
			
			public LegSymbolChangeListener(int legNum) {
				this.legNum = legNum;
			}

			@Override
			public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
				SymbolData legSymbolData = event.getSymbolData();
				synchronized (legsReadyLock) {
					if (legNum == 1) {
						// A null snapshot is stored as well, which keeps the order waiting.
						leg1SymbolData = legSymbolData;
					}
					else {
						leg2SymbolData = legSymbolData;
					}
				}
				
				checkReadyForOrder();
			}

			@Override
			public int getChangeTypeMask() {
				return 1;
			}
		}
	}
	
	/**
	 * Cancels a pairs order on the caller's thread. Both legs' cancel records must carry the
	 * message of the order to cancel. Field 845 on leg 1's order decides whether one cancel or two
	 * are sent, and each sent leg gets its own event.
	 */
	private class CancelPairsOrderTask implements Runnable {
		private OrderEventListener listener = null;
		private CancelPairsOrderRecord cancelRecord = null;
		private OEMessage cancelMessageLeg1 = null;
		private OEMessage cancelMessageLeg2 = null;
		private long initTime = OEServerConnection
				.getOEServerDateTimeBestGuess();
		private final AtomicBoolean disposed = new AtomicBoolean(false);
		private static final String missingRecordMsg = "Cancel order requires an OrderStatusUpdate or PendingOrderRecord with a valid OEMessage in order to correctly identify the order. (see setOrderToCancel, getLeg1OrderToCancel, and getLeg2OrderToCancel) ";
		
		public CancelPairsOrderTask(CancelPairsOrderRecord cancelRecord,
				OrderEventListener listener) {
			this.cancelRecord = cancelRecord;
			this.listener = listener;
		}

		private void dispose() {
			if (disposed.compareAndSet(false, true)) {
				cancelRecord = null;
				cancelMessageLeg1 = null;
				cancelMessageLeg2 = null;
				listener = null;
			}
		}

		@Override
		public void run() {
			try
			{
				doCancelNow();
			}
			catch (Error e)
			{
				e.printStackTrace();
			}

			dispose();
		}
		
		private void doCancelNow() {
			String error = createOEMessage();
			if (error != null) {
				postErrorEvent(listener,
						2,
						cancelRecord, 8L,
						-1004, error, false);
			} else if (cancelMessageLeg2 != null) {
				sendBothLegs();
			}
			else {
				sendOneLeg();
			}
		}	
		
		/**
		 * Each leg's message is stored on the pairs record before it is sent, and each send posts
		 * its own success or error event for that leg's record.
		 */
		private void sendBothLegs() {
			cancelRecord.setLeg1OEMessage(cancelMessageLeg1);
			sendLeg(cancelMessageLeg1, cancelRecord.getLeg1OrderToCancel());
			cancelRecord.setLeg2OEMessage(cancelMessageLeg2);
			sendLeg(cancelMessageLeg2, cancelRecord.getLeg2OrderToCancel());	
		}
		
		private void sendOneLeg() {
			cancelRecord.setLeg1OEMessage(cancelMessageLeg1);
			sendLeg(cancelMessageLeg1, cancelRecord.getLeg1OrderToCancel());	
		}		

		private void sendLeg(OEMessage cancelMessageLeg, CancelOrderRecord cancelOrderRecord) {
			cancelMessageLeg.replaceField(OESettingsData.getIDNum());
			cancelMessageLeg.replaceField(new OEFieldLong(
					51, OEServerConnection
							.getConnectionID()));
			cancelMessageLeg
					.replaceField(new OEFieldDateTime(
							434,
							initTime));
			long sentTime = OEServerConnection
					.getOEServerDateTimeBestGuess();
			cancelMessageLeg.replaceField(new OEFieldDateTime(
					435, sentTime));

			boolean sent = OEServerConnection.sendMessage(cancelMessageLeg,
					new AlwaysTrueOEMessageVerifier());
			if (sent) {
				postSuccessEvent(listener,
						2,
						cancelOrderRecord, 1L, false);
			} else {
				postErrorEvent(listener,
						2,
						cancelOrderRecord, 8L,
						-1001,
						ERROR_SENDING_CANCEL_ORDER, false);
			}
		}
		
		private boolean isPairsLegOrderSendTwoCancel(OrderMessage message) {
			String isSendTwo = message.getStringValue(845);
			// Reads field 845 from the message of the order being cancelled, which doOrderNow set
			// to "1" or "2" on both legs; a message without that field would make getStringValue
			// return null here.
			return isSendTwo.equalsIgnoreCase("2"); // "2" means cancel both legs, "1" only the targeted leg
		}
		
		private boolean isPairsLegOrderSendTwoCancel(CancelOrderRecord orderRecordLeg1) {
			return isPairsLegOrderSendTwoCancel((OrderMessage)orderRecordLeg1.getOrderToCancel().getOEMessage());
		}

		/**
		 * Copies the original leg's tracking ID into its cancel message so the status replies
		 * reach the listener OrderTrackingManager holds for that ID.
		 */
		private void addAdditionalItems(OEMessage legMessage, CancelOrderRecord orderRecordLeg) {
			OEMessage message = (OEMessage)orderRecordLeg.getOrderToCancel().getOEMessage();
			if (message == null)
				return;
			
			String value = message.getStringValue(1091);
			if (value != null) {
				legMessage.replaceField(new OEFieldString(1091, value));
			}			
		}

		/**
		 * A leg is valid only when its record, its order to cancel and that order's message are
		 * all present; every failure returns the same message text.
		 */
		private String validateCancelRecordLeg(CancelOrderRecord orderRecordLeg) 
		{
			if (orderRecordLeg == null || orderRecordLeg.getOrderToCancel() == null) 
			{
				return missingRecordMsg; 
			}
			else
			{
				OEMessage sourceMessageLeg = (OEMessage)orderRecordLeg.getOrderToCancel().getOEMessage();
				if (sourceMessageLeg == null) 					
					return missingRecordMsg;
				else
					return null;
			}
		}
		
		/**
		 * Both legs must validate, even when only leg 1 will be cancelled, and leg 1's error is
		 * reported first.
		 */
		private String createOEMessage() {
			String errMsg = null;
			cancelMessageLeg1 = null;
			cancelMessageLeg2 = null;
			
			if (cancelRecord == null) {
				return missingRecordMsg;
			} 
			else 
			{
				CancelOrderRecord orderRecordLeg1 = cancelRecord.getLeg1OrderToCancel();
				CancelOrderRecord orderRecordLeg2 = cancelRecord.getLeg2OrderToCancel();
				
				String errMsgLeg1 = validateCancelRecordLeg(orderRecordLeg1);
				String errMsgLeg2 = validateCancelRecordLeg(orderRecordLeg2);
				
				if (errMsgLeg1 != null) {
					return errMsgLeg1;
				}
				if (errMsgLeg2 != null) {
					return errMsgLeg2;
				}
				
				boolean sendTwoCancel = isPairsLegOrderSendTwoCancel(orderRecordLeg1);
				if (sendTwoCancel) {
					OEMessage sourceMessageLeg1 = (OEMessage)orderRecordLeg1.getOrderToCancel().getOEMessage();
					OEMessage sourceMessageLeg2 = (OEMessage)orderRecordLeg2.getOrderToCancel().getOEMessage();								
					cancelMessageLeg1 = OEMessageFactory.createCancelMessage(sourceMessageLeg1, null);
					cancelMessageLeg2 = OEMessageFactory.createCancelMessage(sourceMessageLeg2, null);
					addAdditionalItems(cancelMessageLeg1, orderRecordLeg1);
					addAdditionalItems(cancelMessageLeg2, orderRecordLeg2);
				}
				else {
					OEMessage sourceMessageLeg1 = (OEMessage)orderRecordLeg1.getOrderToCancel().getOEMessage();
					cancelMessageLeg1 = OEMessageFactory.createCancelMessage(sourceMessageLeg1, null);
					addAdditionalItems(cancelMessageLeg1, orderRecordLeg1);
				}
			}
			return errMsg;
		}
	}	
}
