/*
 * Receives order-entry server messages, keeps the accepted ones in a shared message store, and
 * turns them into history, pending, summary, position and logon-done notifications. Each message
 * reaching handleMessage is copied first. Before logon only a few IDs are acted on, and ID 65 runs
 * doInit, which builds the OEHistoryData producer and the default history range. After logon,
 * position and done-away edit replies change the store directly. All other messages pass through
 * allowMessage and delegateToChildren into the store and then delegateToViews, which tests them
 * against the shared ToolBarFilterData. Stored messages can be replayed to any Processor, and
 * oeServerMessagesStore is the lock every reader and writer of the store holds.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldSymbolPrice;
import com.rentazo.fa.data.oe.OEFilter;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageAccountGroup;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEOvernightFilter;
import com.rentazo.fa.data.oe.OESearchCriteria;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerMessageStore;
import com.rentazo.fa.data.oe.OETargetMessage;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.OEUserCancelException;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.ToolBarFilterData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.oe.HistoryEvent;
import com.rentazo.fa.event.oe.LogonDoneEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.PendingEvent;
import com.rentazo.fa.event.oe.PositionEvent;
import com.rentazo.fa.event.oe.SummaryEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.position.PositionBundle;
import com.rentazo.fa.view.oe.listeners.HistoryListener;
import com.rentazo.fa.view.oe.listeners.LogonDoneListener;
import com.rentazo.fa.view.oe.listeners.PendingListener;
import com.rentazo.fa.view.oe.listeners.PositionListener;
import com.rentazo.fa.view.oe.listeners.SummaryListener;
import com.rentazo.fa.view.oe.listeners.TradeListener;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.NCalendar;
import com.rentazo.util.Processor;
import com.rentazo.util.StringOut;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 
 * OEHistoryReader retrieves order data from the server and keeps a store of
 * the received messages. It provides the stored data on request as well as
 * real time data updates. The data it retrieves is sent back in the form of
 * various notifications ..
 */

public class OEHistoryReader implements Processor {
	private static ResourceHandler resourceHandler = ResourceManager.getResourceHandler(PositionBundle.class.getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	private static final String PREFS_TITLE = resourceHandler.getString("optionsTooltip");
	/**
	 * Set to this by the first doInit call, under semaphore; later doInit calls see it set and
	 * only re-notify logon-done listeners instead of initializing again.
	 */
	private OEHistoryReader self = null;
	private OEMessageAccount account = null;
	/**
	 * Stays null until doInit runs, and deInit sets it back to null; every method that forwards to
	 * it checks for null first, so history messages are dropped while it is absent.
	 */
	private OEHistoryData historyDataProducer;
	private boolean userCanceled = false;
	private boolean loggedIn = false;
	/**
	 * Time in milliseconds of the last order-data request sent to the server, which doRefresh uses
	 * to throttle requests to one per second.
	 */
	private long lastRefreshSent = 0L;
	private ToolBarFilterData filterData = new ToolBarFilterData();
	private OEServerMessageStore oeServerMessagesStore = new OEServerMessageStore();
	private BuyPower buyPower = new BuyPower();
	/**
	 * Lock held by doInit, so that two logon messages arriving together cannot both run the
	 * first-time setup.
	 */
	protected Object semaphore = new Object();
	protected boolean treatSellsAsShort;
	
	/**
	 * Copy-on-write lists let the notify loops iterate while other threads add or remove
	 * listeners, without a ConcurrentModificationException.
	 */
	final List<HistoryListener> historyListeners = new CopyOnWriteArrayList<HistoryListener>();
	final List<PendingListener> pendingListeners = new CopyOnWriteArrayList<PendingListener>();
	final List<LogonDoneListener> logonDoneListeners = new ArrayList<LogonDoneListener>();
	
	/**
	 * Set when message 55 clears the store and cleared by message 47; while it is set,
	 * delegateToChildren does not feed stored messages into buy power.
	 */
	boolean refresh = false;

	/**
	 * Registers the optional logon listener and defaults treatSellsAsShort to true; no data
	 * producer exists until a logon message reaches doInit.
	 */
	public OEHistoryReader(LogonDoneListener listener, ToolBarFilterData filterData) throws Exception {
		this.filterData = filterData;
		if (listener != null) {
			addLogonDoneListener(listener);
		}
		treatSellsAsShort = true;
		historyDataProducer = null;
		if (userCanceled) {
			StringOut.println("throwing user canceled");
			throw new OEUserCancelException();
		} 
	} 

	public OEHistoryReader(OEMessage account, LogonDoneListener listener, ToolBarFilterData filterData) throws Exception {
		this(account, true, listener, filterData);
	}

	/**
	 * The delegated constructor runs first so that filterData is set before handleAccountMessage
	 * sends a request that reads its search criteria. The flag is assigned last, overriding the
	 * default true. The producer is still null at this point, so no summary event is sent yet.
	 */
	public OEHistoryReader(OEMessage account, boolean treatSellsAsShort, LogonDoneListener listener, ToolBarFilterData filterData) throws Exception {
		this( listener, filterData);
		setAccount(account);
		handleAccountMessage(getAccount());
		this.treatSellsAsShort = treatSellsAsShort;
	}
	
	/**
	 * loggedIn becomes true only if doInit completes; on an exception the trace is printed and
	 * loggedIn stays false, so later messages still go through the not-logged-in branch of
	 * handleMessage.
	 */
	protected void initComponents(OEMessage message) {
		try {
			doInit(message);
			loggedIn = true;
		} catch(Exception err) {
			err.printStackTrace();
		}
	}
	
	public void dispose() {
	}
	
	/**
	 * Arguments that are not account messages are ignored, and the current account is kept.
	 */
	public void setAccount(OEMessage message) {
		if(message instanceof OEMessageAccount) {
			account = (OEMessageAccount)message;
		}
	}
	
	public OEMessageAccount getAccount() {
		return account;
	} 
	
	/**
	 * Routes a message to the producer by message ID. For ID 16 the action in field 25 decides:
	 * actions 99, 65315 and 65316 are written, actions 13 and 15 cancel, and any other action, or
	 * a field that is not an action, does nothing. IDs 47, 55, 75 and 89 are always written.
	 */
	public void handleHistoryMessage(OEMessage message) {
		if ( historyDataProducer != null ) {
			int id = message.getID();
			switch(id) {		    	
				case 16:
					OEField field = message.findField(25);
					if (field instanceof OEFieldAction) {
						switch (((OEFieldAction) field).getInteger()) {
		    			case 99 :
		    			case 65315 :
		    			case 65316 :
							historyDataProducer.writeMessage(message);
							break;
		    			case 13 :
		    			case 15 :
							historyDataProducer.cancelMessage(message);
							break;
		    			}
					}
					break;
				case 47:
				case 55:
				case 75:
				case 89:
					historyDataProducer.writeMessage(message);
					break;
			}
		}
	}	  
	
	/**
	 * Makes the message the current account, sends a server request for its order data, and, once
	 * the producer exists, sends it a summary event.
	 */
	public void handleAccountMessage(OEMessage message) {
		if (message instanceof OEMessageAccount) {
			setAccount(message);
			requestOrderData((OEMessageAccount)message);
			if(historyDataProducer != null) {
				historyDataProducer.notifySummaryListeners(new SummaryEvent(message));
			}
		}
	}
	
	/**
	 * Replays the store into this reader itself on a background thread; processObject sends each
	 * message to delegateToViews, so every stored message is filtered again and re-sent to the
	 * listeners.
	 */
	public void requestOrderData() {
		requestOrderData(this);
	}
	
	/**
	 *  passes the stored messages to the processor on a separate thread
	 */
	public class DataIteratorThread extends Thread {
		Object object = null;
		public DataIteratorThread(Object object) {
			this.object = object;
			start();
		}		
		public DataIteratorThread() {}
		public void setObject(Object obj) {object = obj;}
		public Object getObject() {return object;} 
		public void run() {
			try {
				synchronized(oeServerMessagesStore) {
					Processor processor = (Processor)getObject();
					Iterator<OEMessage> iterator = oeServerMessagesStore.iterator(getRequestBySymbol());
					while (iterator.hasNext()) {
						processor.processObject(iterator.next());
					}
				}
			} catch (Exception err) {
				err.printStackTrace();
			}
		} 
	}
	
	/**
	 * Returns at once; the processor is called later on the new thread, so the caller cannot rely
	 * on the replay having finished.
	 */
	public void requestOrderData(Processor processor) {
		new DataIteratorThread(processor);
	}

	/**
	 * This is only safe if the supplied processor does NOT talk to another thread, specifically
	 * EventQueue.invokeAndWait  
	 */
	public void requestOrderDataSynchronous(Processor processor) {
		// Runs on the caller's thread while holding the store lock. The first exception thrown by
		// the processor is printed and ends the iteration.
		try {
			synchronized(oeServerMessagesStore) {
				Iterator<OEMessage> iterator = oeServerMessagesStore.iterator(getRequestBySymbol());
				while (iterator.hasNext()) {
					processor.processObject(iterator.next());
				}
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
	}
	
	/**
	 * Returns the toolbar symbol only while the filter is enabled; otherwise it returns null, and
	 * that null is passed to the store iterator.
	 */
	protected String getRequestBySymbol() {
		String symbol = null;
		ToolBarFilterData filter = getFilter(); 
		if(!filter.isFilterDisabled()) {
			symbol = filter.getSymbol();
		}
		return symbol;
	}
	
	public void dumpServerStore() {
		// Prints each stored message through StringOut and returns it unchanged; the printing
		// happens on a background thread through requestOrderData.
		Processor stringOutProcessor = new Processor() {
			public Object processObject(Object object) {
				StringOut.println(object);
				return object;
			}
		};
		requestOrderData(stringOutProcessor);
	}
	
	public void requestOrderDataCurrentAccount() {
		// The field's declared type is OEMessageAccount, so this calls the protected overload,
		// which sends a server request; it does not replay the local store.
		requestOrderData(account);
	}
	
	// get order/trade data (from server oe's store of orders) 
	protected void requestOrderData(OEMessageAccount accountInfo) {
		// The request has type field 15 carrying the account's refID, then the ID number from
		// settings, the connection ID in field 51, and the start and end times from the search
		// criteria. Next come a count in field 248 and each field 60 of the account, so an account
		// with three such fields adds a count of 3 followed by those three fields.
		if(doRefresh(accountInfo)) {
			OEFieldDateTime startTime = new OEFieldDateTime(filterData.getSearchCriteria().getHistoryStart());
			OEFieldDateTime endTime = new OEFieldDateTime(filterData.getSearchCriteria().getHistoryEnd());
	
			OEMessage orderMessage = OEMessageFactory.createOEMessage();
			OEFieldLong typeRefID = new OEFieldLong(15, accountInfo.getRefID()); 
			orderMessage.setType(typeRefID);
	
			orderMessage.addField(OESettingsData.getIDNum());
			orderMessage.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
			orderMessage.addField(startTime);
			orderMessage.addField(endTime);
	
			Collection<OEField> accountNumbers = accountInfo.findFieldsVector(60);
			orderMessage.addField(new OEFieldLong(248, accountNumbers.size()));
			for(OEField field : accountNumbers) {
				orderMessage.addField(field);
			}
			OEServerConnection.sendMessage(orderMessage);
			lastRefreshSent = System.currentTimeMillis();
		}
	} 
	
	/**
	 * Needs a live connection and a non-null account. If more than 1000 ms have passed since the
	 * last send, it returns true. For example, with a last send at 5000, a call at 6001 passes,
	 * but a call at 5800 passes only if its account number matches the current account. Any
	 * exception from that comparison, such as when no account is set, leaves the result false.
	 */
	protected boolean doRefresh(OEMessageAccount accountInfo) {
		boolean doRefresh = false;
		if(OEServerConnection.isConnected() && accountInfo != null) {
			if(lastRefreshSent + 1000 < System.currentTimeMillis()) {
				doRefresh = true;
			} else {
				try {
					if(accountInfo.getAccountNumber() == getAccount().getAccountNumber()) {
						doRefresh = true;
					}
				} catch (Exception err) {
				}
			}
		}
		return doRefresh;
	}
	
	public void handleSummary(OEMessage message) {
		if (historyDataProducer != null) {
			historyDataProducer.notifySummaryListeners(new SummaryEvent(message));
		}
	}

	/**
	 * Key of the temporary range that filteredPendingMessage adds and then removes.
	 */
	public static final String pendingHistoryRangeKey = "pending.history.range.key";
	
	/**
	 * Adds a range from time 0 to the latest date in the criteria, tests the message, then removes
	 * that range again. The criteria object is the shared filter state also used by
	 * filteredMessage and the replays, so the add and the remove must stay paired.
	 */
	protected boolean filteredPendingMessage(OEMessage message) {
		ToolBarFilterData filterData = getFilter();
		OESearchCriteria searchCriteria = filterData.getSearchCriteria();
		Date historyEndDate = searchCriteria.findLatestDate();
		searchCriteria.addHistoryRange(pendingHistoryRangeKey, 0, historyEndDate.getTime());
		boolean returnValue = filterData.isMatch(message);
		searchCriteria.removeHistoryRange(pendingHistoryRangeKey);
		return returnValue;
	}
	
	/**
	 * Messages that match the filter go to history listeners and summary listeners. Messages that
	 * match the pending test go to pending listeners. Each event carries its own copy() of the
	 * message. Last, the original message goes to the producer, which checks the message ID
	 * itself.
	 */
	protected void delegateToViews(OEMessage message) {
		message.checkSum();
		boolean isFiltered = filteredMessage(message);
		if(isFiltered) {
			notifyHistoryListeners(new HistoryEvent(message.copy()));
			handleSummary(message); 
		}
		isFiltered = filteredPendingMessage(message);
		if(isFiltered) {
			notifyPendingListeners(new PendingEvent(message.copy()));
		}
		message.checkSum();
		handleHistoryMessage(message);
	} 

	public void init() {
	}
	
	/**
	 * Reads the start and end dates from the defaults, using the default-locale DateFormat. The
	 * start is set to 00:00:00 and the end to 23:59:59 of its day. If either date fails to parse,
	 * today is used for that end, so an unparseable start with an end date D gives the range from
	 * today at midnight to D at 23:59:59.
	 */
	protected void setHistoryRange(OrderEntryDefaults defaults) {
		
		Date historyStart = null;
		Date historyEnd = null;
		DateFormat dateFormat = DateFormat.getDateInstance();
		
		try {
			String sDate = defaults.getProperty(null, "oe.key.history.log.start.date");
			GregorianCalendar endGC = new NCalendar();
			endGC.setTime(dateFormat.parse(sDate));
			endGC.set(Calendar.HOUR_OF_DAY, 0);
			endGC.set(Calendar.MINUTE, 0);
			endGC.set(Calendar.SECOND, 0);
			historyStart = endGC.getTime();
		} catch (ParseException pe) {
			GregorianCalendar endGC = new NCalendar();			
			endGC.set(Calendar.HOUR_OF_DAY, 0);
			endGC.set(Calendar.MINUTE, 0);
			endGC.set(Calendar.SECOND, 0);
			historyStart = endGC.getTime();
		}

		try {
			String sDate = defaults.getProperty(null, "oe.key.history.log.end.date");
			GregorianCalendar endGC = new NCalendar();
			endGC.setTime(dateFormat.parse(sDate));
			endGC.set(Calendar.HOUR_OF_DAY, 23);
			endGC.set(Calendar.MINUTE, 59);
			endGC.set(Calendar.SECOND, 59);
			historyEnd = endGC.getTime();
		} catch (ParseException pe) {
			GregorianCalendar endGC = new NCalendar();
			endGC.set(Calendar.HOUR_OF_DAY, 23);
			endGC.set(Calendar.MINUTE, 59);
			endGC.set(Calendar.SECOND, 59);
			historyEnd = endGC.getTime();
		}		

		// Stored under a fixed key, so a later call replaces this range rather than adding a
		// second one, provided the criteria keys its ranges by name.
		addHistoryRange("DefaultHistoryRange", historyStart, historyEnd);
	}

	/**
	 * Does nothing until doInit has set self; after that it only notifies the logon-done listeners
	 * with the given message.
	 */
	public void doReInit(OEMessage loginMessage) {
		if (self != null) {
			notifyLogonDoneListeners(new LogonDoneEvent(loginMessage));
		} 
 	} 
	
	/**
	 * On the first call, loads cloned user defaults, falling back to a fresh default set if that
	 * fails, and installs the default history range. It then creates the producer if needed, gives
	 * it the shared filter, the three view flags and the sell-as-short flag, and notifies
	 * logon-done listeners. On later calls it re-notifies only while loggedIn is false; either way
	 * it returns without setting anything up again.
	 */
	public void doInit(OEMessage loginMessage) {
		synchronized(semaphore) {
			if (self != null) {
				if(!isLoggedIn()) {
					doReInit(loginMessage);
				}
				return;
			} 
			self = this;
			
			OrderEntryDefaults defaults = null;
			
		   try {
			  defaults = OESettingsData.getClonedDefaults();
		   } catch (Exception e) {
			  defaults = new OrderEntryDefaults();
			  StringOut.println("unable to read user settings - using default set");
			  e.printStackTrace();
		   }
		   
		   setHistoryRange(defaults);

			if(historyDataProducer == null) {
				historyDataProducer = new OEHistoryData();
			}
			historyDataProducer.setFilter(getFilter());
			historyDataProducer.setDefaults(isShowPositionsOnly(defaults),
											isShowDoneAwayOnly(defaults),
											isKeySymbolSideDest(defaults));
			historyDataProducer.setTreatSellAsShort(treatSellsAsShort);
			notifyLogonDoneListeners(new LogonDoneEvent(loginMessage));
		}
	} 
	
	/**
	 * A listener is added to the producer only if the producer already exists, so it must be added
	 * after doInit or the producer will not notify it. buyPower gets the listener in either case.
	 */
	public void addSummaryListener(SummaryListener summaryListener) {
		if (historyDataProducer != null) {
			historyDataProducer.addSummaryListener(summaryListener);
		} if (buyPower != null) {
			buyPower.addSummaryListener(summaryListener);
		} 
	} 
	
	/**
	 * Like the other producer listeners, this one is dropped if it is added before doInit has
	 * created the producer.
	 */
	public void addTradedListener(TradeListener tradeListener) {
		if (historyDataProducer != null) {
			historyDataProducer.addTradedListener(tradeListener);
		} 
	}
	
	public void addPositionListener(PositionListener positionListener) {
		if (historyDataProducer != null) {
			historyDataProducer.addPositionListener(positionListener);
		} 
	}
	
	public void addExecutionHistoryListener(HistoryListener historyListener) {
		if (historyDataProducer != null) {
			historyDataProducer.addExecutionHistoryListener(historyListener);
		} 
	}
 
	public void addHistoryListener(HistoryListener historyListener) {
		historyListeners.add(historyListener);
	}

	public void removeHistoryListener(HistoryListener historyListener) {
		historyListeners.remove(historyListener);
	}

	/**
	 * Listeners are called on whichever thread delivers the event, in the order they were added.
	 */
	public void notifyHistoryListeners(HistoryEvent historyEvent) {
		for(HistoryListener historyListener : historyListeners) {
			historyListener.dataUpdate(historyEvent);
		}
	}
	
	public void addPendingListener(PendingListener pendingListener) {
		pendingListeners.add(pendingListener);
	}

	public void removePendingListener(PendingListener pendingListener) {
		pendingListeners.remove(pendingListener);
	}

	public void notifyPendingListeners(PendingEvent event) {
		for(PendingListener pendingListener : pendingListeners) {
			pendingListener.dataUpdate(event);
		}
	}
	
	public void addLogonDoneListener(LogonDoneListener logonDoneListener) {
		logonDoneListeners.add(logonDoneListener);
	}

	public void removeLogonDoneListener(LogonDoneListener logonDoneListener) {
		logonDoneListeners.remove(logonDoneListener);
	}
	
	public void notifyLogonDoneListeners(LogonDoneEvent event) {		
		for(LogonDoneListener logonDoneListener : logonDoneListeners) {
			logonDoneListener.dataUpdate(event);
		}
	}

	/**
	 * False when no defaults are given or the property is unset; the same holds for the two flag
	 * readers below.
	 */
	protected boolean isShowPositionsOnly(OrderEntryDefaults defaults) {
		boolean returnBool = false;
		if (defaults != null) {
			returnBool = defaults.getBooleanProperty(null, "account.view.show.overnight.only", false);
		} 
		return returnBool;
	}
	
	protected boolean isShowDoneAwayOnly(OrderEntryDefaults defaults) {
		boolean returnBool = false;
		if (defaults != null) {
			returnBool = defaults.getBooleanProperty(null, "account.view.show.done.away.only", false);
		} 
		return returnBool;
	}
	
	protected boolean isKeySymbolSideDest(OrderEntryDefaults defaults) {
		boolean returnBool = false;
		if (defaults != null) {
			returnBool = defaults.getBooleanProperty(null, "account.view.group.by.symbol.side.destination", false);
		} 
		return returnBool;
	}
	
	public boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * Disposes the producer and sets it to null, so history messages are dropped from then on.
	 * buyPower is disposed but keeps its reference, and all three listener lists are cleared. self
	 * and loggedIn are left as they are.
	 */
	public void deInit() {
		if (historyDataProducer != null) {
			historyDataProducer.dispose();
			historyDataProducer = null;
		} 
		if (buyPower != null ) {
			buyPower.dispose();
		}
		historyListeners.clear();
		pendingListeners.clear();
		logonDoneListeners.clear();
	} 
	
	/**
	 * For account messages, uses the account's own number, giving -1 if that throws. For other
	 * messages, reads field 60 as a long, giving -1 when the field is missing or has another type.
	 */
	protected int getAccountNumber(OEMessage message) {
		int number = -1;
		if(message instanceof OEMessageAccount) {
			try {
				number = ((OEMessageAccount)message).getAccountNumber();
			} catch (Exception err) {
			}
		} else {
			OEField field = message.findField(60);
			if(field instanceof OEFieldLong) {
				number = ((OEFieldLong)field).getInteger();
			}
		}
		return number;
	}
	
	public int getAccountNumber() {
		int number = -1;
		if(account != null) {
			number = getAccountNumber(account);
		}
		return number;
	}
	
	public void setLinkedSymbolName(String linkedSymbolName) {
		// this should override the toolbar filter				
		OESearchCriteria searchCriterea = getFilter().getSearchCriteria();
		searchCriterea.setToolBarSymbol(linkedSymbolName);
	}

	/**
	 * Message 47 updates buy power and fires a change event. Trade messages update buy power
	 * without firing one.
	 */
	protected void setBuyPower(OEMessage message) {
		if (message.getID() == 47) {
			buyPower.setBuyPower(message);
			buyPower.sendBuyPowerChanged();
		} else if(message instanceof OETradeMessage) {
			buyPower.setBuyPower(message);
		}		
	}
	
	/**
	 * True only when field 245 is a long equal to 2.
	 */
	protected boolean isOption(OEMessage sourceMessage) {
		OEField field = sourceMessage.findField(245);
		boolean isOption = false;
		if(field instanceof OEFieldLong) {
			int fieldType = ((OEFieldLong)field).getInteger();
			if(fieldType == 2) {
				isOption = true;
			}
		}		
		return isOption;
	}
	
	protected boolean isKeepAlive(OEMessage message) {
		return message.getID() == 54;
	}
	
	/**
	 * True when the message type is a long equal to 1; allowMessage rejects these.
	 */
	protected boolean isOrderTracking(OEMessage message) {
		OEField field = message.getType();
		if(field instanceof OEFieldLong) {
			if(((OEFieldLong)field).getInteger() == 1) {
				return true;
			} 
		}
		return false;
	}
	
	protected boolean isDataChange(int messageID) {
		return (messageID == 72);
	}
	
	protected boolean isMessageMarker(int messageID) {
		return (messageID == 2) || (messageID == 3);
	}
	
	
	/**
	 * Works only once an account is set and allowMessage accepts the message. For message 47, buy
	 * power is updated and refresh is cleared. For message 55, the store is emptied under its lock
	 * and refresh is set. The break inside the synchronized block leaves the switch and releases
	 * the lock.
	 */
	protected void delegateToChildren(OEMessage message) {
		if (account != null ) {
			if(allowMessage(message)) {
				switch(message.getID()) {
					case 47 :
						setBuyPower(message);
						refresh = false;
						break;
					case 55:
						synchronized(oeServerMessagesStore) {
							refresh = true;
							oeServerMessagesStore.clear();
							StringOut.println("OEHistoryReader clearing cache");
							break;
						}
				}		

				// OETargetMessage is not a message from the server .. do not store it
				if(!(message instanceof OETargetMessage)) {					
					// Every accepted non-target message is stored, including 47 and 55 themselves,
					// and only afterwards is it passed to buy power and the views.
					synchronized(oeServerMessagesStore) {
						oeServerMessagesStore.add(message);
					}
					
					if(!refresh) {
						setBuyPower(message);
				    }
				    
				    delegateToViews(message);
				}
			}
		} 
	} 

	/**
	 * Returns true only for messages that should be stored and shown for the current account, and
	 * it may also notify listeners on the way. Calls to getAccount() here assume an account is
	 * set, which delegateToChildren checks before calling this method.
	 */
	private boolean allowMessage(OEMessage message){
		OEField messageTypeField = message.getType();
		// Messages of type -2 are pending messages and are never stored. Messages 47 and 55 go
		// straight to the pending listeners. Other messages go to them only if they pass the
		// widened pending filter, belong to the account, and are not target messages.
		if (messageTypeField instanceof OEFieldLong && ((OEFieldLong)messageTypeField).getInteger() == -2) {
			if (message.getID() == 47 || message.getID() == 55) {
				notifyPendingListeners(new PendingEvent(message));
			} else {
				if (filteredPendingMessage(message)) {
					int refID = getAccount().getRefID();
					int messageSubID = OEMessageAccount.hashRefID(getAccountNumber(message));
					if (isPendingForAccount(refID, messageSubID, message)) {
						if(!(message instanceof OETargetMessage)) {
							if (OEDebug.debug > 0) {
								StringOut.println("pending message " +
										message.getString(17) +
										", pending refresh = " + message.isRefresh());
							}
							notifyPendingListeners(new PendingEvent(message));
						}
					} 
				}
			}
			return false;
		}

		if(message.isMetaOrder()) {
			return false;
		}
		
		// disallow strategy targeted messages, if they're not allowed by contingent strategy logic
		if(!message.isContingentStrategyChild()){
			// if it is a strategy targeted message, check if it is an "echo"
			if(message.isStrategyChild()){
				if(!message.isStrategyChildEcho()){
					// if not overidden by a debugging flag, return
					if(!OEServerConnection.debugEchoStrategyChild){
						return false;
					}
				}
			}
		}

		// Keep-alive messages (ID 54) and order-tracking messages are rejected before any account
		// check.
		if (isKeepAlive(message)) {
			return false;
		}

		if(isOrderTracking(message)) {
			return false;
		}

		int messageID = message.getID();
		
		// Data-change messages (72) and markers (2 and 3) are accepted for any account.
		if(isDataChange(messageID)) {
			return true;
		}
		
		if(isMessageMarker(messageID)) {
			return true;
		}

		
		int refID = getAccount().getRefID();
		switch(messageID) {
			// Messages 47 and 55 also notify the logon-done listeners, before the account check,
			// whatever its result.
			case 47:
				notifyLogonDoneListeners(new LogonDoneEvent(message));
				break;
			case 55:
				notifyLogonDoneListeners(new LogonDoneEvent(message));
				break;
		}
		int messageSubID = 0;
		
		// The sub ID comes from the message type when it is a long. Otherwise the message's
		// account number is hashed the same way as the account's refID.
		if(messageTypeField instanceof OEFieldLong) {
			messageSubID = ((OEFieldLong)messageTypeField).getInteger();
		} else {
			messageSubID = OEMessageAccount.hashRefID(getAccountNumber(message));
		}
		return isForAccount(refID, messageSubID, message);		
	}

	/**
	 * Less strict than isForAccount. A refID of 0 accepts every message, and a group refID accepts
	 * messages for the group itself or for an account it contains. When the sub ID is 0, the
	 * hashed account number is compared instead. For example, with refID 5 and sub ID 0, the
	 * message matches only if its account number hashes to 5.
	 */
	private boolean isPendingForAccount(int refID, int messageSubID, OEMessage message) {
		if (refID == messageSubID && !OEMessageAccountGroup.isGroupAccountNumber(messageSubID) ) {
			return true;
		} else if (refID == 0) {
			return true;
		} else if (OEMessageAccountGroup.isGroupAccountNumber(refID)) {
			if(refID == messageSubID) {
				return true;
			} else if(accountGroupContains(getAccountNumber(message))) {
				return true;
			}
		} 
		
		if (messageSubID == 0) {
			// compare against the hashed account number of the message
			messageSubID = OEMessageAccount.hashRefID(getAccountNumber(message));
			if(refID == messageSubID) {
				return true;
			} 
		}		
		
		return false;
	}
		
	/**
	 * Searches the current account's fields 60 for a long equal to the given number.
	 */
	protected boolean accountGroupContains(int accountNumber) {
		Enumeration<OEField> enumeration = getAccount().findFields(60);
		while(enumeration.hasMoreElements()) {
			Object obj = enumeration.nextElement();
			if(obj instanceof OEFieldLong && accountNumber == ((OEFieldLong)obj).getInteger()) {
				return true;
			} 
		}
		return false;
	}
		
	/**
	 * Accepts a message when the sub ID equals a refID that is not a group, or when both are 0.
	 * For a group refID, it accepts a matching sub ID, or a sub ID of 0 when the message's account
	 * is in the group. For a plain refID with sub ID 0, it compares the hashed account number.
	 * Messages 47 and 55 with sub ID 0 are accepted even when their account does not match.
	 */
	protected boolean isForAccount(int refID, int messageSubID, OEMessage message) {
		boolean isForAccount = false;
		if (refID == messageSubID && !OEMessageAccountGroup.isGroupAccountNumber(messageSubID)) {
			isForAccount = true;
		} else if (refID == 0 && messageSubID == 0) {
			isForAccount = true;
		} else if (OEMessageAccountGroup.isGroupAccountNumber(refID)) {
			if(refID == messageSubID) {
				isForAccount = true;
			} else if(messageSubID == 0) {
				if(accountGroupContains(getAccountNumber(message))) {
					isForAccount = true;
				} else {
					if(message.getID() == 55 || message.getID() == 47) {
						isForAccount = true;
					}
				} 
			}
		} else if(messageSubID == 0) {
			if(message.getID() == 55 || message.getID() == 47) {
				isForAccount = true;
			} else {
				messageSubID = OEMessageAccount.hashRefID(getAccountNumber(message));
				if(refID == messageSubID) {
					isForAccount = true;
				}
			}
		} 		
		return isForAccount;
	}
	
	public void handleMessage(OEMessageReceivedEvent event) {
		OEMessage message = event.getMessage();
		// Works on a copy, so wrapping it as a target message and storing it do not touch the
		// event's own object.
		message = message.copy();
		
		if(!loggedIn) {
			// Before logon, IDs 7 and 61701 keep loggedIn false and ID 65 runs initialization;
			// every other message is dropped.
			switch(message.getID()) {
				case 7: 
				case 61701:
					loggedIn = false;
					break;
				case 65:
					initComponents(message);
					break;
			}
		} else {
			switch(message.getID()) {
				// On logout, listeners are re-notified right away. The next ID 65 then finds
				// loggedIn false, calls doInit, which re-notifies through doReInit, and sets
				// loggedIn again.
				case 7: 
				case 61701:
					loggedIn = false;
					doReInit(message);
					break;
				case 496:
					// The presence of field 73 marks a failed edit, which is logged at severity
					// 30; the same test applies to all four edit replies.
					if(message.findField(73) != null) {
						logMessage("message.error.edit.away.failed", 30);
					} else {
						removeDoneAway(message);
					}
					break;
				case 497:
					if(message.findField(73) != null) {
						logMessage("message.error.edit.away.failed", 30);
					} else {
						updateDoneAway(message);
					}
					break;
				case 498:
					if(message.findField(73) != null) {
						logMessage("message.error.edit.position.failed", 30);
					} else {
						removePosition(message);
					}
					break;
				case 499:
					if(message.findField(73) != null) {
						logMessage("message.error.edit.position.failed", 30);
					} else {
						updatePosition(message);
					}
					break;
					
				case 503 :
						// Each field 504 is cast to a symbol price, and one position event is sent
						// for each symbol; a field of another type would throw a
						// ClassCastException.
						Iterator<OEField> iterator = message.findFieldsIterator(504);				
						while(iterator.hasNext()) {
							OEFieldSymbolPrice symPrice = (OEFieldSymbolPrice) iterator.next();
							PositionEvent positionEvent = new PositionEvent(symPrice.getSymbol());
							if (historyDataProducer!= null) {
								historyDataProducer.notifyPositionListeners(positionEvent);
							}
						}
						break;
							
				default:
					// The wrapper lets delegateToChildren recognise target messages and keep them
					// out of the store and views.
					if(message.isTarget()) {
						message = new OETargetMessage(message);
					}
					delegateToChildren(message);
					break;
			}
		}
	}
	
	protected void logMessage(String messageKey, int severityLevel) {
		Object[] parameters = new Object[0];
		logMessage(messageKey, severityLevel, parameters);
	}
	
	/**
	 * Loads the pattern for the key, fills it with MessageFormat, and posts it as a server message
	 * event with the given severity.
	 */
	protected void logMessage(String messageKey, int severityLevel, Object[] parameters) {
		String errorString = OrderEntryStrings.resourceHandler.getString(messageKey);
		String message = MessageFormat.format(errorString, parameters);
		OEServerConnection.postServerMessageEvent(8, severityLevel, message);			
	}
	
	/**
	 * Does nothing if the edit message has no field 19. Otherwise it collects the matching trade
	 * messages first and removes them after iterating, so the store is not changed while it is
	 * being walked. The replay thread started at the end waits for the store lock until this
	 * method returns.
	 */
	protected void removePosition(OEMessage removeMessage) {
		synchronized(oeServerMessagesStore) {
			OEOvernightFilter filter = new OEOvernightFilter();
			OEField symbolField = removeMessage.findField(19);
			
			if(symbolField != null) {
				filter.addField(symbolField);				
				List<Object> tobeRemoved = new ArrayList<Object>();
				Iterator<OEMessage> iter = oeServerMessagesStore.iterator(filter);					
	
				Object obj;	
				while(iter.hasNext()) {
					obj = iter.next();
					if(obj instanceof OETradeMessage)
						tobeRemoved.add(obj);
				}			
				
				oeServerMessagesStore.removeAll(tobeRemoved);
				
				logMessage("message.information.position.remove",
						   20,
						   new Object[] {symbolField.getDisplayString()});
				
				requestOrderData();
			}
		}		
	}
	
	/**
	 * For each matching trade message, the share count in field 22 is copied into both 36 and 22,
	 * and price 61 becomes price fields 62 and 61, carrying the edit's symbol and currency. Fields
	 * 110 and 348 are then copied. Log parameters are symbol, shares and price; an absent share or
	 * price field leaves its entry null, which MessageFormat prints as "null".
	 */
	protected void updatePosition(OEMessage updateMessage) {		
		synchronized(oeServerMessagesStore) {
			OEOvernightFilter filter = new OEOvernightFilter();
			OEField symbolField = updateMessage.findField(19);
			
			if(symbolField != null) {
				Object[] parameters = new Object[3];
				parameters[0] = symbolField.getDisplayString();
				filter.addField(symbolField);				
				Iterator<OEMessage> iter = oeServerMessagesStore.iterator(filter);
				
				Object obj;
				
				while(iter.hasNext()) {
					obj = iter.next();
					if(obj instanceof OETradeMessage) {
						OETradeMessage message = (OETradeMessage)obj;
						OEFieldLong sharesTradeField = updateMessage.getLong(22);
						
						if(sharesTradeField != null) {
							message.replaceField(new OEFieldLong(36, sharesTradeField.getInteger()));
							message.replaceField(updateMessage.findField(22));
							parameters[1] = sharesTradeField.getDisplayString();
						}
						
						OEFieldDouble priceField = updateMessage.getDouble(61);
						
						if(priceField != null) {
							String symbol = updateMessage.getSymbol();
							String currency = updateMessage.getString(348);

							message.replaceField(new OEFieldPrice(62, priceField.getDouble(), symbol, currency));
							message.replaceField(new OEFieldPrice(61, priceField.getDouble(), symbol, currency));
							parameters[2] = priceField.getDisplayString();
						}
						
						message.replaceField(updateMessage.findField(110));						
						message.replaceField(updateMessage.findField(348));						
					}
				}
				
				logMessage("message.information.position.adjust",
						   20,
						   parameters);
				
				requestOrderData();
			}			
		} 
	} 
	
	/**
	 * Same collect-then-remove pattern as removePosition, but matched on the client order ID in
	 * field 17 and not limited to overnight entries.
	 */
	protected void removeDoneAway(OEMessage removeMessage) {
		synchronized(oeServerMessagesStore) {
			OEFilter filter = new OEFilter();
			OEField orderIDClient = removeMessage.findField(17);
			
			if(orderIDClient != null) {
				filter.addField(orderIDClient);
				
				List<Object> tobeRemoved = new ArrayList<Object>();
				Iterator<OEMessage> iter = oeServerMessagesStore.iterator(filter);		
				
				Object obj;			
				while(iter.hasNext()) {
					obj = iter.next();
					if(obj instanceof OETradeMessage)
						tobeRemoved.add(obj);					
				}
				
				oeServerMessagesStore.removeAll(tobeRemoved);
				
				logMessage("message.information.done.away.remove",
						   20,
						   new Object[] {removeMessage.getSymbol(), orderIDClient.getDisplayString()});
				
				requestOrderData();
			}		
		} 
	} 
	
	/**
	 * For each matching trade message, shares from field 36 are written to 22. A trade also gets
	 * field 36, and its long 65284 is set to the same count; anything else gets field 37. Log
	 * parameters are symbol, order ID, shares and price.
	 */
	protected void updateDoneAway(OEMessage updateMessage) {
		synchronized(oeServerMessagesStore) {
			OEFilter filter = new OEFilter();
			OEField orderIDClient = updateMessage.findField(17);
			
			if(orderIDClient != null) {
				Object[] parameters = new Object[4];
				parameters[0] = updateMessage.getSymbol();
				parameters[1] = orderIDClient.getDisplayString();
				filter.addField(orderIDClient);
				Iterator<OEMessage> iter = oeServerMessagesStore.iterator(filter);
							
				Object obj;
				
				while(iter.hasNext()) {
					obj = iter.next();
					if(obj instanceof OETradeMessage) {
						OETradeMessage message = (OETradeMessage)obj;
						OEFieldLong sharesTradeField = updateMessage.getLong(36);
						
						if(sharesTradeField != null) {
							parameters[2] = sharesTradeField.getDisplayString();
							
							message.replaceField(new OEFieldLong(22, sharesTradeField.getInteger()));
							
							if(message.isATrade()) {
								message.replaceField(updateMessage.findField(36));
								message.getLong(65284).setInteger(sharesTradeField.getDataAsInt());
							} else {
								message.replaceField(new OEFieldLong(37, sharesTradeField.getInteger()));
							}
						}

						OEFieldDouble priceField = updateMessage.getDouble(62);
						
						if(priceField != null) {
							String symbol = updateMessage.getSymbol();
							String currency = updateMessage.getString(348);

							message.replaceField(new OEFieldPrice(62, priceField.getDouble(), symbol, currency));
							parameters[3] = priceField.getDisplayString();
						}
						
						message.replaceField(updateMessage.findField(42));
						
						message.replaceField(updateMessage.findField(104));						
						message.replaceField(updateMessage.findField(226));
						
						// Only one fee form is kept: when field 93 is present, it is copied and 92
						// is deleted; otherwise 92 is copied and 93 is deleted.
						OEField flatFee = updateMessage.findField(93);
						if(flatFee != null) {
							message.replaceField(updateMessage.findField(93));
							message.deleteAllField(92);
						} else {
							message.replaceField(updateMessage.findField(92));
							message.deleteAllField(93);
						}
												
						// Placed after the share, price and fee replacements, so those values are
						// already in the message when computeCommission runs.
						message.replaceField(message.computeCommission());

						message.replaceField(updateMessage.findField(348));
						
						if(message.isOption()) {
							message.replaceField(updateMessage.findField(388));
							message.replaceField(updateMessage.findField(694));
							message.replaceField(updateMessage.findField(377));
							message.replaceField(updateMessage.findField(836));
							message.replaceField(updateMessage.findField(379));							
							message.replaceField(updateMessage.findField(378));
							message.replaceField(updateMessage.findField(376));							
							message.replaceField(updateMessage.findField(1397)); 
						}
					}
				}
				
				logMessage("message.information.done.away.adjust",
						   20,
						   parameters);
				
				requestOrderData();
			}		
		} 
	} 
	
	/**
	 * Entry point for the replays started by requestOrderData(); objects that are not messages are
	 * returned untouched.
	 */
	public Object processObject(Object object) {
		if(object instanceof OEMessage) {
			delegateToViews((OEMessage)object);
		} 
		return object;
	}
		
	public void accountChanged(OEMessage orderMessage) {
		handleAccountMessage(orderMessage);
	} 
	
	public ToolBarFilterData getFilter() {
		return filterData;
	}
	
	class ViewItemListener implements ItemListener {
		public void itemStateChanged(ItemEvent itemEvent) {
		} 
	}

	/**
	 * Stores both dates as epoch milliseconds under the key; neither date may be null.
	 */
	public void addHistoryRange(String key, Date historyStart, Date historyEnd) {
		getFilter().getSearchCriteria().addHistoryRange(key, historyStart.getTime(), historyEnd.getTime());
	} 

	/**
	 * If removing the key leaves no ranges, the default range from the given defaults is installed
	 * again, so this path never leaves the criteria without a range. Failures are printed.
	 */
	public void removeHistoryRange(String key, OrderEntryDefaults defaults) {
		ToolBarFilterData posFilterData = getFilter();
		posFilterData.getSearchCriteria().removeHistoryRange(key);
		if(posFilterData.getSearchCriteria().getNumberOfRanges() == 0) {
			try {
				setHistoryRange(defaults);
			} catch(Exception err) {
				StringOut.printException(err);
			}
		}
	} 
	
	public boolean filteredMessage(OEMessage message) {
		ToolBarFilterData filterData = getFilter();
		return filterData.isMatch(message);
	} 

	public OEHistoryData getHistoryDataProducer() {
		return historyDataProducer;
	}

	
	public boolean isTreatSellsAsShort() {
		return treatSellsAsShort;
	}

	/**
	 * Passed on to the producer at once if it exists; otherwise doInit applies it when the
	 * producer is created.
	 */
	public void setTreatSellsAsShort(boolean treatSellsAsShort) {
		this.treatSellsAsShort = treatSellsAsShort;
		if(historyDataProducer != null) {
			historyDataProducer.setTreatSellAsShort(this.treatSellsAsShort);
		}
 	}
}
