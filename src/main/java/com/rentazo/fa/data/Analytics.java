package com.rentazo.fa.data;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.event.oe.AnalyticsMessageReceivedEvent;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * class provides automated messaging for analytics listeners
 *
 */
@Deprecated
public class Analytics
{
	public static final String ANALYTICS_SERVICE_FIELD_TIMEOUT = "Request for field definitions timed out.";
	public static final String EXCEED_ACCOUNT_SUBSCRIPTIONS = "Exceeded maximum number of account subscriptions for analytics.";
	/**
	 * Also the watchdog's sleep, in seconds.
	 */
	public static final int TIMEOUT_INTERVAL = 65; // timeout time in seconds for the field definitions request
	public static final int UPDATE_INTERVAL = 5; // default value for update interval requested for subscriptions
	private static final String FIELDS_DONE = "fieldsDone";
	private static Logger log = LoggerFactory.getLogger(Analytics.class);
	/**
	 * Message dumps are logged under the listener class name, and only when the isSlf4j property
	 * is true.
	 */
	private static Logger msgLog = LoggerFactory.getLogger(AnalyticsEventListener.class);
	private static boolean useSlf4j = Boolean.getBoolean("isSlf4j");

	// storage for all subscribers, accounts to which subscriber listeners are attached, and caching of analytics info
	private static List<AnalyticsSubscriber> subscribers = new CopyOnWriteArrayList<AnalyticsSubscriber>();
	/**
	 * Subscriber count per account. A subscribe request is sent only when an account has no count
	 * yet, and an unsubscribe request only when its last subscriber is dropped. The same listener
	 * subscribed twice counts twice.
	 */
	private static Map<Integer, Integer> subscriptions = new ConcurrentHashMap<Integer, Integer>();
	private static Map<Integer, AccountData> accounts = new ConcurrentHashMap<Integer, AccountData>();
	private static Map<String, AnalyticsField> fieldValues = new ConcurrentHashMap<String, AnalyticsField>();

	// storage for known field definitions
	private static Map<Integer, AnalyticsField> fieldDefinitions;
	/**
	 * Field ids in the order their definitions arrived.
	 */
	private static List<Integer> fieldIds = new ArrayList<Integer>();
	private static final Object fieldsCompleteSync = new Object();
	private static Boolean isFieldsComplete = false; // sychronized on field complete sync
	private static boolean isFieldsRequestSent = false;
	private static List<AnalyticsListener> fieldListeners;

	// watchdog thread to handle time outs from server while fetching field def's
	private static AnalyticsTimeoutWatchdogThread timeoutWatchdog;

	/*
	 * Stats
	 */
	private static long sendCount;
	private static long receiveCount;
	private static long lastReceived;

	/**
	 * The holder class is initialized on first access to getEventListener. JVM class
	 * initialization runs this once, builds the instance and registers the listener for received
	 * analytics messages.
	 */
	private static final class LazyInitializationHolder
	{
		private static Analytics instance = new Analytics();
		private static AnalyticsEventListener eventListener = new AnalyticsEventListener(instance, log);
		static { EventRegistry.addListener("AnalyticsMessageReceivedEvent", eventListener); }
	}

	static boolean isDisabled = isDisabledByProperty(); // init config parameter (AnalyticsDisabled property)

	private static int maxNumSubscriptionAccounts = Integer.MAX_VALUE;

	/**
	 * protected constructor
	 *
	 */
	protected Analytics()
	{
		if(isDisabledByProperty())
		{
			isDisabled = true;
		}
	}

	private static boolean isDisabledByProperty()
	{
		String property =System.getProperty("AnalyticsDisabled");
		// Any value other than "false", in any case, disables analytics; e.g. "False" keeps it on
		// and "yes" turns it off.
		return property !=null && !property.toUpperCase().equals("FALSE");
	}
	
	/**
	 * unsubscribes the listener from the account data
	 * @param account
	 * @param listener
	 */
	public static synchronized void unsubscribe(OEMessageAccount account, AnalyticsListener listener)
	{
		if (isDisabled)
		{
			return;
		}
			
		if (account == null || listener == null)
			return;
		
		// get the account numbers
		Iterator<OEField> iterator = account.findFieldsIterator(60);
		if (iterator == null)
			return;
		
		// search for subscribers, removal in a list in order to avoid
		// concurrent modification of the subscribers list
		ArrayList<AnalyticsSubscriber> list = new ArrayList<AnalyticsSubscriber>();
		while (iterator.hasNext())
		{
			OEField oeField = iterator.next();
			if (oeField != null && oeField instanceof OEFieldLong)
			{
				int accountNumber = ((OEFieldLong)oeField).getInteger();
				for (AnalyticsSubscriber s : subscribers)
				{
					// equals matching collects every duplicate entry for this listener and
					// account, and each one is unsubscribed.
					if (s.accountNumber == accountNumber && listener.equals(s.listener))
					{
						list.add(s);
					}
				}
			}
			else
				return;
		}
		
		for (AnalyticsSubscriber s : list)
		{
			_unsubscribe(s);
		}
	}
	
	/**
	 * unsubscribes the listener from all data 
	 * @param listener
	 */
	public static synchronized void unsubscribeAll(AnalyticsListener listener)
	{
		if (isDisabled)
		{
			return;
		}
			
		if (listener == null)
			return;
		
		ArrayList<AnalyticsSubscriber> list = new ArrayList<AnalyticsSubscriber>();
		for (AnalyticsSubscriber s : subscribers)
		{
			if (listener.equals(s.listener))
			{
				list.add(s);
			}
		}
		
		for (AnalyticsSubscriber s : list)
		{
			_unsubscribe(s);
		}
	}

	/**
	 * subscribes the listener to the account data.  Requests are sent
	 * to the server for any new accounts, previously subscribed accounts
	 * return the cached account data as it was the last update
	 * @param account
	 * @param listener
	 */
	public static synchronized void subscribe(OEMessageAccount account, AnalyticsListener listener)
	{
		subscribe(account, listener, UPDATE_INTERVAL);
	}
	
	/**
	 * subscribes the listener to the account data.  Requests are sent
	 * to the server for any new accounts, previously subscribed accounts
	 * return the cached account data as it was the last update
	 * @param account
	 * @param listener
	 * @param updateInterval
	 */
	public static synchronized void subscribe(OEMessageAccount account, AnalyticsListener listener, int updateInterval)
	{
		if (isDisabled)
		{
			return;
		}
			
		if (account == null || listener == null)
			return;
		
		Vector<OEField> accountVector = account.findFieldsVector(60);
		if (accountVector != null)
		{
			int numberOfAccounts = accountVector.size();
			// The whole request is rejected and nothing is subscribed. With the default limit of
			// Integer.MAX_VALUE this never triggers, and a limit of 0 rejects any account carrying
			// at least one such field.
			if(numberOfAccounts > Analytics.getMaxNumSubscriptionAccounts())
			{
				ServerMessageEvent event = new ServerMessageEvent(Analytics.class, 8, 1013, 20, EXCEED_ACCOUNT_SUBSCRIPTIONS);
				EventRegistry.postEvent("ServerMessage", event);
				return;
			}
		}	
		
		// get the account numbers
		Iterator<OEField> iterator = account.findFieldsIterator(60);
		if (iterator == null)
			return;
		
		// add the subscribers, then check for subscriptions
		while (iterator.hasNext())
		{
			OEField oeField = iterator.next();
			if (oeField instanceof OEFieldLong)
			{
				try
				{
					Integer key = ((OEFieldLong)oeField).getInteger();
					AnalyticsSubscriber analyticsSubscriber = new AnalyticsSubscriber(key, listener); 
					log.debug("adding subscriber: " + analyticsSubscriber);
					// The subscriber is added before the request is sent or cached data is
					// replayed, so an update processed for this account after this point also
					// reaches it.
					subscribers.add(analyticsSubscriber);

					Integer oldCount = subscriptions.get(key);
					int newCount = 0;
					if (oldCount == null)
					{
						// Only the first subscriber of an account triggers a server request. Later
						// ones get the cached AccountData, if any, and a listener exception is
						// logged without stopping the count increment.
						sendSubscribeRequest(key, updateInterval);
					}
					else
					{
						// this is a subscribe for an account that already has other subscribers
						// just populate this subscriber's data with existing data
						newCount = oldCount.intValue();
						AccountData ad = accounts.get(key);
						if (ad != null)
						{
							try
							{
								listener.analyticsDataReceived(ad);
							}
							catch (RuntimeException e)
							{
								log.error("Exception returing account data to listener", e);
							}
						}
					}
					
					// increment subscription count
					newCount++;
					log.debug("Subscription count for account: " + key + "= " + newCount);
					// For example, the first subscriber stores 1 and a second stores 2.
					subscriptions.put(key, Integer.valueOf(newCount));
				}
				catch (Exception e)
				{
					log.error("Error getting account number from: " + account, e);
				}
			}
		}
	}
	
	/**
	 * Works just like subscribe above except it first issues an unsubscribe for
	 * the old account data
	 * @param oldAccount
	 * @param newAccount
	 * @param listener
	 */
	public static OEMessageAccount switchSubscription(OEMessageAccount oldAccount, OEMessageAccount newAccount, AnalyticsListener listener)
	{		
		// if old account and new account are the same, just return
		try
		{
			// Exceptions here, including a null newAccount, are logged and the switch continues.
			if (oldAccount != null && oldAccount.getAccountNumber() == newAccount.getAccountNumber())
			{
				log.debug("Switching to same account, no action taken");
				return newAccount;
			}
		}
		catch (Exception e)
		{
			log.error("unable to determine account number", e);
			// just eat exceptions here, try to recover from error in new subscription
		}
		
		// unsubscribe old, subscribe new
		if (oldAccount != null)
		{
			log.debug("Unsubscribing to acct: " + oldAccount.getDisplayName());
			// Unsubscribe runs before subscribe because it removes every entry matching this
			// listener and account. If the two accounts overlap, doing it the other way round
			// would also remove the entries just added.
			unsubscribe(oldAccount, listener);
		}
		
		if (newAccount != null)
		{
			log.debug("Subscribing to acct: " + newAccount.getDisplayName());
			subscribe(newAccount, listener);
		}
		return newAccount;
	}

	/**
	 * gets the entire set of field definitions available from the
	 * server.  The listener will register the order of the field definitions
	 * for display.  If the field definitions have already been received, the
	 * listener will have them available immediately
	 * @param listener to register for field definitions
	 */
	public static void getFieldDefinitions(AnalyticsListener listener)
	{
		if (isDisabled)
		{
			return;
		}
		
		synchronized (fieldsCompleteSync)
		{
			if (isFieldsComplete)
			{
				try
				{
					listener.analyticsFieldDefinitionsReceived(fieldDefinitions);
				}
				catch (RuntimeException e)
				{
					log.error("Exception returning field definitions to listener", e);
				}
			}
			else
			{
				if (fieldListeners == null)
					fieldListeners = new ArrayList<AnalyticsListener>();
				fieldListeners.add(listener);
	
				// Never reset, so at most one field definition request is sent per JVM. Later
				// callers only queue or read the result.
				if (!isFieldsRequestSent)
				{
					isFieldsRequestSent = true;
					sendFieldRequest();
				}
			}
		}		
	}
	
	public Map<Integer, AnalyticsField> getFieldDefinitions() 
	{
		if (isFieldsComplete) 
			return fieldDefinitions;
		return null;
	}

	private static final String[] sortBoundaryTitles = {"A - C", "D - G", "H - K", "L - R", "S", "T - Z"};
	/**
	 * Ordered only by display name, so two definitions with the same display name keep a single
	 * entry.
	 */
	private static final TreeSet<AnalyticsField> sortedFields = new TreeSet<AnalyticsField>(
			new Comparator<AnalyticsField>()
			{
				public int compare(AnalyticsField f1, AnalyticsField f2)
				{
					return f1.getDisplayName().compareTo(f2.getDisplayName());
				}
			});
			
	
	public static String[] getSortBoundaries()
	{
		return sortBoundaryTitles;
	}
	
	public static synchronized List<AnalyticsField> getSortFields(int i) 
	{
		if (!isFieldsComplete) 
			return null;
		
		// Seven bounds for six titles: bucket i holds names with boundaries[i] <= name <
		// boundaries[i+1]. For example, "Delta" falls in bucket 1 ("D - G"). Ordering is
		// case-sensitive String order, and i outside 0..5 throws ArrayIndexOutOfBoundsException.
		String[] boundaries = {"A", "D", "H", "L", "S", "T", "["};

		// Filled once, on the first call after the definitions are complete.
		if (sortedFields.size() == 0) 
			sortedFields.addAll(fieldDefinitions.values());

		ArrayList<AnalyticsField> list = new ArrayList<AnalyticsField>();
		for (AnalyticsField f : sortedFields) 
		{
			int lo = f.getDisplayName().compareTo(boundaries[i]);
			int hi = f.getDisplayName().compareTo(boundaries[i+1]);
			if (lo >= 0 && hi < 0)
				list.add(f);
		}
		return list;
	}

	/**
	 * gets the field definition at the specified index based on the order in which the
	 * fields were received.  See option getFieldDefinitions that uses a listener
	 * @param index
	 * @return field definition
	 */
	public static AnalyticsField getFieldDefinitionAt(int index)
	{
		if (!isFieldsComplete) 
			return null;
		
		// An index out of range throws IndexOutOfBoundsException. Order is the arrival order of
		// definition messages.
		Integer fieldId = fieldIds.get(index);
		if (fieldId == null)
		{
			log.debug("Field not found at index: " + index);
		}
		return fieldDefinitions.get(fieldId);
	}

	/**
	 * retrieve field definition from map
	 * 
	 * @param fieldId numeric field id as text
	 * @return fieldDefinition
	 */
	public static AnalyticsField getFieldDefinitionForId(String fieldId) 
	{
		AnalyticsField result = null;
		
		if (isFieldsComplete && fieldId != null)
		{
			try
			{
				// Surrounding blanks are ignored, e.g. " 42 " looks up 42. Non-numeric text yields
				// null.
				result = fieldDefinitions.get(Integer.valueOf(fieldId.trim()));
			}
			catch (NumberFormatException e)
			{
				// not a numeric id, no definition
			}
		}
		
		return result;
	}

	/**
	 * Retrieve the value of the specified field for the specified order id
	 * @param orderID
	 * @param fieldID
	 * @return field value, or null if none is cached
	 */
	public static AnalyticsField getFieldValue(String orderID, int fieldID) 
	{
		if (fieldValues == null) 
		{
			return null;
		} else 
		{
			// The key is field id, colon, order id; e.g. field 7 and order "A1" give "7:A1".
			AnalyticsField field = fieldValues.get(fieldID + ":" + orderID);
			return field;
		}
	}

	/**
	 * Retrieve values for specified account
	 * @param accountNumber
	 * @return account data object for the specified account number
	 */
	public static AccountData getAccountData(int accountNumber)
	{
		AccountData ad = accounts.get(accountNumber);
		return ad;
	}

	
	public static String getStats()
	{
		StringBuffer htmlBuf = new StringBuffer("<html><body>");
		htmlBuf.append("Field Definitions: " + (fieldDefinitions == null ? " " : Integer.valueOf(fieldDefinitions.size())) + "<br/><br/>");
		htmlBuf.append(subscribers.size() + " total subscribers for " + subscriptions.size() + " accounts<br/><br/>");
		
		htmlBuf.append("Active Subscriptions:<br/>");
		for (Integer key : subscriptions.keySet())
		{
			Integer count = subscriptions.get(key);
			htmlBuf.append("&nbsp &nbsp &nbsp &nbsp &nbsp Acct: " + key + ", subscribers: " + count + "<br/>");
		}
		htmlBuf.append("<br/>");
		htmlBuf.append("Messages Sent: " + sendCount + "<br/>");
		htmlBuf.append("Messages Received: " + receiveCount + "<br/>");
		// Before any message arrives, lastReceived is 0 and the epoch time is shown.
		htmlBuf.append("Last Messages Received: " + DateFormat.getTimeInstance().format(new Date(lastReceived)) + "<br/>");
		htmlBuf.append("<br/>");
		htmlBuf.append("</body></html>");
		return htmlBuf.toString();
	}

	/**
	 * class stores per order data
	 *
	 */
	public static class OrderData
	{
		private String orderId;

		public OrderData(String orderId)
		{
			this.orderId = orderId;
		}

		public String getOrderId()
		{
			return orderId;
		}

		/**
		 * return data for specified field
		 * @param fieldId
		 * @return field value for this order
		 */
		public AnalyticsField getFieldForId(Integer fieldId)
		{
			AnalyticsField f = Analytics.getFieldValue(orderId, fieldId);  
			return f;
		}
		
		/**
		 * The index is into the global field order, not into this order's values.
		 */
		public AnalyticsField getOrderDataAt(int i)
		{
			if (!Analytics.isFieldsComplete || i < 0 || i >= Analytics.fieldIds.size())
				return null;
			
			Integer fieldId = Analytics.fieldIds.get(i);			
			if (fieldId == null)
			{
				log.debug("Field not found at index: " + i);
				return null;
			}
			return getFieldForId(fieldId);
		}
	}

	/**
	 * class stores per account data
	 *
	 */
	public static class AccountData 
	{
		private int accountNumber;
		private Map<String, OrderData> orderData;
		private List<String> orderIds = new ArrayList<String>();

		public AccountData(int accountNumber)
		{
			this.accountNumber = accountNumber;
			this.orderData = new HashMap<String, OrderData>();
		}

		public int getAccountNumber()
		{
			return accountNumber;
		}

		/**
		 * Returns the live values view of the map, not a copy.
		 */
		public Collection<OrderData> getOrderDataCollection()
		{
			Collection<OrderData> datum = null;
			if (orderData != null)
				datum = orderData.values();
			return datum;
		}

		/**
		 * Looking up an unknown order id creates and registers it, so a lookup grows the account's
		 * order list.
		 */
		public OrderData getOrderDataForId(String orderId)
		{
			OrderData od = this.orderData.get(orderId);
			if (od != null)
				return od;

			// if order data for the given order id wasn't found, make
			// one and add it
			od = new OrderData(orderId);
			orderData.put(orderId, od);
			orderIds.add(orderId);			
			return od;
		}
		
		public OrderData getOrderDataAt(int i)
		{
			if (i < 0 || i >= orderIds.size())
				return null;
			String orderId = orderIds.get(i);
			if (orderId == null)
			{
				log.debug("Order id not found at index: " + i);
				return null;
			}
			return getOrderDataForId(orderId);
		}
	
		public int getOrderCount()
		{
			return orderIds.size();
		}
	}

	private static class AnalyticsSubscriber
	{
		int accountNumber;
		AnalyticsListener listener;

		public AnalyticsSubscriber(int accountNumber, AnalyticsListener listener)
		{
			this.accountNumber = accountNumber;
			this.listener = listener;
		}

		public String toString()
		{
			return "Analytics subscriber, acct: " + accountNumber + ", listener: " + listener.getClass().getName() + ":" + listener.hashCode();
		}
	}

	/**
	 * Callers hold the Analytics class lock. A count above 1 is only decremented, e.g. 3 becomes 2
	 * and nothing is sent. A count of 1 or no count removes the account, sends one unsubscribe
	 * request and purges the account's cached values.
	 */
	private static void _unsubscribe(AnalyticsSubscriber s)
	{			
		log.debug("Dropping subscriber: " + s);
		subscribers.remove(s);

		Integer key = Integer.valueOf(s.accountNumber);
		Integer count = subscriptions.get(key);

		// send unsubscribe for account only if there are no more subscribers for the account 
		if (count != null && count.intValue() > 1)
		{
			Integer integer = count;
			count = count.intValue() - 1;
			log.debug("Decrementing subscriber count to: " + count);
			subscriptions.put(key, count.intValue());
		} else 
		{
			subscriptions.remove(key);
			sendUnsubscribeRequest(key);

			// Shares the lock with processFieldDataMessage, so a purge and an insert of cached
			// values do not interleave.
			synchronized (fieldValues) 
			{
				log.debug("Field count before removing old cache data =" + fieldValues.size());

				// clean up cache
				AccountData ad = accounts.get(key);
				if (ad != null) 
				{
					ArrayList<String> removalList = new ArrayList<String>();
					for (AnalyticsField field : fieldValues.values()) {
						if (ad.orderIds.contains(field.getOrderId())) {
							removalList.add(field.getKey());
						}
					}

					ad.orderData.clear();
					ad.orderIds.clear();

					accounts.remove(key);
					for (String fieldKey : removalList) {
						fieldValues.remove(fieldKey);
					}
					log.debug("Field count after=" + fieldValues.size());
				}
			}
		}
	}
	
	private static void sendFieldRequest()
	{
		// Touching the holder registers the event listener before the request goes out, so the
		// reply has a receiver. The send methods below do the same.
		getEventListener();
		
		// start up watchdog timer thread
		timeoutWatchdog = new AnalyticsTimeoutWatchdogThread(log);
		new Thread(timeoutWatchdog).start();

		OEMessage message = OEMessageFactory.createOEMessage(533);
		message.setType(40960);
		if (useSlf4j)
		{
			msgLog.debug("Sending analytics field definitions request:\r\n" + message.toString(2));
		}
		OEServerConnection.sendMessage(message, 1013);
		sendCount++;
	}
	
	private static void sendSubscribeRequest(int accountNumber, int interval)
	{
		getEventListener();
		
		OEMessage message = OEMessageFactory.createOEMessage(533);
		message.setType(40961);
		message.addField(new OEFieldLong(60, accountNumber));
		message.addField(new OEFieldLong(41010,interval));
		if (useSlf4j)
		{
			msgLog.debug("Sending analytics subscription request:\r\n" + message.toString(2));
		}
		OEServerConnection.sendMessage(message, 1013);
		sendCount++;
	}

	private static void sendUnsubscribeRequest(int accountNumber)
	{
		getEventListener();
		
		OEMessage message = OEMessageFactory.createOEMessage(533);
		message.setType(40962);
		message.addField(new OEFieldLong(60, accountNumber));
		if (useSlf4j)
		{
			msgLog.debug("Sending analytics unsubscription request:\r\n" + message.toString(2));
		}
		OEServerConnection.sendMessage(message, 1013);
		sendCount++;
	}

	private static AnalyticsEventListener getEventListener()
	{
		return LazyInitializationHolder.eventListener;
	}

	/**
	 * inner class used to process the incoming analytics messages
	 */
	private static class AnalyticsEventListener extends EREventListener
	{
		private static Logger log;
		
		// data messages received before the field definitions, replayed once they are complete
		private static ArrayList<OEMessage> messageList = new ArrayList<OEMessage>();

		public AnalyticsEventListener(Object target, Logger log) 
		{
			super(target);
			this.log = log;
		}

		@Override
		public void doEvent(EventObject event)
		{
			// Registered only for AnalyticsMessageReceivedEvent, so the cast matches.
			AnalyticsMessageReceivedEvent recEvent = (AnalyticsMessageReceivedEvent)event;
			receiveCount++;
			lastReceived = System.currentTimeMillis();
			OEMessage msg = recEvent.getMessage();

			// field definitions
			if (msg.getID() == 40966)
			{
				if (fieldDefinitions == null) 
				{
					fieldDefinitions = new ConcurrentHashMap<Integer, AnalyticsField>();
				}
				try
				{
					int id = msg.findField(41001).getDataAsInt();
					String displayName = msg.findField(40994).getDataAsString();
					int transType = msg.findField(40995).getDataAsInt();
					
					AnalyticsField fieldDef = AnalyticsField.createFieldDef(id, displayName, transType);
					fieldDefinitions.put(fieldDef.getId(), fieldDef);
					fieldIds.add(Integer.valueOf(fieldDef.getId()));
				}
				catch (RuntimeException e)
				{
					log.error("Unable to parse analytics field message, most likely due to missing fields", e);
				}
			}

			// done with definitions, ready to fullfill subscription requests
			else if (msg.getID() == 40963)
			{
				if (useSlf4j)
				{
					msgLog.debug("Done message received: " + msg.toString(2));
				}

				OEField f = msg.findField(508);
				if (!isFieldsComplete && f.getDataAsString().equals(FIELDS_DONE))
				{
					log.debug("Field definitions complete, publishing list.");
					// process any buffered data, the necessary field definitions are now received
					synchronized(fieldsCompleteSync)
					{
						log.debug("Number of pending subscription data messages: " + messageList.size());
						// Buffered messages are replayed newest first, and a key already in the
						// cache is skipped, so the newest buffered value for each field and order
						// wins and older ones are dropped.
						for (int i = messageList.size() - 1; i >= 0; i--)
						{
							try
							{
								AnalyticsField field = getField(messageList.get(i));
								if (!fieldValues.containsKey(field.getKey()))
									processFieldDataMessage(messageList.get(i));
							}
							catch(Exception e)
							{
								log.error("Error handling buffered field data on receipt of field definitions", e);
							}
						}
						
						// free memory
						messageList.clear();
						// Buffering in processFieldDataMessage happens only while fieldDefinitions
						// is null.
						messageList = null;
						
						// Set only after the replay and inside the fieldsCompleteSync lock that
						// getFieldDefinitions also takes. A caller there is therefore either
						// queued and notified below, or sees the flag and is served at once; none
						// is missed.
						isFieldsComplete = true;
						// This only suppresses the timeout notification; the watchdog thread still
						// sleeps out its interval.
						timeoutWatchdog.setFulfilled();

						for (AnalyticsListener fieldListener : fieldListeners)
						{
							try
							{
								fieldListener.analyticsFieldDefinitionsReceived(fieldDefinitions);
							}
							catch(RuntimeException e)
							{
								log.error("Exception publishing field definitions to listener", e);
							}
						}
						fieldListeners = null;
					} // sync block		
				}
			}

			// subscription
			else if (msg.getID() == 40961)
			{
				if (useSlf4j)
				{
					msgLog.debug("Processing subscription reply: " + msg.toString(2));
				}
			}

			// unsubscription
			else if (msg.getID() == 40962)
			{
				if (useSlf4j)
				{
					msgLog.debug("Processing unsubscription reply: " + msg.toString(2));
				}
			}

			// requested field replies (don't do anything with these as they should be already processed)
			else if (msg.getID() == 40960)
			{

			}

			// blob count
			else if (msg.getID() == 40964)
			{
				if (useSlf4j) 
				{
					msgLog.debug("Processing blob count message: " + msg.toString(2));
				}
			} 
			
			// analytics data update
			else if (msg.getID() == 40965)
			{
				if (useSlf4j) 
				{
					msgLog.debug("Processing subscription update: " + msg.toString(2));
				}
				processFieldDataMessage(msg);
			} 
			
			// unknown message
			else
			{
				msgLog.debug("unknown/unsupported analytics message received: " + msg.toString(2));
			}
		}

		private static void processFieldDataMessage(OEMessage msg) 
		{
			AnalyticsField anaField = null;
			try 
			{
				anaField = getField(msg);
			} 
			catch (Exception ex) 
			{
				msgLog.debug(ex.getMessage());

				// waiting for definitions, save for later processing
				if (ex instanceof IllegalStateException)
				{
					messageList.add(msg);
				}
				return;
			}

			synchronized(fieldValues)
			{
				// get account, create one if it doesn't exist, the account will be needed for the order data
				AccountData ad = accounts.get(anaField.getAccountNumber());
				if (ad == null) 
				{
					ad = new AccountData(anaField.getAccountNumber());
					accounts.put(anaField.getAccountNumber(), ad);
				}

				// get order data from account, create if doesn't exist, this will be used as the key for storing/retrieving the field data
				ad.getOrderDataForId(anaField.getOrderId());

				// cache the value and publish to any listener subscribed to this account
				fieldValues.put(anaField.getKey(), anaField);
				for (AnalyticsSubscriber s : subscribers)
					if (s.accountNumber == anaField.getAccountNumber())
					{
						try
						{
							s.listener.analyticsDataReceived(anaField);
						}
						catch(RuntimeException e)
						{
							log.error("Exception publishing field update to listener", e);
						}
					}
			}
		}


		/**
		 * Construct an AnalyticsField object from an OEMessage received from the server
		 * @param msg
		 * @return field value built from the message
		 * @throws NoSuchFieldException if the field has no known definition
		 * @throws IllegalStateException if no field definitions have been received yet
		 * @throws IllegalArgumentException if the data type is not supported
		 */
		private static AnalyticsField getField(OEMessage msg)
		throws NoSuchFieldException, IllegalStateException, IllegalArgumentException
		{
			// assume correct message - it should be if we've tested the ID prior to calling this
			OEField f = msg.findField(60);
			int accountNumber = f.getDataAsInt();

			f = msg.findField(253);
			String orderId = f.getDataAsString();

			f = msg.findField(41001);
			if (fieldDefinitions == null)
				throw new IllegalStateException("Analytics data received but no field definition, probable timing error regarding request for field definitions.");

			AnalyticsField fieldDef = fieldDefinitions.get(Integer.valueOf(f.getDataAsInt()));
			if (fieldDef == null) 
			{
				throw new NoSuchFieldException(" Analytics data received for field not in current field definitions: id=" + f.getID() + ", value=" + f.getDataAsString());
			}

			Object value = null;
			// The transport type decides which message field carries the value. The last three
			// types share one field, read as a long.
			switch(fieldDef.getTransType()) {
			case 40996:
				f = msg.findField(40996);
				value = f.getDataAsString();
				break;
			case 40997:
				f = msg.findField(40997);
				value = f.getDataAsDouble();
				break;
			case 40998:
				f = msg.findField(40998);
				value = f.getDataAsInt();
				break;
			case 40999:
				f = msg.findField(40999);
				value = ((OEFieldBoolean)f).getBoolean();
				break;
			case 41000:
			case 41002:
			case 41003:
				f = msg.findField(41000);
				value = ((OEFieldLong)f).getLongInteger();
				break;
			default:
				throw new IllegalArgumentException("Unsupported data type: " 
						+ fieldDef.getTransType() + " for field: " + fieldDef.getDisplayName() + ", field ignored");
			}

			AnalyticsField anaField = AnalyticsField.createFromFieldDef(fieldDef, value, accountNumber, orderId);
			return anaField;
		}
	}
	

	/**
	 * watchdog that notifies the field definition listeners if the definitions request times out
	 *
	 */
	private static class AnalyticsTimeoutWatchdogThread implements Runnable
	{
		Logger log;
		private volatile boolean isFulfilled = false; // status messaging between threads

		/**
		 * constructor
		 */
		public AnalyticsTimeoutWatchdogThread(Logger log)
		{
			this.log = log;
		}

		public void run()
		{
			log.debug(getClass().getName() + " started");
			// wait out the timeout, then notify listeners if no reply arrived
			try
			{
				// 65 seconds, i.e. 65 * 1000 = 65000 ms. An interrupt ends the wait early and the
				// fulfilled check still runs.
				Thread.sleep(TIMEOUT_INTERVAL * 1000);
			} catch (Exception e)
			{
			} // intentionally blank
			// fieldListeners is set to null once the definitions are published, so a late wake-up
			// notifies no one.
			synchronized (fieldsCompleteSync)
			{
				if (!isFulfilled && fieldListeners != null) 
				{
					for (AnalyticsListener l : fieldListeners) 
					{
						l.analyticsServiceNotification("Request for field definitions timed out.");
					}
				}
			}
			log.debug(getClass().getName() + " finished");
		}

		public void setFulfilled()
		{
			isFulfilled = true;
			log.debug(getClass().getName() + " reply received, canceling timeout watchdog thread");
		}
	}

	public static int getMaxNumSubscriptionAccounts()
	{
		return maxNumSubscriptionAccounts;
	}

	public static void setMaxNumSubscriptionAccounts(int maxNumSubscriptionAccounts)
	{
		// Negative values are ignored and the previous limit stays.
		if(maxNumSubscriptionAccounts>=0)
		{
			Analytics.maxNumSubscriptionAccounts = maxNumSubscriptionAccounts;
		}
	}
}
