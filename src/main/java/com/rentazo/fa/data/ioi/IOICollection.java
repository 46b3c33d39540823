package com.rentazo.fa.data.ioi;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NSymbolResolveListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.ioi.connection.IOIMessageHandler;
import com.rentazo.fa.data.ioi.connection.IOIMessageHandlerFactory;
import com.rentazo.fa.data.ioi.message.IOIField;
import com.rentazo.fa.data.ioi.message.IOIFieldCalendar;
import com.rentazo.fa.data.ioi.message.IOIFieldInteger;
import com.rentazo.fa.data.ioi.message.IOIFieldPreferredSymbol;
import com.rentazo.fa.data.ioi.message.IOIMessage;
import com.rentazo.fa.data.ioi.message.IOIMessageFactory;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.pending.OEPendingSymbolFilter;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.ioi.IOIActionListener;
import com.rentazo.fa.event.ioi.IOIEvent;
import com.rentazo.util.StringOut;
import com.rentazo.util.ThreadFactories;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IOICollection {

	private final static Logger log = LoggerFactory.getLogger("IOI.Collection");

	private final int REMOVE_IOI_DELAY = 300000;

	private static volatile IOICollection instance;

	private IOIMasterHandler masterHandler;

	private Collection<IOIMessage> pendingMessages = new CopyOnWriteArraySet<IOIMessage>();

	private IOIPendingSymbolHandler ioiPendingSymbolHandler;

	private ScheduledExecutorService removeIOIsService;

	private Map<IOISubCollectionSubscriber, IOISubCollection> subCollectionRegistry;
	
	private int lastBlobSize = 0;

	// this is (serverTime - clientTime)
	private long clientTimeOffset = 0;

	/**
	 * Boolean.getBoolean is true only when the system property equals "true", ignoring case.
	 */
	private static boolean doPreferredSymbolSAC = Boolean.getBoolean("doPreferredSymbol");

	public static synchronized IOICollection getInstance() {
		if (instance == null)
		{
			instance = new IOICollection();
			instance.init();
		}
		return instance;
	}

	private IOICollection() {
		masterHandler = new IOIMasterHandler();
		subCollectionRegistry = new ConcurrentHashMap<IOISubCollectionSubscriber, IOISubCollection>();
	}
	
	/**
	 * Allow clients like GUI engine to set this before the IOICollection is instantiated.
	 */
	public static	void setDoPreferredSymbolSAC(boolean doPreferredSymbol) {
		
		// Ignored unless the brand is SAC. The flag is read at each subscribe, so a change affects
		// later subscribes too.
		if ( CompanyBrand.isSAC() ) 	{
			doPreferredSymbolSAC = doPreferredSymbol;
		}
	}

	private void init() {
		ioiPendingSymbolHandler = new IOIPendingSymbolHandler();
		
		// Waits on its own thread so getInstance returns without waiting for a connection. The
		// loop waits on itg for as long as the factory keeps returning true. Whatever notifies itg
		// must hold its monitor.
		Thread initThread = new Thread() {
			@Override
			public void run() {
				setName("IOICollection Init Thread");
				Object itg = new Object();
				synchronized (itg) {
					while (IOIMessageHandlerFactory.addNotifyOnConnectionObject(itg)) {
						try {
							itg.wait();
						} catch(InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// If the connection is not up at this point, the master handler is not attached
				// here and only a log line is printed.
				initEventListeners();
			}
		};
		initThread.start();
		
		removeIOIsService = Executors.newSingleThreadScheduledExecutor(ThreadFactories.newFactory(getClass()
					.getSimpleName()
					+ " Remove expired/canceled IOIs"));
	}

	private boolean initEventListeners() {
		IOIMessageHandler connection = IOIMessageHandlerFactory.getHandler(UserData.getMasterUser()
				.isFeatureEnabled(Integer.valueOf(51)));
		if (connection != null && connection.isConnected()) {
			connection.addIOIListener(masterHandler);
			sendRefresh(connection);
			StringOut.println("Initialized main IOI collection to " + System.getProperty("IOIHandler"));
			return true;
		}
		StringOut.println("Could not connect to IOI server " + System.getProperty("IOIHandler"));
		return false;
	}

	/**
	 * The server-info request goes first. Its response sets clientTimeOffset, which
	 * calculateServerTime uses.
	 */
	private void sendRefresh(IOIMessageHandler connection) {
		IOIMessage msg = IOIMessageFactory.createServerInformationRequest();
		connection.sendMessage(msg);

		msg = IOIMessageFactory.createRefreshRequest();
		connection.sendMessage(msg);
	}

	/**
	 * Snapshot matching ignores the center. A null tSymInfo changes nothing and returns an empty
	 * list.
	 */
	public List<IOIMessage> setPending(boolean pending, TSymInfo tSymInfo) {
		List<IOIMessage> changedList = new ArrayList<IOIMessage>();
		if (tSymInfo != null) {
			List<IOIFilterableMessage> list = masterHandler.getIOIListSnapshot();
			for (IOIFilterableMessage message : list) {
				if (message != null && tSymInfo.equalsIgnoreCenter(message.getTSymInfo())) {
					message.getIOIMessage().setPending(pending);
					if (pending) {
						pendingMessages.add(message.getIOIMessage());
					} else {
						pendingMessages.remove(message.getIOIMessage());
					}
					changedList.add(message.getIOIMessage());
				}
			}
		}
		return changedList;
	}

	/**
	 * Returns the live copy-on-write set. Callers see later changes, and each iteration is a
	 * stable snapshot.
	 */
	public Collection<IOIMessage> getPending() {
		return pendingMessages;
	}

	private IOISubCollection registerSubscriber(IOISubCollectionSubscriber subscriber) {
		IOISubCollection subCollection = subCollectionRegistry.get(subscriber);
		if (subCollection == null) {
			subCollection = new IOISubCollection(this);
			subCollectionRegistry.put(subscriber, subCollection);
			// Let the subscriber know the collection is created.
			subscriber.subCollectionSubscribed(subCollection);
			// Refresh the collection with all the current items
			// in the complete collection.
			refreshSubCollection(subCollection);
		}
		return subCollection;
	}

	public IOISubCollection registerSubscriber(IOISubCollectionSubscriber subscriber, MMIOIFilter filter) {
		IOISubCollection subCollection = subCollectionRegistry.get(subscriber);
		if (subCollection == null) {
			subCollection = new IOISubCollection(this, filter);
			subCollectionRegistry.put(subscriber, subCollection);
			// Let the subscriber know the collection is created.
			subscriber.subCollectionSubscribed(subCollection);
			// Refresh the collection with all the current items
			// in the complete collection.
			refreshSubCollection(subCollection);
		} else {
			// A re-registration with a different filter kind leaves the old filter in place. With
			// an MMIOIFilter, the sub-collection is emptied and not refilled here.
			IOIFilter subFilter = subCollection.getFilter();
			if (subFilter instanceof MMIOIFilter) {
				MMIOIFilter mmFilter = (MMIOIFilter) subFilter;
				mmFilter.setSymbolFilter(filter.getSymbolFilter());
				mmFilter.setBrokerFilterList(filter.getBrokerFilter());
				mmFilter.setExchangeFilterList(filter.getExchangeFilter());

				subCollection.clearAll();
			}
		}
		return subCollection;
	}

	public void unregisterSubscriber(IOISubCollectionSubscriber subscriber) {
		// Remove the subcollection
		IOISubCollection subCollection = subCollectionRegistry.remove( subscriber );
		if (subCollection != null) {
			// Clear the subcollection
			subCollection.getMessages().clear();
			subCollection = null;
		}

		// If none left, remove the master collection list,
		// listeners, and the Connection handler
		if ( subCollectionRegistry.isEmpty() )
		{
			// The last subscriber to leave tears down the connection, the handlers and both
			// executors. It also clears instance, so the next getInstance builds a fresh
			// collection.
			IOIMessageHandler handler = IOIMessageHandlerFactory.getHandler(UserData.getMasterUser().isFeatureEnabled(
					Integer.valueOf(51)));
			if (handler != null) {
				handler.removeIOIListener(masterHandler);
			}
			IOIMessageHandlerFactory.closeHandler();
			
			pendingMessages.clear();
			ioiPendingSymbolHandler.clearAllPendingData();
			ioiPendingSymbolHandler.dispose();
			masterHandler.dispose();
			
			instance = null;
		}
	}

	public IOISubCollection getSubCollection(IOISubCollectionSubscriber subscriber) {
		IOISubCollection subCollection = subCollectionRegistry.get(subscriber);
		if (subCollection == null) {
			subCollection = registerSubscriber(subscriber);
		}
		return subCollection;
	}

	public void clearAll() {
		masterHandler.clearAll();
		pendingMessages.clear();
		List<IOISubCollection> subCollectionList = new ArrayList<IOISubCollection>( subCollectionRegistry.values() );
		for ( IOISubCollection subCollection : subCollectionList ) {
			subCollection.clearAll();
		}
	}

	public synchronized IOIMessageHandler refreshData() {
		masterHandler.clearAll();
		pendingMessages.clear();
		ioiPendingSymbolHandler.clearAllPendingData();
		IOIMessageHandler connection = IOIMessageHandlerFactory.getHandler(UserData.getMasterUser().isFeatureEnabled(
				Integer.valueOf(51)));
		if (connection != null && connection.isConnected()) {
			sendRefresh(connection);
		} else {
			debug("Refresh Failed: Could not connect to IOI server " + System.getProperty("IOIHost"));
		}
		return connection;
	}

	/**
	 * Sub-collection contents are cleared directly, with no removed events, before the refresh
	 * reloads them.
	 */
	private synchronized void connectionReset() {
		Set<IOISubCollectionSubscriber> subscriberList = subCollectionRegistry.keySet();
		for (IOISubCollectionSubscriber subscriber : subscriberList) {
			IOISubCollection subCollection = subCollectionRegistry.get(subscriber);
			subCollection.getMessages().clear();
		}

		refreshData();
	}

	/**
	 * An empty master list sends no sub-refresh start or complete at all.
	 */
	public void refreshSubCollection(IOISubCollection subCollection) {
		List<IOIFilterableMessage> list = masterHandler.getIOIListSnapshot();
		if (list != null && list.size() > 0) {
			subCollection.startingSubRefresh(null);
			for (IOIFilterableMessage message : list) {
				subCollection.messageAdded(message);
			}
			IOICollection.debug("SubCollection contains " + subCollection.getMessages().size());
			subCollection.subRefreshComplete(null);
		}
	}

	public int getBlobSize() {
		return lastBlobSize;
	}

	/**
	 * Adds the offset from the last server-info response. The offset is 0 until one arrives.
	 */
	public long calculateServerTime() {
		long clientTime = System.currentTimeMillis();
		return clientTime + clientTimeOffset;
	}

	public synchronized void addPendingListener(PendingIOIMessageListener pendingListener) {
		ioiPendingSymbolHandler.addPendingSymbolListener(pendingListener);
	}

	public synchronized void removePendingListener(PendingIOIMessageListener pendingListener) {
		ioiPendingSymbolHandler.removePendingSymbolListener(pendingListener);
	}

	public Collection<IOIResolvedSymbol> getPendingSymbols() {
		return ioiPendingSymbolHandler.getPendingSymbols();
	}

	public void updateAccountFilter() {
		ioiPendingSymbolHandler.getOEPendingSymbolFilter().setAccountFilter(
				OEPendingSymbolFilter.getDefaultAccounts());
	}

	public void updateUserNamesFilter() {
		ioiPendingSymbolHandler.getOEPendingSymbolFilter().setUserNameFilter(
				OEPendingSymbolFilter.getDefaultUserNames());
	}

	/**
	 * An empty list is treated like null.
	 */
	public void updateAccountFilter(List<OEMessageAccount> accounts) {
		if (accounts == null || accounts.size() == 0) {
			ioiPendingSymbolHandler.getOEPendingSymbolFilter().setAccountFilter(null);
		} else {
			ioiPendingSymbolHandler.getOEPendingSymbolFilter().setAccountFilter(accounts);
		}
	}

	private class IOIMasterHandler implements IOIActionListener {

		private int newCount = 0;
		private int cancelCount = 0;
		private int replaceCount = 0;

		private final Object dataLock = new Object();
		private final Map<Object, IOIFilterableMessage> messageMap = new HashMap<Object, IOIFilterableMessage>();
		private final Map<Object, IOIFilterableMessage> refNotFoundMap = new HashMap<Object, IOIFilterableMessage>();

		private final SymbolResolveManager symbolResolveManager = new SymbolResolveManager();
		private final NotificationManager notificationManager = new NotificationManager();
		
		private IOIServiceUpDownListener ioiServiceUpDownListener;
		private final AtomicBoolean disposed = new AtomicBoolean(false);
		
		private final AtomicBoolean inRefresh = new AtomicBoolean(false);

		IOIMasterHandler() {
			ioiServiceUpDownListener = new IOIServiceUpDownListener(this);
			EventRegistry.addListener( "ServerMessage", ioiServiceUpDownListener );
		}

		public void handleIOIEvent(IOIEvent event) {
			// Do nothing for now
		}

		public void handleIOIMessage(IOIMessage ioiMessage) {
			handleMessage(ioiMessage);
		}

		/**
		 * Delegates to the outer connectionReset, which empties every sub-collection and requests
		 * a full refresh.
		 */
		public void handleConnectionReset() {
			connectionReset();
		}

		/**
		 * This resolves to the inner clearAll. Only master data and queued notifications are
		 * dropped. Sub-collections and pending messages keep their contents, and no removed events
		 * are posted.
		 */
		public void handleConnectionLost() {
			clearAll();
		}
		
		/**
		 * Runs once. State is cleared before the notifier and removal scheduler shut down, so no
		 * queued task survives.
		 */
		public void dispose()
		{
			if( disposed.compareAndSet( false, true ) )
			{
				clearAllPrivate();
				notificationManager.dispose();
				symbolResolveManager.dispose();
				if ( ioiServiceUpDownListener != null )
				{
					EventRegistry.removeListener( "ServerMessage", ioiServiceUpDownListener.getTarget() );
					ioiServiceUpDownListener = null;
				}
				if( removeIOIsService != null )
					removeIOIsService.shutdown();
			}
		}
		
		public void clearAll()
		{
			if( !disposed.get() )
				clearAllPrivate();
		}
		
		private void clearAllPrivate()
		{
			notificationManager.clearAll();
			symbolResolveManager.clearAll();
			synchronized (dataLock) {
				messageMap.clear();
				refNotFoundMap.clear();
			}
			inRefresh.set( false );
			newCount = 0;
			cancelCount = 0;
			replaceCount = 0;
		}
		
		private synchronized void scheduleIOIRemoval(IOIMasterHandler masterHandler, IOIFilterableMessage message, long delay){
			RemoveIOIsTask removeIOIsTask = new RemoveIOIsTask(masterHandler, message);    
			removeIOIsService.schedule(removeIOIsTask, delay, TimeUnit.MILLISECONDS);
		}
		
		private synchronized void handleMessage(IOIMessage ioiMessage)
		{
			if(!disposed.get())
			{
				if(ioiMessage != null)
				{
					switch (ioiMessage.getMsgId())
					{
						case 535 :
							OEMessage oeMessage = ioiMessage.getOEMessage();
							if (oeMessage != null) {
								OEFieldLong serviceTypeField = oeMessage.getLong(179);
								if (serviceTypeField != null && serviceTypeField.getDataAsInt() == 1011) {
									OEFieldBoolean serviceAvailable = oeMessage.getBoolean(190);
									if (serviceAvailable != null) {
										StringOut.println("---IOI Service1---");
										if (!serviceAvailable.getBoolean()) {
											handleConnectionLost();
											StringOut.println("---IOI Service1--- Received Connection Lost---");
										} else {
											handleConnectionReset();
											StringOut.println("---IOI Service1--- Received Connection Reset---");
										}
									}
								}
							}
							break;

						case 1003 :
							debug("### IOI_FIELD_LIST_RESPONSE");
							handleListFields(ioiMessage);
							break;
	
						case 1000 :
						case 1014 :
							long currentTimeMillis = System.currentTimeMillis();
							// Removal is due REMOVE_IOI_DELAY (300000 ms, five minutes) after the
							// expire time, measured from now. For example, expiring 60000 ms from
							// now gives 60000 + 300000 = 360000 ms. If field 630 is absent,
							// getExpireTime returns 0, so the delay is 300000 minus the epoch
							// millis, which is far below zero.
							long delay = getExpireTime(ioiMessage) + REMOVE_IOI_DELAY - currentTimeMillis;
	
							IOIFilterableMessage message = new IOIFilterableMessage(ioiMessage);
							message.setReceivedTimestamp(currentTimeMillis);
							
							String prefix = "### IOI_MESSAGE - ";
							
							// A message that is already expired, or whose removal time has passed
							// (delay <= 0), is dropped here. It is never stored, counted, notified
							// or scheduled for removal.
							if(!ioiMessage.isExpired() && delay > 0){
								switch (message.getTransType()) {
									case 'N' :
										debug(getMessageSummary(prefix, message));
										newCount += 1;
										handleNewMessage(message);
										// New, replace and cancel messages each get their own
										// removal task, keyed by the incoming message's own key
										// and not its reference.
										scheduleIOIRemoval(masterHandler, message, delay);
										break;
									case 'R' :
										debug(getMessageSummary(prefix, message));
										replaceCount += 1;
										handleReplaceMessage(message);
										scheduleIOIRemoval(masterHandler, message, delay);
										break;
									case 'C' :
										debug(getMessageSummary(prefix, message));
										cancelCount += 1;
										handleCancelMessage(message);
										scheduleIOIRemoval(masterHandler, message, delay);
										break;
									default:
										debug(getMessageSummary(prefix, message));
										debug(ioiMessage.messageFieldsToString());
										break;
								}
							}
							break;
							
						case 1015 :
							boolean shouldRefresh = false;
							// A blob that arrives without a preceding 660 opens its own refresh
							// group. It then closes that group itself below. A blob inside a
							// 660/1018 refresh leaves the group to the 1018.
							if(!inRefresh.getAndSet(true)){
								notificationManager.postRefreshStart();
								shouldRefresh = true;
							}
							StringOut.println("### IOI_BLOB");
							handleBlob(ioiMessage);
							// Check if any messages were waiting for another
							// transaction before handling (happens if messages are out of sequence).
							checkNotFoundMessages();	
							if(shouldRefresh)
								notificationManager.postRefreshComplete();
							break;
	
						case 660 :
							handleRefreshStart();
							lastBlobSize = ((IOIFieldInteger) ioiMessage.getField(661))
									.getIntValue();
							StringOut.println("### IOI_BLOB_COUNT - " + lastBlobSize);
							break;
	
						case 1018 :
							StringOut.println("### IOI_REFRESH_COMPLETE");
							lastBlobSize = 0;
							inRefresh.set( false );
							debug("    NEW:" + newCount);
							debug("    CANCEL:" + cancelCount);
							debug("    REPLACE:" + replaceCount);
							handleRefreshComplete();
							break;
														
						case 1016 :
							debug("### IOI_SERVER_INFO");
							handleServerInfo(ioiMessage);
							break;
	
						case 2000:
							handleRouterError(ioiMessage);
							break;
	
						default:
							break;
					}
				}
			}
		}

		private void handleBlob(IOIMessage message){
			if(!disposed.get() && message != null)
			{
				List<IOIMessage> blobMessages = message.getMessages();
				lastBlobSize = blobMessages.size();
				debugMore("Blob size = " + lastBlobSize);
	
				// Notify the subcollections that a blob is starting.
				notificationManager.postStartingBlob();
	
				// Now add them to the list...
				for (IOIMessage blobMessage : blobMessages) {
					// This re-enters handleMessage on the same thread. The synchronized lock is
					// reentrant, so blob members are handled inline, in blob order.
					handleMessage( blobMessage );
				}
			}
		}
		
		private void handleNewMessage(IOIFilterableMessage message)	{
			newMessage(message);
			checkNotFoundMessages();
		}

		private void handleCancelMessage(IOIFilterableMessage message) {
			cancelMessage(message);
		}

		private void handleReplaceMessage(IOIFilterableMessage message) {
			replaceMessage(message);
			checkNotFoundMessages();
		}

		private void handleRefreshStart() {
			// Refresh start drops every stored message, parked reference and queued notification
			// before the blob arrives.
			clearAllPrivate();
			inRefresh.set( true );
			notificationManager.postRefreshStart();
		}

		private void handleRefreshComplete() {
			inRefresh.set( false );
			checkNotFoundMessages();
			notificationManager.postRefreshComplete();
		}

		private void handleListFields(IOIMessage ioiMessage) {
			debug(ioiMessage.toString());
		}

		private void handleServerInfo(IOIMessage ioiMessage) {
			IOIFieldCalendar field = (IOIFieldCalendar) ioiMessage.getField(646);
			if (field != null) {
				GregorianCalendar serverDate = field.getData();
				long serverTime = serverDate.getTimeInMillis();
				long clientTime = System.currentTimeMillis();

				// Positive when the server clock is ahead. For example, server 10:00:05 and client
				// 10:00:00 give +5000.
				clientTimeOffset = serverTime - clientTime;
			}
		}

		private void handleRouterError(IOIMessage ioiMessage) {
			OEMessage oeMessage = ioiMessage.getOEMessage();
			if (oeMessage != null) {
				OEFieldLong routerErrorType = 
					oeMessage.getLong(65435);
				if (routerErrorType != null) {
					int error = routerErrorType.getInteger();
					if(error == 1){
						StringOut.println("### IOI_ROUTER_ERROR");
						if(inRefresh.get()){
							// A router error of 1 during a refresh ends the group here. Without
							// this, subscribers would never get a refresh-complete for that
							// refresh.
							handleRefreshComplete();
						}
					}
				}
			}
		}

		/**
		 * A copy made under dataLock. Callers iterate it without the lock, in HashMap order.
		 */
		List<IOIFilterableMessage> getIOIListSnapshot() {
			List<IOIFilterableMessage> retList;
			synchronized (dataLock) {
				retList = new ArrayList<IOIFilterableMessage>(messageMap.size());
				retList.addAll(messageMap.values());
			}
			return retList;
		}
		
		/**
		 * Add a new message to the master collection if it doesn't already exist
		 * in the collection, or replace an entry with an older transaction time.
		 * @param newMessage   IOI message to add.
		 */
		private void newMessage(IOIFilterableMessage newMessage)
		{
			if(!disposed.get() && newMessage != null)
			{
				boolean status = false;
				String debugStr = null;
				IOIFilterableMessage origMessage = null;
				Object msgKey = newMessage.getKey();
				synchronized (dataLock)
				{
					origMessage = messageMap.get( msgKey );
					if (origMessage == null) {
						// An unknown key is stored as is.
						messageMap.put(msgKey, newMessage);
						status = true;
					} else if (isTimeNewer(newMessage, origMessage)) {
						messageMap.put(msgKey, newMessage);
						status = true;
					} else {
						debugStr = "IOI New - message is a duplicate of a current entry - discarding message";
						status =  false;
					}
				}
				if (debugStr != null) // debug output, if needed
				{
					StringOut.println(debugStr);
					debugMore("New Message: " + newMessage.getIOIMessage().messageFieldsToString());
					if (origMessage != null)
						debugMore("Current Message: " + origMessage.getIOIMessage().messageFieldsToString());
				}
				if (status) // if it was updated
				{
					// See if we need to try to resolve the symbol for this message
					symbolResolveManager.doResolveSymbol(newMessage);
					// notify subcollections
					notificationManager.postMessageAdded(newMessage);
				}
			}
		}
		
		/**
		 * Cancel a message that is referenced with the cancel message's
		 * "reference ID" value.
		 * @param cancelMessage   IOI cancel message.
		 */
		private void cancelMessage(IOIFilterableMessage cancelMessage) {
			cancelMessagePrivate(cancelMessage, false);
		}
		
		private void cancelMessageRetry(IOIFilterableMessage cancelMessage) {
			cancelMessagePrivate(cancelMessage, true);
		}
		
		private void cancelMessagePrivate(IOIFilterableMessage cancelMessage, boolean isRetry) {
			if(!disposed.get() && cancelMessage != null) {
				String refID = cancelMessage.getRefID();
				if (refID == null || refID.length() == 0)
				{
					if (!isRetry)
						StringOut.println("IOI Cancel - message is missing the reference ID");
					return;
				}
				boolean status = false;
				String debugStr = null;
				IOIFilterableMessage origMessage = null;
				Object msgKey = cancelMessage.getKey();
				Object refKey = cancelMessage.getRefKey();
				synchronized (dataLock)
				{
					origMessage = messageMap.get( refKey );
					if (origMessage != null)
					{
						// Cancel accepts an equal transaction time. The original stays in the map,
						// and is marked and reported as changed instead of removed.
						if (isTimeSameOrNewer(cancelMessage, origMessage))
						{
							status = true;
						}
						else
						{
							debugStr = "IOI Cancel - message has older transaction time than referenced entry";
							status = false;
						}
					}
					else
					{
						status = false;
						// If we couldn't find the refKey IOI message,
						// store the cancel message into a waiting list
						// for later processing.
						// But, first check if the cancel message is already in the
						// not-found list since there is no need to mark it again or store it.
						if (!refNotFoundMap.containsKey(msgKey))
						{
							refNotFoundMap.put(msgKey, cancelMessage);
							debugStr = "IOI Cancel - could not find IOI message with reference ID: " + refID +
								" (will check again later)";
						}
					}
				}
				// Retries log nothing, so each orphan is reported once on arrival and once more on
				// timeout.
				if (debugStr != null && !isRetry) // debug output, if needed
				{
					StringOut.println(debugStr);
					debugMore("Cancel Message: " + cancelMessage.getIOIMessage().messageFieldsToString());
					if (origMessage != null)
						debugMore("Referenced Message: " + origMessage.getIOIMessage().messageFieldsToString());
				}
				if (status && origMessage != null) // if it was updated
				{
					// and notify any of the subcollections
					origMessage.cancelMessage( cancelMessage );
					notificationManager.postMessageChanged(origMessage);
				}
			}
		}
		
		private void replaceMessage(IOIFilterableMessage replaceMessage)
		{
			if(!disposed.get() && replaceMessage != null){
				String refID = replaceMessage.getRefID();
				if (refID == null || refID.length() == 0)
				{
					StringOut.println("IOI Replace - message is missing the reference ID");
					return;
				}
				IOIFilterableMessage addedMessage = null;
				IOIFilterableMessage removedOrigMessage = null;
				IOIFilterableMessage removedPrevMessage = null;
				IOIFilterableMessage debugMessage = null;
				String debugStr = null;
				Object msgKey = replaceMessage.getKey();
				Object refKey = replaceMessage.getRefKey();
				synchronized (dataLock)
				{
					IOIFilterableMessage origMessage = messageMap.get( refKey );
					IOIFilterableMessage prevMessage = messageMap.get( msgKey );
					if (origMessage != null)
					{
						// An equal time against the referenced entry is enough to replace it. An
						// entry already under the replacement's own key must be strictly older.
						if (isTimeSameOrNewer(replaceMessage, origMessage))
						{
							// Remove the existing original message
							removedOrigMessage = origMessage;
							messageMap.remove(refKey);
							// The referenced entry is removed even if the replacement itself is
							// then rejected as older than an entry under its own key.
							if (prevMessage == null) // make sure no current message with same
							{
								addedMessage = replaceMessage;
								messageMap.put(msgKey, replaceMessage);
							}
							else if (prevMessage != replaceMessage)
							{
								// or if there was a current message with same transaction ID,
								// replace that transaction
								if (isTimeNewer(replaceMessage, prevMessage))
								{
									addedMessage = replaceMessage;
									removedPrevMessage = prevMessage;
									messageMap.put(msgKey, replaceMessage);
								}
								else
								{
									debugStr = "IOI Replace - message has older transaction time than current entry";
									debugMessage = prevMessage;
								}
							}
						}
						else
						{
							debugStr = "IOI Replace - message has older transaction time than referenced entry";
							debugMessage = origMessage;
						}
					}
					else if (prevMessage == null)
					{
						addedMessage = replaceMessage;	// add the replacement entry (in most cases)
						messageMap.put(msgKey, replaceMessage);
						// If we couldn't find the refKey IOI message,
						// store the replace message into a waiting list
						// for later processing.
						// But, first check if the replace message is already in the
						// not-found list since there is no need to mark it again or store it.
						if (!refNotFoundMap.containsKey(msgKey))
						{
							refNotFoundMap.put(msgKey, replaceMessage);
							debugStr = "IOI Replace - could not find IOI message with reference ID: " + refID +
								" (will check again later)";
						}
					}
					else if (prevMessage != replaceMessage)
					{
						
						if (isTimeNewer(replaceMessage, prevMessage))
						{
							// replace the existing message that has different transaction ID
							// and has an older transaction time
							addedMessage = replaceMessage;
							removedPrevMessage = prevMessage;
							messageMap.put(msgKey, replaceMessage);
						}
						else
						{
							debugStr = "IOI Replace - message has older transaction time than current entry";
							debugMessage = prevMessage;
						}
					}
				}
				if (debugStr != null)	// debug output, if needed
				{
					StringOut.println(debugStr);
					debugMore("Replace Message: " + replaceMessage.getIOIMessage().messageFieldsToString());
					if (debugMessage != null)
						debugMore("Other Message: " + debugMessage.getIOIMessage().messageFieldsToString());
				}
				// Removals are posted before the addition, so subscribers drop the old entry
				// before seeing its replacement.
				if (removedOrigMessage != null)
				{
					notificationManager.postMessageRemoved(removedOrigMessage);
				}
				if (removedPrevMessage != null)
				{
					notificationManager.postMessageRemoved(removedPrevMessage);
				}
				if (addedMessage != null)
				{
					// See if we need to try to resolve the symbol for this message
					symbolResolveManager.doResolveSymbol(addedMessage);
					// Finally notify listeners that we added a new item...
					notificationManager.postMessageAdded(addedMessage);
				}
			}
		}
		
		private void removeReplacedMessageRetry(IOIFilterableMessage replaceMessage)
		{
			IOIFilterableMessage removedMessage = null;
			Object msgKey = replaceMessage.getKey();
			Object refKey = replaceMessage.getRefKey();
			synchronized (dataLock)
			{
				// A retry removes the referenced entry with no transaction-time check.
				IOIFilterableMessage origMessage = messageMap.remove( refKey );
				if (origMessage != null)
				{
					removedMessage = origMessage;
				}
				else
				{
					// Not found yet, so it is parked again for the next check.
					refNotFoundMap.put(msgKey, replaceMessage); // replace it with another try
				}
			}
			if (removedMessage != null)
			{
				notificationManager.postMessageRemoved(removedMessage);
			}
		}
		
		/**
		 * Check the list of messages that have reference ID's that referenced
		 * another transaction ID that we didn't find in our master list.
		 * Since this is usually an out of order processing problem, it doesn't
		 * happen often and can be in the list for a short bit of time.
		 * After a time limit though, we give up and discard it.
		 */
		public void checkNotFoundMessages()
		{
			if (refNotFoundMap.size() == 0)
				return;
			final int CHECK_COUNT = 2; // how many cycles to check
			final int WAIT_TIME_LIMIT = 30000; // limit in milliseconds that we wait for a matching blob transaction
			// Each pass empties the parked map under the lock and retries outside it. Anything
			// re-parked in pass one is retried again in pass two.
			List<IOIFilterableMessage> notFoundList = null;
			// Check for orphaned messages - do this twice since
			// they may come in out of order
			for (int pass = 0; pass < CHECK_COUNT; pass++)
			{
				if (notFoundList != null)
					notFoundList.clear();
				synchronized (dataLock)	// clear the not found list (and save copy for checking) with a quick lock
				{
					if (refNotFoundMap.size() > 0)
					{
						if (notFoundList == null)
							notFoundList = new ArrayList<IOIFilterableMessage>(refNotFoundMap.values());
						else
							notFoundList.addAll(refNotFoundMap.values());
						refNotFoundMap.clear();
					}
				}
				if (notFoundList == null || notFoundList.size() == 0)
					break;
				// Check the messages in the not found map - if they were waiting
				// longer than the time limit, then trash them since the reference
				// message should be found by now.
				// All the cancel messages go into the retry list - and replace messages
				// if needed.
				long timeNow = System.currentTimeMillis();
				for (IOIFilterableMessage message : notFoundList)
				{
					char transType = message.getTransType();
					// Wait certain time period before trashing a referencing message.
					long startTime = message.getReceivedTimestamp();
					// A parked message times out 30000 ms after receipt and is then discarded with
					// only a log line. A receipt time of 0 never times out.
					if (startTime != 0 && timeNow - startTime > WAIT_TIME_LIMIT)
					{
						if (transType == 'R') // if replace message, remove old message
						{
							StringOut.println("IOI Replace timed out - could not find referenced message to remove");
							StringOut.println(message.getIOIMessage().messageFieldsToString());
						}
						else if (transType == 'C')
						{
							StringOut.println("IOI Cancel timed out - could not find referenced message - discarding cancel message");
							StringOut.println(message.getIOIMessage().messageFieldsToString());
						}
					}
					else	// else, stick it into the notFoundMap again
					{
						if (transType == 'R') // if replace message, see if its OK to remove old message
						{
							removeReplacedMessageRetry(message);
						}
						else if (transType == 'C')
						{
							cancelMessageRetry(message);
						}
					}
				}
			}
		}
		
		/**
		 * Strictly newer. Used for new messages and for a replacement against an entry under its
		 * own key.
		 */
		private boolean isTimeNewer(IOIFilterableMessage message, IOIFilterableMessage other)
		{
			return message.getLastUpdateLongTransTime() > other.getLastUpdateLongTransTime();
		}
		/**
		 * Equal counts. Used for a cancel or a replacement against the entry it references.
		 */
		private boolean isTimeSameOrNewer(IOIFilterableMessage message, IOIFilterableMessage other)
		{
			return message.getLastUpdateLongTransTime() >= other.getLastUpdateLongTransTime();
		}
		
		/**
		 * The same service up/down handling as message 535, but reached through the ServerMessage
		 * event registry with message id 8.
		 */
		class IOIServiceUpDownListener extends EREventListener
		{
			public IOIServiceUpDownListener( Object target )
			{
				super( target );
			}
			@Override
			public void doEvent(EventObject event)
			{
				if ( event instanceof ServerMessageEvent )
				{
					doEvent( (ServerMessageEvent)event );
				}
			}
			public void doEvent(ServerMessageEvent event)
			{
				if(event.getMessageID() == 8) 
				{
					if ( event.getAffectedResource() instanceof OEMessage )
					{
						OEMessage message = (OEMessage)event.getAffectedResource();
						if (message.getID() == 535)
						{
							OEFieldLong serviceTypeField = message.getLong(179);
							if ( serviceTypeField != null && serviceTypeField.getDataAsInt() == 1011 )
							{
								OEFieldBoolean serviceAvailable = message.getBoolean(190);
								if ( serviceAvailable != null )
								{
									StringOut.println("---IOI Service2---");
									if ( !serviceAvailable.getBoolean() )
									{
										handleConnectionLost();
										StringOut.println("---IOI Service2--- Received Connection Lost---");
										return;
									}
									handleConnectionReset();
									StringOut.println("---IOI Service2--- Received Connection Reset---");
								}
							}
						}
					}
				}
			}
		}
		

		public Map<Object, IOIFilterableMessage> getMessageMap() {
			return messageMap;
		}

		public NotificationManager getNotificationManager() {
			return notificationManager;
		}
	}

	private class NotificationManager {
		// Using a synchronized queue for tasks is somewhat redundant given that
		// the executor implementation will be a single thread.
		private final LinkedBlockingQueue eventTaskQueue = new LinkedBlockingQueue();
		/**
		 * One thread with an unbounded queue, so notifications reach subscribers one at a time, in
		 * the order posted, off the IOI message thread.
		 */
		private final ExecutorService eventTaskExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS,
				eventTaskQueue, ThreadFactories.newFactory(IOICollection.this.getClass().getSimpleName() + "PostEvent"));

		private AtomicBoolean disposed = new AtomicBoolean(false);
		private AtomicLong groupTotalWaitTime = new AtomicLong(0L);
		private AtomicBoolean inGroupNotification = new AtomicBoolean(false);

		public void dispose() {
			if (disposed.compareAndSet(false, true)) {
				groupTotalWaitTime.set(0L);
				inGroupNotification.set(false);
				eventTaskQueue.clear();
				eventTaskExecutor.shutdown();
			}
		}

		public void clearAll() {
			if (!disposed.get()) {
				groupTotalWaitTime.set(0L);
				inGroupNotification.set(false);
				// Queued tasks that have not started are discarded. A task already running still
				// completes.
				eventTaskQueue.clear();
			}
		}

		public void postMessageAdded(IOIFilterableMessage message) {
			if (message != null) {
				IOIEventTask task = new IOIEventTask();
				task.messageAdded(message);
				postNotificationTask(task);
			}
		}

		public void postMessageRemoved(IOIFilterableMessage message) {
			if (message != null) {
				IOIEventTask task = new IOIEventTask();
				task.messageRemoved(message);
				postNotificationTask(task);
			}
		}

		public void postMessageChanged(IOIFilterableMessage message) {
			if (message != null) {
				IOIEventTask task = new IOIEventTask();
				task.messageChanged(message);
				postNotificationTask(task);
			}
		}

		public void postRefreshStart() {
			// use start refresh as time to reset wait times
			groupTotalWaitTime.set(0L);
			// This posts no task. The flags change at once on the caller's thread, even while
			// earlier tasks are still queued.
			inGroupNotification.set(true);
		}

		public void postRefreshComplete() {
			IOIEventTask task = new IOIEventTask();
			task.refreshComplete();
			postNotificationTask(task);
		}

		public void postStartingBlob() {
			IOIEventTask task = new IOIEventTask();
			task.startingBlob();
			postNotificationTask(task);
		}

		/**
		 * After dispose, posts are ignored here before the executor ever sees them.
		 */
		private void postNotificationTask(IOIEventTask task) {
			if (disposed.get()) {
				return;
			}
			try {
				// The executor may reject the task, e.g. once it has been shut down
				eventTaskExecutor.execute(task);
			} catch (RejectedExecutionException ex) {
				StringOut.println("Error! - IOI Notification task exception");
				StringOut.printException(ex);
			}
		}

		private class IOIEventTask implements Runnable {

			private IOIFilterableMessage message = null;
			private int eventType = 0;

			public void messageAdded(IOIFilterableMessage message) {
				setEventMessage(1, message);
			}

			public void messageRemoved(IOIFilterableMessage message) {
				setEventMessage(2, message);
			}

			public void messageChanged(IOIFilterableMessage message) {
				setEventMessage(3, message);
			}

			public void refreshComplete() {
				setEventMessage(6, null);
			}

			public void startingBlob() {
				setEventMessage(7, null);
			}

			private void setEventMessage(int eventType, IOIFilterableMessage message) {
				this.eventType = eventType;
				this.message = message;
			}

			/**
			 * For a message-added event, the message is ready once it has a TSymInfo
			 * or its symbol subscribe failed with error 4352. Other events are always ready.
			 */
			private boolean checkReady() {
				if (eventType == 1) {
					if (message.getTSymInfo() != null) {
						return true;
					}
					if (message.getIOIMessage().getSubscribeError() == 4352) {
						return true;
					}
					return false;
				}
				return true;
			}

			@Override
			public void run() {
				String messageString = toString();

				// Check if symbol is resolved
				debugMore(messageString + " : running notification task");
				long startTime = System.currentTimeMillis();
				long elapsedTime = 0;
				// An added event waits up to 2000 ms for its symbol to resolve. This blocks the
				// single notifier thread, so every later event queues behind it.
				long maxWaitTime = 2000L;

				// Refresh-complete is delivered only if its group is still open. After clearAll,
				// dispose, or an earlier refresh-complete has closed the group, a later one is
				// dropped silently. For example, a router-error completion followed by 1018 gives
				// one delivery. When it is dropped, the pending-symbol refresh in
				// notifyRefreshComplete does not run.
				if (eventType == 6) {
					// This is end of group notification
					if (!inGroupNotification.compareAndSet(true, false)) {
						// no longer in group notification, wait limit already hit
						groupTotalWaitTime.set(0L);
						return;
					}
					groupTotalWaitTime.set(0L);
				}

				// if we've already waited too long, this will be zero
				if (inGroupNotification.get() && groupTotalWaitTime.get() > 10000L) {
					// Inside a refresh group, waits are capped at a running total above 10000 ms.
					// Each wait ends just over 2000 ms, so after about five unresolved adds the
					// total passes 10000 and later events stop waiting.
					maxWaitTime = 0L;
				}

				boolean printNotResolved = true;
				boolean ready = checkReady();
				while (!ready && elapsedTime < maxWaitTime) {

					if (printNotResolved) {
						debugMore(messageString + " : symbol is not resolved, waiting");
						printNotResolved = false;
					}

					// sleep a little and then check again.
					try {
						// Polls every 20 ms. An interrupt is swallowed, and the loop keeps running
						// until ready or the deadline.
						Thread.sleep(20L);
					} catch(InterruptedException e) {
					}
					ready = checkReady();
					elapsedTime = System.currentTimeMillis() - startTime;
				}

				// Only the time actually waited counts toward the group total. A task that was
				// ready at once adds nothing.
				if (inGroupNotification.get() && elapsedTime > 0L) {
					groupTotalWaitTime.addAndGet(elapsedTime);
				}

				if (!ready) {
					debugMore(messageString + " : symbol is still not resolved - not waiting");
				}

				// Now notify for this event.
				doNotify(this, messageString);
			}

			@Override
			public String toString() {
				return getEventMessagePrefix(eventType, message);
			}
		}// END IOIEventTask

		/**
		 * Handle the notification of an event now
		 */
		private void doNotify(IOIEventTask event, String messageString) {
			if (disposed.get()) {
				return;
			}
			if (event == null) {
				return;
			}
			if (messageString == null) {
				messageString = getEventMessagePrefix(event.eventType, event.message);
			}
			if (event.eventType == 1) {
				debugMore(messageString + " : notify message added");
				notifyMessageAdded(event.message);
			} else if (event.eventType == 2) {
				debugMore(messageString + " : notify message removed");
				notifyMessageRemoved(event.message);
			} else if (event.eventType == 3) {
				debugMore(messageString + " : notify message changed");
				notifyMessageChanged(event.message);
			} else if (event.eventType == 6) {
				debugMore(messageString + " : notify refresh complete");
				notifyRefreshComplete(IOIMessageFactory.createRefreshComplete());
			} else if (event.eventType == 7) {
				debugMore(messageString + " : notify starting blob");
				notifyStartingBlob(null);
			}
		}

		private void notifyMessageAdded(IOIFilterableMessage message) {
			// The registry values are copied first, so the loop is unaffected by subscribers
			// registering or leaving during a callback.
			List<IOISubCollection> subCollectionList = new ArrayList<IOISubCollection>( subCollectionRegistry.values() );
			for (IOISubCollection subCollection : subCollectionList) {
				subCollection.messageAdded(message);
			}
		}

		private void notifyMessageRemoved(IOIFilterableMessage message) {
			List<IOISubCollection> subCollectionList = new ArrayList<IOISubCollection>( subCollectionRegistry.values() );
			for (IOISubCollection subCollection : subCollectionList) {
				subCollection.messageRemoved(message);
			}
		}

		private void notifyMessageChanged(IOIFilterableMessage message) {
			List<IOISubCollection> subCollectionList = new ArrayList<IOISubCollection>( subCollectionRegistry.values() );
			for (IOISubCollection subCollection : subCollectionList) {
				subCollection.messageChanged(message);
			}
		}

		private void notifyRefreshComplete(IOIMessage message) {
			List<IOISubCollection> subCollectionList = new ArrayList<IOISubCollection>( subCollectionRegistry.values() );
			for (IOISubCollection subCollection : subCollectionList) {
				subCollection.refreshComplete(message);
			}
			// Runs only for a delivered refresh-complete, after every sub-collection has been
			// told.
			ioiPendingSymbolHandler.refreshPendingData();
		}

		private void notifyStartingBlob(IOIMessage message) {
			List<IOISubCollection> subCollectionList = new ArrayList<IOISubCollection>( subCollectionRegistry.values() );
			for (IOISubCollection subCollection : subCollectionList) {
				subCollection.startingBlob(message);
			}
		}
	}

	private class SymbolResolveManager implements NSymbolResolveListener, NSymbolChangedListener {

		private final Object symbolLock = new Object();

		private final Map<String, SubscribeResults> subscribeResultsMap = new HashMap<String, SubscribeResults>();
		private final Map<String, Object> waitingMessageMap = new HashMap<String, Object>();

		private AtomicBoolean disposed = new AtomicBoolean(false);

		private void clearAll() {
			synchronized (symbolLock) {
				subscribeResultsMap.clear();
				waitingMessageMap.clear();
			}
		}

		private void dispose() {
			if (disposed.compareAndSet(false, true)) {
				clearAll();
			}
		}

		/**
		 * Check if the message has a symbol that needs to be resolved and
		 * start the process to check and subscribe if needed.
		 * @param inMessage   IOIFilterableMessage to potentially resolve symbol for.
		 */
		private void doResolveSymbol(IOIFilterableMessage inMessage) {
			if (disposed.get()) {
				return;
			}
			if (inMessage == null) {
				return;
			}

			if (inMessage.getTSymInfo() != null) {
				// Position message with SymInfo already set
				return;
			}

			IOIMessage inIoiMessage = inMessage.getIOIMessage();
			// Under the SAC brand, a message carrying any of fields 65455, 65440 or 65444 is not
			// resolved. Its TSymInfo is built from field 65440 alone. If only 65455 or 65444 is
			// present, the message gets no TSymInfo, and its added event waits its full limit.
			if (!shouldResolveIOIMessage(inIoiMessage)) {
				
				// Build the TSymInfo from the message's symbol field instead
				IOIField ioiTSymInfo = inIoiMessage.getField(65440);
				if (ioiTSymInfo != null) {
					TSymInfo tsymInfo = new TSymInfo();

					tsymInfo.setMatchingString(ioiTSymInfo.toString());

					SymbologyInfo si = tsymInfo.getCompleteSymbologyInfo();
					tsymInfo.setSymbol(si.getSymbologySymbolString());
					// The exchange code must parse as an int, or Integer.parseInt throws
					// NumberFormatException.
					tsymInfo.setExchange(Integer.parseInt(si.getExchangeCode()));
					inMessage.setTSymInfo(tsymInfo);
				}

				return;
			}

			// Get the symbologyInfo from the message
			SymbologyInfo symbologyInfo = inMessage.getSubscribeSymbologyInfo();
			String subscribedSymbol = symbologyInfo.getSubscribedString();
			boolean needsSubscribe = false;
			SubscribeResults subscribedResults = null;
			// Only the first message for a symbol starts a subscribe. Later ones wait for
			// doSymbolComplete, or take the cached result straight away.
			synchronized (symbolLock) {
				// See if we already have a resulting tSymInfo or symbol data from a previous subscribe
				//
				subscribedResults = subscribeResultsMap.get(subscribedSymbol);
				if (subscribedResults != null) 
				{
					// Do not need to subscribe since we already have result
					needsSubscribe = false;
				} else 
				{
					// If we didn't find the symbol, see if it is already submitted
					// and waiting. If not, then mark it as waiting and we'll 
					// try to subscribe below.
					Object messageObject = waitingMessageMap.get(subscribedSymbol);
					// The value holds a single message until a second one arrives. Then it becomes
					// a list. Readers must handle both shapes.
					if (messageObject == null) {
						needsSubscribe = true;
						waitingMessageMap.put(subscribedSymbol, inMessage);
					} else {
						// Don't subscribe since we already submitted it and are waiting
						needsSubscribe = false;
						// But we do need to mark the messages so that when a
						// symbol resolved completes, all the messages can be
						// updated...
						if (messageObject instanceof IOIFilterableMessage) {
							// If the stored object in the map is a single IOIMessage
							//
							if (inMessage != messageObject) // and its not the same one, then...
							{
								// then switch it over to a list of messages
								List<IOIFilterableMessage> messageList = new ArrayList<IOIFilterableMessage>();
								// The same message object is never added twice, because the
								// identity check skips the switch to a list.
								waitingMessageMap.put(subscribedSymbol, messageList);
								messageList.add((IOIFilterableMessage) messageObject); // original message
								messageList.add(inMessage); // new one to add
							}
						} else {
							List<IOIFilterableMessage> messageList = (ArrayList) messageObject;
							messageList.add(inMessage); // add the new message to the list	
						}
					}
				}
			}

			// Both paths end in doSymbolComplete. The symbol-changed path is used only when the
			// SAC brand and doPreferredSymbolSAC are both set.
			if (needsSubscribe) 
			{
				// Submit the subscribe request
				if( CompanyBrand.isSAC() && doPreferredSymbolSAC )
					UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, this );
				else 
					UserData.getMasterUser().getPortfolio().resolveSymbol(symbologyInfo, this);
			} 
			
			else // Otherwise, just use the subscribed data that was found previously
			{
				if( subscribedResults != null )
					setSubscribeResults(inMessage, subscribedResults);
				// Otherwise a resolve was already submitted and
				// doSymbolComplete will take care of it.
			}
		}

		private boolean shouldResolveIOIMessage(IOIMessage message) {
			boolean shouldResolve = true;

			// For sac, we don't try to resolve the CIM message
			if (CompanyBrand.isSAC()) {

				// If any of these symbol fields exist, we will not try to resolve.
				if (message.getField(65455) != null
						|| message.getField(65440) != null
						|| message.getField(65444) != null) {
					shouldResolve = false;
				}
			}

			return shouldResolve;
		}

		private void setSubscribeResults(IOIFilterableMessage message, SubscribeResults subscribedResults) {
			if (disposed.get()) {
				return;
			}
			if ((message != null) && (subscribedResults != null)) {
				subscribedResults.setLastAccessed(System.currentTimeMillis());

				// Set any subscribe error onto the IOI message
				message.getIOIMessage().setSubscribeError(subscribedResults.getError());
				// The preferred-symbol field comes from the resolved SymbolData if there is any.
				// Otherwise it comes from the message's own symbol and preferred-symbol pair, when
				// both are non-empty.
				SymbolData sd = subscribedResults.getSymbolData();
				if (sd != null) {
					IOIFieldPreferredSymbol fieldPreferredSymbol = new IOIFieldPreferredSymbol(sd);
					message.getIOIMessage().addField(fieldPreferredSymbol);
				} else {	// Original symbol attached to IOI message
					String symbol = message.getSymbol();
					String prefSymbol = message.getPreferredSymbol();
					if (symbol != null && symbol.length() > 0 && prefSymbol != null && prefSymbol.length() > 0) {
						IOIFieldPreferredSymbol fieldPreferredSymbol = new IOIFieldPreferredSymbol(symbol, prefSymbol);
						message.getIOIMessage().addField(fieldPreferredSymbol);
					}
				}
				// Set the tSymInfo to the message
				message.setTSymInfo(subscribedResults.getTSymInfo());
				//mark the message if is a pending symbol
				ioiPendingSymbolHandler.markIfPending(message);
			}
			// Runs even when nothing was applied, so eviction is driven by resolve traffic.
			checkInactiveSubscribeResults();
		}

		/**
		 * Store the results of a symbol resolve and apply them to any messages
		 * waiting for this symbol.
		 * 
		 * @param error   result of the symbol resolve
		 * @param symbologyInfo   the symbology that was resolved
		 * @param tSymInfo   the resolved <code>TSymInfo</code>, may be null
		 * @param symbolData   <code>SymbolData</code> object holding the resolved symbol information, may be null
		 */
		private void doSymbolComplete(int error, SymbologyInfo symbologyInfo, TSymInfo tSymInfo, SymbolData symbolData) {
			if (disposed.get()) {
				return;
			}
			// Get the subscribed symbol name
			String subscribedSymbol = symbologyInfo.getSubscribedString();

			SubscribeResults results = new SubscribeResults(error, tSymInfo, symbolData);

			debugMore("Resolve Complete: " + subscribedSymbol);
			Object messageObject = null;
			synchronized (symbolLock) {
				// Save the new results for future lookups and get any waiting
				// messages for this symbol - get list and remove immediately.
				subscribeResultsMap.put(subscribedSymbol, results);
				// The result is cached even when error is nonzero. Later messages for the same
				// symbol reuse it without subscribing, until it is evicted as inactive.
				messageObject = waitingMessageMap.remove(subscribedSymbol);
			}

			if (messageObject != null) {
				if (messageObject instanceof IOIFilterableMessage) {
					setSubscribeResults((IOIFilterableMessage) messageObject, results);
				} else {
					List<IOIFilterableMessage> messageList = (List<IOIFilterableMessage>) messageObject;
					for (IOIFilterableMessage message : messageList) {
						setSubscribeResults(message, results);
					}
				}
			}
		}

		/**
		 * Implementation for the NSymbolChangedListener callback when the symbol changes
		 */
		public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
			SymbolData sd = event.getSymbolData();
			// The listener is removed as soon as SymbolData arrives, whatever the event type. Only
			// type 1 completes the resolve, matching getChangeTypeMask.
			if (sd != null) {
				UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);

				if (event.getType() == 1) {
					doSymbolComplete(event.getError(), symbologyInfo, sd.getTSymInfo(), sd);
				}
			}
		}

		/**
		 * Implementation for <code>NSymbolChangedListener</code> that registers what notifications we want to receive.
		 * 
		 * @return <code>int</code> type of notifications we want to receive.
		 */
		public int getChangeTypeMask() {
			return 1;
		}

		/**
		 * Method called to return the results of a connect symbol resolve
		 * 
		 * @param error   result of the symbol resolve
		 * @param symbologyInfo   the symbology that was resolved
		 * @param tSymInfo   the resolved <code>TSymInfo</code>
		 */
		public void symbolResolved(int error, SymbologyInfo symbologyInfo, TSymInfo tSymInfo) {
			doSymbolComplete(error, symbologyInfo, tSymInfo, null);
		}

		private long lastCheckedMillis = 0L;

		/** Check if we can remove any inactive subscribe results that haven't been accessed recently */
		private void checkInactiveSubscribeResults() {
			final long INACTIVE_CHECK_TIME_LIMIT = 10000; // minimum amount of time between checks
			final long INACTIVE_CHECK_MIN_COUNT = 500; // minimum number of active subscribe results to start checking
			final long INACTIVE_CHECK_LIMIT = 60000; // limit in milliseconds since last access

			long now = System.currentTimeMillis();

			// Check only if it has been some time since the last check
			if (now - lastCheckedMillis > INACTIVE_CHECK_TIME_LIMIT) {
				// At most one check every 10000 ms, and only once the cache holds more than 500
				// results.
				lastCheckedMillis = now; // set last check time

				// Check only if there is a minimum number of active entries
				debug("Check for Inactive IOI Subscribe Results - count " + subscribeResultsMap.size());
				if (subscribeResultsMap.size() > INACTIVE_CHECK_MIN_COUNT) {

					List<String> removeKeys = new ArrayList<String>(200);

					// get a copy of any keys to remove
					synchronized (symbolLock) {
						for (String key : subscribeResultsMap.keySet()) {
							SubscribeResults subscribeResult = subscribeResultsMap.get(key);
							long lastAccessed = subscribeResult.getLastAccessed();
							// Evicts results not applied for over 60000 ms. Results never applied
							// to a message (last access 0) are kept.
							if (lastAccessed != 0 && now - lastAccessed > INACTIVE_CHECK_LIMIT) {
								removeKeys.add(key);
							}
						}
						// remove any keys from the map
						if (removeKeys.size() > 0) {
							for (String key : removeKeys) {
								subscribeResultsMap.remove(key);
								debugMore("Removing Inactive IOI Subscribe Results for " + key);
							}
						}
					}
				}
			}
		}

		private class SubscribeResults {

			private final int error;
			private final TSymInfo tSymInfo;
			private final SymbolData symbolData;
			private AtomicLong lastAccessed = new AtomicLong(0L);

			public SubscribeResults(int error, TSymInfo tSymInfo, SymbolData symbolData) {
				this.error = error;
				this.tSymInfo = tSymInfo;
				this.symbolData = symbolData;
			}

			public int getError() {
				return error;
			}

			/**
			 * Falls back to the SymbolData's TSymInfo when none was passed, as on the
			 * symbol-changed path.
			 */
			public TSymInfo getTSymInfo() {
				if (tSymInfo == null && symbolData != null) {
					return symbolData.getTSymInfo();
				}
				return tSymInfo;
			}

			public SymbolData getSymbolData() {
				return symbolData;
			}

			public long getLastAccessed() {
				return lastAccessed.get();
			}

			public void setLastAccessed(long lastAccessed) {
				this.lastAccessed.set(lastAccessed);
			}
		}

	}// END SymbolResolveManager

	private static String getEventMessagePrefix(int eventType, IOIFilterableMessage message) {
		String prefix = "";

		switch (eventType) {
			case 1:
			case 2:
			case 3:
			case 5:
				prefix = getMessageSummary("     ", message);
				break;
			case 4:
				prefix = "     Clear All";
				break;
			case 6:
				prefix = "     Refresh Complete";
				break;
			case 7:
				prefix = "     Starting Blob";
				break;
			case 8:
				prefix = "     Starting Sub-Refresh";
				break;
			case 9:
				prefix = "     Sub-Refresh Complete";
				break;
		}

		return prefix;
	}

	private static String getMessageSummary(String prefix, IOIFilterableMessage message) {
		if (message == null)
			return "";

		StringBuilder builder = new StringBuilder(40);

		builder.append(prefix);

		char transType = message.getTransType();
		if (transType == 'N')
			builder.append("NEW");
		else if (transType == 'R')
			builder.append("REPLACE");
		else if (transType == 'C')
			builder.append("CANCEL");
		else if (transType != 0)
			builder.append(transType).append(" (?)");

		builder.append(" [").append(message.getSymbol()).append(" Id:").append(message.getID());
		String refID = message.getRefID();
		if (refID != null && refID.length() > 0) {
			builder.append(", RefId:").append(refID);
		}
		builder.append(", Broker:").append(message.getBroker());
		builder.append("]");

		return builder.toString();
	}
	
	private static void debug(final String text) {
		log.info(text);
	}

	private static void debugMore(final String text) {
		log.debug(  text);
	}
	
	/**
	 * Returns 0 when field 630 is absent.
	 */
	protected long getExpireTime(IOIMessage message){
		long time = 0;
		IOIFieldCalendar field = (IOIFieldCalendar) message
		.getField(630);
		if ( field != null ) {
			time = field.getData().getTimeInMillis();
		}
		return time;
	}
	
	private class RemoveIOIsTask implements Runnable {

		private IOIMasterHandler masterHandler;
		private IOIFilterableMessage ioiMessage;

		public RemoveIOIsTask(IOIMasterHandler masterHandler, IOIFilterableMessage ioiMessage){
			super();
			this.masterHandler = masterHandler;
			this.ioiMessage = ioiMessage;
		}

		/**
		 * Removal goes by key alone. Whatever entry sits under this message's key when the task
		 * fires is taken out, and a removed event is posted even when the key holds nothing.
		 */
		public synchronized void run() {
			Object msgKey = ioiMessage.getKey();
			synchronized (masterHandler.dataLock) {
				masterHandler.getMessageMap().remove( msgKey );
			}
			masterHandler.getNotificationManager().postMessageRemoved( ioiMessage );
		}
	}
}
