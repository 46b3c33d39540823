package com.rentazo.fa.view.autoborrow;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.format.OEServerMessageFormatter;
import com.rentazo.fa.data.oe.AlwaysTrueOEMessageVerifier;
import com.rentazo.fa.data.oe.OEAutoBorrowCompanyList;
import com.rentazo.fa.data.oe.OEAutoBorrowProvider;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAutoBorrow;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEMessageLogon;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

/**
 * Handle processing messages between the client and the server for Auto Borrow.
 * Queue and process outgoing new, cancel and amend locate requests.
 * Receive server messages and associate them with their original request.
 * Process response, timeout, and error messages and invoke their corresponding call-back to a user supplied observer.
 */
public class AutoBorrowMessageHandler implements OEMessageReceivedHandler<OEMessageReceivedEvent> {

	private final static  ResourceHandler resources = Resource.getResource(IdeaLinkBundle.class);
	private final static AlwaysTrueOEMessageVerifier sendVerifier = new AlwaysTrueOEMessageVerifier();

	// Here are the approved values from the server
	private final static String STATUS_APPROVED_FULL = "approved";
	private final static String STATUS_APPROVED_PARTIAL = "partial";
	private final static String STATUS_APPROVED_REJECTED = "rejected";

	// Here are the possibly missing client header values
	private final static String CLIENT_TRADER_ID =  resources.getString("AB_ClientTraderId");
	private final static String CLIENT_TRADER_NAME =  resources.getString("AB_ClientTraderName");
	private final static String CLIENT_TRADER_PHONE =  resources.getString("AB_ClientTraderPhone");

	// Possible error messages
	private static final String MISSING_USER_VALUE = AutoBorrowMessageHandler.resources.getString("AB_MissingUserValue");
	private static final String MISSING_VALUE = AutoBorrowMessageHandler.resources.getString("AB_MissingValue");
	private static final String MISSING_SYMBOL_DATA = AutoBorrowMessageHandler.resources.getString("AB_MissingSymbolData");
	private static final String QTY_MUST_BE_GT_0 = AutoBorrowMessageHandler.resources.getString("AB_QtyInvalid");


	private OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;

	private final AtomicBoolean shutdown = new AtomicBoolean(false);
	private final AtomicBoolean shutdownWhenComplete = new AtomicBoolean(false);

	private final RequestProcessorThread sendThread = new RequestProcessorThread();
	private final BlockingQueue<LocateNode> sendQueue = new LinkedBlockingQueue<LocateNode>();

	private final ActiveRequests activeRequests = new ActiveRequests();

	/**
	 * This is a static count shared by all instances and is used only for the log lines.
	 */
	private static int instanceCount = 0;


	/**
	 * The constructor already starts the thread. A later call to start() throws
	 * IllegalThreadStateException.
	 */
	public AutoBorrowMessageHandler() {
		++instanceCount;
		StringOut.println("AutoBorrowMessageHandler OPEN:  <<<<<< instance count = " + instanceCount + " >>>>>>");
		this.installListeners();
		this.start();
    }


	public void start() {
		this.sendThread.start();
	}


	/**
	 * Clearing shutdownWhenComplete first cancels a pending drain if shutdownWhenComplete() was
	 * called earlier and the thread has not yet checked the flag. getAndSet makes the teardown run
	 * once across both shutdown methods.
	 */
	public void shutdown() {
		this.shutdownWhenComplete.set(false);
		if (!this.shutdown.getAndSet(true)) {
			this.sendThread.interrupt();
			--instanceCount;
			StringOut.println("AutoBorrowMessageHandler CLOSE: <<<<<< instance count = " + instanceCount + " >>>>>>");
			this.uninstallListeners();
			this.shutdownActiveRequests("shutting down...");
		}
	}


	/**
	 * Active requests are still ended with onShutdown. Only the send queue is drained.
	 */
	public void shutdownWhenComplete() {
		this.shutdownWhenComplete.set(true);
		if (!this.shutdown.getAndSet(true)) {
			this.sendThread.interrupt();
			--instanceCount;
			StringOut.println("AutoBorrowMessageHandler CLOSE: <<<<<< instance count = " + instanceCount + " >>>>>>");
			this.uninstallListeners();
			this.shutdownActiveRequests("shutting down...");
		}
	}


	private void installListeners() {
		// Installs the listener at most once per instance, even if called again.
		if (this.messageListener == null) {
			this.messageListener = OEMessageReceivedListener.newListener(this, this);
			EventRegistry.addListener("OEMessageReceivedEvent", this.messageListener);
		}
	}


	private void uninstallListeners() {
		if (this.messageListener != null) {
			EventRegistry.removeListener("OEMessageReceivedEvent", this);
			this.messageListener = null;
		}
	}


	private class RequestProcessorThread extends Thread {
		@Override
		public void run() {
			try {
				// Any exception from sendRequest is printed and the loop keeps running. Only the
				// shutdown flag ends it.
				while (!shutdown.get()) {
					try {
						LocateNode node = sendQueue.take();
						this.sendRequest(node);
					} catch (InterruptedException ie) {
						// interrupting the thread on shutdown wakes it from take()
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// we may have been put into shutdown state
				if (shutdownWhenComplete.get()) {
					// flush the items that may remain in the queue
					LocateNode node = sendQueue.poll();
					while (node != null) {
						this.sendRequest(node);
						node = sendQueue.poll();
					}
				}
			} finally {
				// After a plain shutdown(), anything still queued is discarded without being sent.
				sendQueue.clear();
			}
		}


		private void sendRequest(LocateNode node) {
			String locateId = node.getLocateId();
			int msgType = node.getRequestType();
			OEMessageAutoBorrow requestMessage = node.getRequestMessage();
			boolean newLocateRequest = msgType == 951;
			boolean cancelRequest = msgType == 953;
			boolean amendLocateRequest = msgType == 952;

			// New and amend messages are sent only while their locate id is still in
			// activeRequests. A cancel that removed the entry before this thread got to it
			// suppresses the send and the onNewLocateSend callback.
			if (newLocateRequest) {
				LocateNode requestNode = activeRequests.get(locateId);
				if (requestNode != null) {
					int requestID = NServerConnection.getNewRequestID();
					// The id goes on the stored node, not on the queued copy. The copy has its own
					// request id set, and removeByRequestId searches only the stored nodes.
					requestNode.addRequestID(requestID);
					StringOut.println("OE_AUTO_BORROW_REQ_NEW #" + locateId + " clientRequestID #" + requestID);

					// The callback runs on the copy and then cleans up the copy only. The stored
					// node keeps its observer and data for the response.
					InvokeLater invoker = new InvokeLater(node) {
						@Override
						public void run() {
							LocateNode node = (LocateNode)this.getObject();
							node.getStateObserver().onNewLocateSend(node.getRequestMessage(), node.getCustomData());
							node.cleanup();
						}
					};
					invoker.invoke();
					// requestMessage was read into a local before invoke(), so the deferred
					// cleanup of the node cannot clear what is sent here.
					OEServerConnection.sendMessageWithRequestId(requestMessage, sendVerifier, 1023, requestID);
				}
			} else if (amendLocateRequest) {
				LocateNode requestNode = activeRequests.get(locateId);
				if (requestNode != null) {
					int requestID = NServerConnection.getNewRequestID();
					requestNode.addRequestID(requestID);
					StringOut.println("OE_AUTO_BORROW_REQ_NEW #" + locateId + " clientRequestID #" + requestID);

					InvokeLater invoker = new InvokeLater(node) {
						@Override
						public void run() {
							LocateNode node = (LocateNode)this.getObject();
							node.getStateObserver().onNewLocateSend(node.getRequestMessage(), node.getCustomData());
							node.cleanup();
						}
					};
					invoker.invoke();
					OEServerConnection.sendMessageWithRequestId(requestMessage, sendVerifier, 1023, requestID);
				}
			} else if (cancelRequest) {
				// This request id is logged but not stored, so router errors for a cancel cannot
				// be matched by id.
				int requestID = NServerConnection.getNewRequestID();
				StringOut.println("OE_AUTO_BORROW_REQ_CANCEL #" + node.getRequestMessage().getRootLocateId() + " clientRequestID #" + requestID);

				InvokeLater invoker = new InvokeLater(node) {
					@Override
					public void run() {
						LocateNode node = (LocateNode)this.getObject();
						node.getStateObserver().onCancelSend(node.getRequestMessage(), node.getCustomData());
						node.cleanup();
					}
				};
				invoker.invoke();
				OEServerConnection.sendMessageWithRequestId(requestMessage, sendVerifier, 1023, requestID);
			}
		}
	} // RequestProcessorThread


	// Send an autoborrow "Request New" (951) message to the OE server
	public void newLocate(AutoBorrowData abData, String locateId, boolean acceptPartialLocate, boolean locateModeBoth, AutoBorrowStateObserver observer, Object customData) {
		if (shutdown.get()) {
			return;
		}

		try {
			// The observer is always wrapped, even when it is null, so node callbacks never
			// dereference a null observer. The wrapper just skips the call.
			observer = new ObserverWrapper(observer);
            OEMessageAutoBorrow message = (OEMessageAutoBorrow)OEMessageFactory.createOEMessage(951);

			// Only null is replaced. An empty locate id passes through, ActiveRequests.put ignores
			// it, and the request is never stored or sent.
			if (locateId == null) {
                locateId = AutoBorrowUtil.getUniqueLocateId();
			}

            int providerID = abData.getRequestedProviderId();
            int requestQuantity = abData.getRequestedQuantity();
            SymbolData symbolData = abData.getSymbolData();

            // grab the provider from the abData object
            OEAutoBorrowProvider provider = abData.getAutoBorrowProvider();
            // If the master list has no provider for this id either, the next provider call
            // throws. The catch below prints it, and nothing is queued or reported.
            if (provider == null) {
                // we didn't get a copy of the provider, probably because NILL provider used
                // find a provider for this provider ID
                provider = OEAutoBorrowCompanyList.getMasterList().getAutoBorrowProvider(providerID);
            }

            // Set the Client ID based on the provider.
            message.setLocateId(locateId);
            message.setProviderID(providerID);
            message.setCompanyId(abData.getCompanyId());
            message.setTertiaryAccount(abData.getTertiaryAccnt());
			message.setClientID(provider.getClientID());
			message.setRelmID(provider.getRelmID());
			message.setAcceptPartial(acceptPartialLocate);

			if (locateModeBoth) {
				message.setLocateModeBoth();
			} else {
				// Locate just the auto-locate quantity, not both manual and auto-locate.
				message.setLocateModeAuto();
			}

			if (!addHeaderFields(message, observer, customData)) {
				return;
			}

			if (!addSymbolFields(message, symbolData, requestQuantity, observer, customData)) {
				return;
			}

            // This runs after addSymbolFields so the replacement applies to the message with its
            // symbology already appended.
            if (providerID == 0) {
                // this is for the JPM borrow, we need the country code change before we send the message
                updateCountryCodeJPM(message, symbolData);
            }

			message.setRequestTime();

			LocateNode locateNode = new LocateNode();
			locateNode.setCustomData(customData);
			locateNode.setRequestMessage(message);
			locateNode.setStateObserver(observer);

			// Keep references to user supplied data while it waits for this request to be sent, or to receive its response.
			// If the queue is still active/running then we know we are not in shutdown so add the locate data for later matching.
			if (!shutdown.get()) {
				// The entry must be stored before the node is queued. Otherwise the send thread
				// could find no active entry and drop the request.
				this.activeRequests.put(locateId, locateNode);

				// The node kept in the active requests receives the response message later,
				// so queue a separate copy to be sent.
                LocateNode copyLocateNode = new LocateNode(locateNode);

				this.sendQueue.add(copyLocateNode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	} // newLocate()


	// Send an autoborrow "Amend" (952) message to the OE server
	public void amendLocate(AutoBorrowData abData, int requestQuantity, String locateId, String lastLocateId, String origLocateId, boolean acceptPartialLocate, boolean locateModeBoth, AutoBorrowStateObserver observer, Object customData) {
		if (shutdown.get()) {
			return;
		}

		try {
			observer = new ObserverWrapper(observer);
            OEMessageAutoBorrow message = (OEMessageAutoBorrow)OEMessageFactory.createOEMessage(952);

			if (locateId == null) {
                locateId = AutoBorrowUtil.getUniqueLocateId();
			}

			// Falls back to lastLocateId when no root id is given, so an amend of an amend still
			// carries a root.
			if (Util.isEmpty(origLocateId)) {
				// if there is no info on this field then just grab the last one
				origLocateId = lastLocateId;
			}

            int providerID = abData.getRequestedProviderId();
            SymbolData symbolData = abData.getSymbolData();

			// grab the provider from the abData object
            OEAutoBorrowProvider provider = abData.getAutoBorrowProvider();
            if (provider == null) {
                // we didn't get a copy of the provider, probably because NILL provider used
                // find a provider for this provider ID
                provider = OEAutoBorrowCompanyList.getMasterList().getAutoBorrowProvider(providerID);
            }

            // Set the Client ID based on the provider.
            message.setLocateId(locateId);
			message.setPrevLocateId(lastLocateId);
			message.setRootLocateId(origLocateId);
            message.setProviderID(providerID);
            message.setCompanyId(abData.getCompanyId());
			message.setTertiaryAccount(abData.getTertiaryAccnt());
			message.setClientID(provider.getClientID());
			message.setRelmID(provider.getRelmID());
			message.setAcceptPartial(acceptPartialLocate);

			if (locateModeBoth) {
				message.setLocateModeBoth();
			} else {
				// Locate just the auto-locate quantity, not both manual and auto-locate.
				message.setLocateModeAuto();
			}

			if (!addHeaderFields(message, observer, customData)) {
				return;
			}

			if (!addSymbolFields(message, symbolData, requestQuantity, observer, customData)) {
				return;
			}

            if (providerID == 0) {
                // this is for the JPM borrow, we need the country code change before we send the message
                updateCountryCodeJPM(message, symbolData);
            }

			message.setRequestTime();

			LocateNode locateNode = new LocateNode();
			locateNode.setCustomData(customData);
			locateNode.setRequestMessage(message);
			locateNode.setStateObserver(observer);

			if (!shutdown.get()) {
				this.activeRequests.put(locateId, locateNode);

				LocateNode copyLocateNode = new LocateNode(locateNode);
				this.sendQueue.add(copyLocateNode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	} // amendLocate()


	// Tell the server to cancel the active locate request that matches the given locate ID.
	public void cancelRequest(String locateId, String originalLocateId, int providerId, AutoBorrowStateObserver observer, Object customData, int companyId) {
		if (Util.isEmpty(locateId)) {
			return;
		}

		try {
			if (Util.isEmpty(originalLocateId)) {
				originalLocateId = locateId;
			}

			observer = new ObserverWrapper(observer);
            String prevLocateId = locateId;
            String rootLocateId = originalLocateId;
            String newLocateId = AutoBorrowUtil.getUniqueLocateId();

			// remove this locate id from the list of active requests.
			LocateNode requestNode = this.activeRequests.remove(locateId);
			if (requestNode == null && !Util.equals(locateId, originalLocateId)) {
				requestNode = this.activeRequests.remove(originalLocateId);
			}

			if (requestNode != null) {
				OEMessageAutoBorrow requestMessage = requestNode.getRequestMessage();

				// get the important values from the message object to be reused
				// (we may have gotten passed the incorrect values)
				prevLocateId = requestMessage.getLocateId();
				rootLocateId = requestMessage.getRootLocateId();
				if (Util.isEmpty(rootLocateId)) {
					rootLocateId = prevLocateId;
				}

				// Nullify the references we kept to the data objects associated with this locate request.
				requestNode.cleanup();
			}

			OEMessageAutoBorrow message = (OEMessageAutoBorrow)OEMessageFactory.createOEMessage(953);
			message.setLocateId(newLocateId);
			message.setPrevLocateId(prevLocateId);
			message.setRootLocateId(rootLocateId);
            // Provider and company come from the caller, not from the stored request.
            message.setProviderID(providerId);
            message.setCompanyId(companyId);

			if (!addHeaderFields(message, observer, customData)) {
				return;
			}

			message.setRequestTime();

			LocateNode cancelNode = new LocateNode();
			cancelNode.setCustomData(customData);
			cancelNode.setRequestMessage(message);
			cancelNode.setStateObserver(observer);

			// Cancel nodes are never put in activeRequests, so responses to a cancel cannot be
			// matched to this observer.
			if (!shutdown.get()) {
				// We don't need to keep a reference to this cancel request when it is sent.
				// We can just dispose of all the references to the data objects.
				this.sendQueue.add(cancelNode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	} // cancelRequest()


	// There might be times when we just want to send out a cancel, without have the user object and stuff.
	public static void cancelRequest(String locateId, String originalLocateId) {
		if (Util.isEmpty(locateId)) {
			return;
		}

		try {
			if (Util.isEmpty(originalLocateId)) {
				originalLocateId = locateId;
			}
			String prevLocateId = locateId;
			String rootLocateId = originalLocateId;
			String newLocateId = AutoBorrowUtil.getUniqueLocateId();
			OEMessageAutoBorrow message = (OEMessageAutoBorrow)OEMessageFactory.createOEMessage(953);
			message.setLocateId(newLocateId);
			message.setPrevLocateId(prevLocateId);
			message.setRootLocateId(rootLocateId);
			if (!addHeaderFields(message, null, null)) {
				return;
			}
			message.setRequestTime();
			StringOut.println("OE_AUTO_BORROW_REQ_CANCEL #" + rootLocateId);
			OEServerConnection.sendMessage(message, sendVerifier, 1023);
		} catch (Exception e) {
			e.printStackTrace();
		}
	} // cancelRequest()


	// Fill in the Client Trader information.
	private static boolean addHeaderFields(OEMessageAutoBorrow message, AutoBorrowStateObserver stateObserver, Object customData) {
		String clientTraderId = getClientTraderId();
		String clientTraderName = getClientTraderName();
		String clientTraderPhone = getClientTraderPhone();

		// Checks stop at the first missing value, so only one validation error is reported per
		// call.
		if (!validateRequiredUserValue(CLIENT_TRADER_ID, clientTraderId, stateObserver, customData)) {
			return false;
		}
		if (!validateRequiredUserValue(CLIENT_TRADER_NAME, clientTraderName, stateObserver, customData)) {
			return false;
		}
		if (!validateRequiredUserValue(CLIENT_TRADER_PHONE, clientTraderPhone, stateObserver, customData)) {
			return false;
		}

		message.setClientTraderId(clientTraderId);
		message.setClientTraderName(clientTraderName);
		message.setClientContactNum(clientTraderPhone);

		return true;
	}


	// Get user's login ID so we can use it as the
	// client trader ID in the Auto Borrow request message.
	private static String getClientTraderId() {
		String loginUsername = null;
		DataSource userData = UserData.getMasterUser();
		if (userData != null) {
			OEMessageLogon oemLogon = (OEMessageLogon)userData.getOELogon();
			if (oemLogon != null) {
				loginUsername = oemLogon.getUsername();
			}
		}
		return loginUsername;
	}


	// Get the trader name from the connected message so we can use it as the
	// client trader name in the Auto Borrow request message.
	private static String getClientTraderName() {
		String name = null;
		OEConnected connected = OEServerConnection.getConnectedMessage();
		if (connected != null) {
			OEField field = connected.findField(5889);
			if (field != null) {
				name = field.getDisplayString();
			}
		}
		return name;
	}


	// Get the trader phone number from the connected message so we can use it as the
	// client contact number in the Auto Borrow request message.
	private static String getClientTraderPhone() {
		String phone = null;
		OEConnected connected = OEServerConnection.getConnectedMessage();
		if (connected != null) {
			OEField field = connected.findField(5897);
			if (field != null) {
				phone = field.getDisplayString();
			}
		}
		return phone;
	}


	private static boolean validateRequiredUserValue(String fieldName, Object value, AutoBorrowStateObserver stateObserver, Object customData) {
		// A null value is not a String, so it takes the MISSING_VALUE branch. An empty string gets
		// MISSING_USER_VALUE. The getters return null when there is no master user, logon or
		// connected message.
		if (value instanceof String) {
			if (Util.isEmpty((String)value)) {
				String error = MessageFormat.format(MISSING_USER_VALUE, fieldName);
				onValidateErrorLater(stateObserver, error, customData);
				return false;
			}
		} else if (value == null) {
			String error = MessageFormat.format(MISSING_VALUE, fieldName);
			onValidateErrorLater(stateObserver, error, customData);
			return false;
		}

		return true;
	}


	private static void onValidateErrorLater(AutoBorrowStateObserver stateObserver, String message, Object customData) {
		if (stateObserver != null && !Util.isEmpty(message)) {
			// Errors are delivered later on the Swing event thread, after the request method has
			// returned. A null observer, which only the static cancel passes, means no report.
			SwingUtilities.invokeLater(new ValidateErrorLater(stateObserver, message, customData));
		}
	}


	static class ValidateErrorLater implements Runnable {
		AutoBorrowStateObserver stateObserver;
		String message;
		Object customData;

		public ValidateErrorLater(AutoBorrowStateObserver stateObserver, String message, Object customData) {
			this.stateObserver = stateObserver;
			this.message = message;
			this.customData = customData;
		}

		@Override
		public void run() {
			if (this.stateObserver != null && !Util.isEmpty(this.message)) {
				this.stateObserver.onValidateError(this.message, this.customData);
			}
		}
	}


	// Fill in Symbol information.
	private static boolean addSymbolFields(OEMessageAutoBorrow message, SymbolData symbolData, int quantity, AutoBorrowStateObserver stateObserver, Object customData) {

		if (symbolData == null) {
			onValidateErrorLater(stateObserver, MISSING_SYMBOL_DATA, customData);
			return false;
		}

		// Zero and negative quantities are rejected before any field is written.
		if (quantity < 1) {
			onValidateErrorLater(stateObserver, QTY_MUST_BE_GT_0, customData);
			return false;
		}

		message.setRequestedQuantity(quantity);
		message.setSymbol(symbolData.getRentazoSymbol());
		// Future is tested before option, so a symbol reporting both gets 1. Anything that is
		// neither keeps 3.
		int securityType = 3;
		if (symbolData.isFuture()) {
			securityType = 1;
		} else if (symbolData.isOption()) {
			securityType = 2;
		}
		message.addField(new OEFieldLong(245, securityType));

		// Send this field too...
		OEUtil.addInstrumentType(message, symbolData);

		OEUtil.appendSymbology(symbolData, message);

		return true;
	}


    // This updates the countryCodeJPM field with proper value
    // this special field is only used for JPM auto borrow and it is required.
    // they require an ISO 3166 2-character country code
    private static void updateCountryCodeJPM (OEMessage message, SymbolData symbolData) {
        int exchangeId = symbolData.getExchangeInt();
        // gotta have the exchangeid
        if (exchangeId != 0) {
            // With no exchange id, no exchange code, or no alpha-2 code, the message keeps
            // whatever country field it already has.
            ExchangeCode exchangeCode = ExchangeCode.getExchangeCodeFromList(exchangeId);
            if (exchangeCode != null) {
                String countryID = exchangeCode.getCountryCodeAlpha2();
                if (countryID != null) {
                    message.replaceField(new OEFieldString(569, countryID));
                }
            }
        }
    } // updateCountryCodeJPM()


	// The server has sent us a message for Auto-Borrow, as we are the recipient of this message,
	// we can associate the message with its particular request.
	public void handleMessage(OEMessageReceivedEvent e) {
		if (shutdown.get()) {
			return;
		}

		boolean handleMessage = false;
		OEMessage message = e.getMessage();
		int type = message.getID();

		// Only types 535 and 20480 with field 179 equal to 1023, the value passed as the
		// destination when sending, and the listed response types reach processResponse. Every
		// other message is ignored.
		switch (type) {
			case 535:
				// Before taking drastic measures, check to make sure this has to do with Auto Borrows
				OEField field = message.findField(179);
				if (field != null) {
					if (field.getDataAsInt() == 1023) {
						field = message.findField(190);
						if (field != null && field instanceof OEFieldBoolean) {
							boolean available = ((OEFieldBoolean)field).getBoolean();
							// Only an unavailable notice is handled. An available notice for the
							// same destination is ignored.
							if (!available) {
								// Messages to master router are currently blocked.
								// This message's destination is master router and it is now blocked.
								handleMessage = true;
							}
						}
					}
				}
				break;

			case 20480:
				// Before taking drastic measures, check to make sure this has to do with Auto Borrows.
				field = message.findField(179);
				if (field != null) {
					if (field.getDataAsInt() == 1023) {
						handleMessage = true;
					}
				}
				break;

			default:
				// Now it may be a response message, so see if I can get it handled.
				if (type == 954
					|| type == 955
					|| type == 958
					|| type == 959
					|| type == 960
				) {
					handleMessage = true;
					break;
				}
				break;
		} // switch

		if (handleMessage) {
			Object invokeLaterObject = null;

			// Auto-borrow responses need a non-empty locate id that matches a stored request.
			// Others are logged or dropped here, before any deferred work.
			if (message instanceof OEMessageAutoBorrow) {
				String locateId = ((OEMessageAutoBorrow)message).getLocateId();
				if (!Util.isEmpty(locateId)) {
					LocateNode locateRequest = this.activeRequests.get(locateId);
					if (locateRequest != null) {
						// The response is stored on the node now and read back when the deferred
						// processResponse looks the node up again by the same id.
						locateRequest.setResponseMessage((OEMessageAutoBorrow)message);
						invokeLaterObject = locateId;
					}
				} else {
					StringOut.println("Received Auto Borrow message type " + type + " with no locate id");
					StringOut.println(message.toString(2));
				}
			} else {
				// Handled messages that are not auto-borrow messages are passed on whole and go to
				// the service or router error handling.
				invokeLaterObject = message;
			}

			if (invokeLaterObject != null) {
				InvokeLater invoker = new InvokeLater(invokeLaterObject) {
					@Override
					public void run() {
						AutoBorrowMessageHandler.this.processResponse(this.getObject());
					}
				};
				invoker.invoke();
			}
		}
	} // handleMessage()


	// Try to match the current server message with a client locate object.
	// On a match the objects close stuff.
	// Value holds either a client locate id, or an OEMessage if it is something we aren't expecting.
	private void processResponse(Object obj) {
		if (shutdown.get()) {
			return;
		}

		try {
			if (obj instanceof String) {
				// We have a locate id, let's find the request that matches this locateId, and then process it.
				String locateId = (String)obj;
				// Every matched response ends the request. The node is removed before dispatch, so
				// later messages for the same locate id find nothing, even for types that only
				// log.
				LocateNode node = this.activeRequests.remove(locateId);
				if (node == null) {
					return;
				}
				OEMessageAutoBorrow message = node.getResponseMessage();
				int type = message.getID();

				switch (type) {
					case 954:
						StringOut.println("OE_AUTO_BORROW_RESP_ERROR #" + locateId);
						onError(node);
						break;
					case 955:
						onRequestStatus(node);
						break;
					case 956:
						StringOut.println("OE_AUTO_BORROW_RESP_CANCEL #" + locateId);
						onCancelResponse(node);
						break;
					case 958:
						StringOut.println("OE_AUTO_BORROW_UNKNOWN_MESSAGE #" + locateId);
						break;
					case 959:
						StringOut.println("OE_AUTO_BORROW_UNDELIVERABLE_MESSAGE #" + locateId);
						onUndeliverableError(node);
						break;
					case 960:
						StringOut.println("OE_AUTO_BORROW_INVALID_FIELD_MESSAGE #" + locateId);
						onMissingFieldError(node);
						break;
				} // switch
			} else if (obj instanceof OEMessage) {
				// This was a message type that is not specific to the Auto Borrow, so handle it here...
				OEMessage message = (OEMessage)obj;
				int type = message.getID();

				// The property is read for each message, so test mode can be switched while
				// running.
				boolean isTest = Boolean.parseBoolean(System.getProperty("autoBorrowTest", Boolean.FALSE.toString()));
				if (isTest) {
					// The Test Server returns a message back that is not quite what we expect.
					// For this server we don't have a specific Full Approved code to look for,
					// so check for a router error message, which
					// contains the OEClientRequestID field, and use this to find the LocateNode.

					int requestID = 0;
					OEFieldLong routerErrorType = message.getLong(65435);
					if (routerErrorType != null) {
						OEField field = message.findField(61731);
						if (field instanceof OEFieldLong) {
							requestID = ((OEFieldLong)field).getInteger();
						}
					}

					// In test mode, a router error carrying a request id is treated as a full
					// approval of that request. With no id, handling falls through to the normal
					// switch.
					if (requestID != 0) {
						LocateNode node = this.activeRequests.removeByRequestId(requestID);
						if (node == null) {
							return;
						}
						onTestFullApprove(node);
						return;
					}
				}

				switch (type) {
					case 535:
						// If messages cannot be sent to Master Trading Router destination (i.e. this destination is not available),
						// then notify all active locate requests of the error.
						StringOut.println("OE_FRAMEWORK_SERVICE_AVAIL");
						onServiceError(message);
						break;
					case 20480:
						// If a particular Locate Request was never received by the server (i.e. router error)
						// then notify the particular locate request storing the the request id sent out with the original request.
						StringOut.println("OE_ROUTER_ERROR");
						onRouterError(message);
						break;
				} // switch
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	} // processResponse()


	private void onRequestStatus(LocateNode node) {
		OEMessageAutoBorrow message = node.getResponseMessage();
		OEMessageAutoBorrow request = node.getRequestMessage();
		String locateId = request.getLocateId();
		// Status is compared ignoring case. Any value other than the three known ones triggers no
		// callback, and the node has already been removed.
		String status = message.findField(990).getDisplayString();
		boolean approvedFull = STATUS_APPROVED_FULL.equalsIgnoreCase(status);
		boolean approvedPartial = STATUS_APPROVED_PARTIAL.equalsIgnoreCase(status);
		boolean rejected = STATUS_APPROVED_REJECTED.equalsIgnoreCase(status);
		if (approvedFull) {
			StringOut.println("OE_AUTO_BORROW_RESP_FULL_APPROVE #" + locateId);
			this.onFullApprove(node);
		} else if (approvedPartial) {
			StringOut.println("OE_AUTO_BORROW_RESP_PARTIAL_APPROVE #" + locateId);
			this.onPartialApprove(node);
		} else if (rejected) {
			StringOut.println("OE_AUTO_BORROW_RESP_REJECT #" + locateId);
			this.onRejected(node);
		}
	}


	private void onTestFullApprove(LocateNode node) {
		node.getStateObserver().onFullApproveTest(node.getRequestMessage(), node.getResponseMessage(), node.getCustomData());
		node.cleanup();
	}


	private void onFullApprove(LocateNode node) {
		node.getStateObserver().onFullApprove(node.getRequestMessage(), node.getResponseMessage(), node.getCustomData());
		node.cleanup();
	}


	private void onPartialApprove(LocateNode node) {
		node.getStateObserver().onPartialApprove(node.getRequestMessage(), node.getResponseMessage(), node.getCustomData());
		node.cleanup();
	}


	private void onRejected(LocateNode node) {
		node.getStateObserver().onRejected(node.getRequestMessage(), node.getResponseMessage(), node.getCustomData());
		node.cleanup();
	}


	private void onError(LocateNode node) {
		node.getStateObserver().onError(node.getRequestMessage(), node.getResponseMessage(), node.getCustomData());
		node.cleanup();
	}


	private void onMissingFieldError(LocateNode node) {
		node.getStateObserver().onMissingFieldError(node.getRequestMessage(), node.getResponseMessage(), node.getCustomData());
		node.cleanup();
	}


	private void onUndeliverableError(LocateNode node) {
		node.getStateObserver().onUndeliverableError(node.getRequestMessage(), node.getResponseMessage(), node.getCustomData());
		node.cleanup();
	}


	/**
	 * A cancel response only releases references. No observer callback is made.
	 */
	private void onCancelResponse(LocateNode node) {
		node.cleanup();
	}


	/**
	 * Every waiting request gets the same service message and is removed, whatever its locate id.
	 */
	private void onServiceError(OEMessage message) {
		// Notify all active locate requests of this error, and remove from queue.
		HashMap<String, LocateNode> map = this.activeRequests.removeAll();
		Set<Map.Entry<String, LocateNode>> entrySet = map.entrySet();
		for (Map.Entry<String, LocateNode> entry : entrySet) {
			LocateNode node = entry.getValue();
			node.getStateObserver().onServiceError(node.getRequestMessage(), message, node.getCustomData());
			node.cleanup();
		}
		map.clear();
	}


	private void onRouterError(OEMessage message) {
		int requestID = 0;

		OEFieldLong routerErrorType = message.getLong(65435);
		if (routerErrorType != null) {
			OEField field = message.findField(61731);
			if (field instanceof OEFieldLong) {
				requestID = ((OEFieldLong)field).getInteger();
			}
		}

		String error = OEServerMessageFormatter.formatMessage(message, 45);
		StringOut.println("Auto Borrow OE_ROUTER_ERROR: " + error);
		StringOut.println("    clientRequestID #" + requestID);

		if (requestID == 0) {
			// Notify all active requests of this error, and remove from queue.
			// We don't have any particular request to target this message.
			// This happens when we send a request with a tertiary account
			// that doesn't exist for the user, so the master router rejects it.
			HashMap<String, LocateNode> map = this.activeRequests.removeAll();
			Set<Map.Entry<String, LocateNode>> entrySet = map.entrySet();
			for (Map.Entry<String, LocateNode> entry : entrySet) {
				LocateNode node = entry.getValue();
				node.getStateObserver().onRouterError(node.getRequestMessage(), message, node.getCustomData());
				node.cleanup();
			}
			map.clear();
		} else {
			// We found the locate request id that was sent out in the message responsible for this error,
			// so only notify this particular request, and only remove this one from the queue.
			LocateNode node = this.activeRequests.removeByRequestId(requestID);
			if (node != null) {
				node.getStateObserver().onRouterError(node.getRequestMessage(), message, node.getCustomData());
				node.cleanup();
			}
		}
	}


	/**
	 * Called on shutdown. Each waiting request gets onShutdown and is released.
	 */
	private void shutdownActiveRequests(String errorMessage) {
		HashMap<String, LocateNode> map = this.activeRequests.removeAll();
		Set<Map.Entry<String, LocateNode>> entrySet = map.entrySet();
		for (Map.Entry<String, LocateNode> entry : entrySet) {
			LocateNode node = entry.getValue();
			node.getStateObserver().onShutdown(node.getRequestMessage(), node.getCustomData());
			node.cleanup();
		}
		map.clear();
	}




	// Keeps track of the outgoing requests that are still waiting for a response, keyed by locate id.
	private static class ActiveRequests {

        private ConcurrentHashMap<String, LocateNode> activeRequests = new ConcurrentHashMap<String, LocateNode>();


		public ActiveRequests() {
		}


		/**
		 * An empty id or null node is ignored. A duplicate locate id replaces the earlier node,
		 * which then gets no callback.
		 */
		public void put(String locateId, LocateNode node) {
			if (Util.isEmpty(locateId) || node == null) {
				return;
			}
			this.activeRequests.put(locateId, node);
			this.showActiveRequestsCount();
		}


		public LocateNode get(String locateId) {
			if (Util.isEmpty(locateId)) {
				return null;
			}
			return findRequest(locateId, false);
		}


		public boolean contains(String locateId) {
			if (Util.isEmpty(locateId)) {
				return false;
			}
			return findRequest(locateId, false) != null;
		}


		public LocateNode remove(String locateId) {
			if (Util.isEmpty(locateId)) {
				return null;
			}
			return findRequest(locateId, true);
		}


		public LocateNode removeByRequestId(int requestId) {
			return findRequestByRequestID(requestId, true);
		}


		/**
		 * Returns a detached copy so callers can notify observers without touching the live map.
		 */
		public HashMap<String, LocateNode> removeAll() {
			HashMap<String, LocateNode> map = new HashMap<String, LocateNode>(this.activeRequests);
			this.activeRequests.clear();
			this.showActiveRequestsCount();
			return map;
		}


		/**
		 * Lookup runs in two stages. An exact key match wins. Failing that, a snapshot of the map
		 * is scanned and each entry's request is checked for a matching locate id, then root id,
		 * then previous id. Example: an amend stored under key "B" with prev "A" and root "A" is
		 * found for "A" through its root id. When several amends share a root, the first entry in
		 * HashMap iteration order wins, so which one is returned is not fixed.
		 */
		private LocateNode findRequest(String findLocateId, boolean removeIfFound) {
			LocateNode foundRequest = null;

			if (removeIfFound) {
				foundRequest = this.activeRequests.remove(findLocateId);
				this.showActiveRequestsCount();
			} else {
				foundRequest = this.activeRequests.get(findLocateId);
			}

			if (foundRequest != null) {
				return foundRequest;
			}

			String mapLocateId = null;

			HashMap<String, LocateNode> map = new HashMap<String, LocateNode>(this.activeRequests);
			Set<Map.Entry<String, LocateNode>> entrySet = map.entrySet();
			LOOK_FOR_MATCHING_LOCATE_ID:
			for (Map.Entry<String, LocateNode> entry : entrySet) {
				LocateNode request = entry.getValue();
				if (request == null) {
					continue LOOK_FOR_MATCHING_LOCATE_ID;
				}

				OEMessageAutoBorrow message = request.getRequestMessage();
				if (message == null) {
					continue LOOK_FOR_MATCHING_LOCATE_ID;
				}

				if (Util.equals(findLocateId, message.getLocateId())) {
					mapLocateId = entry.getKey();
					foundRequest = request;
					break LOOK_FOR_MATCHING_LOCATE_ID;
				}

				if (Util.equals(findLocateId, message.getRootLocateId())) {
					mapLocateId = entry.getKey();
					foundRequest = request;
					break LOOK_FOR_MATCHING_LOCATE_ID;
				}

				if (Util.equals(findLocateId, message.getPrevLocateId())) {
					mapLocateId = entry.getKey();
					foundRequest = request;
					break LOOK_FOR_MATCHING_LOCATE_ID;
				}
			}

			map.clear();

			// The removal uses the map key found by the scan, not the searched id, because a root
			// or previous-id match sits under a different key.
			if (mapLocateId != null && removeIfFound) {
				this.activeRequests.remove(mapLocateId);
				this.showActiveRequestsCount();
			}

			return foundRequest;
		}


		/**
		 * Request ids are only recorded on new and amend nodes when the send thread sends them. A
		 * router error carrying the id of a cancel, or of a request not yet sent, matches nothing
		 * here.
		 */
		private LocateNode findRequestByRequestID(int findRequestId, boolean removeIfFound) {
			LocateNode foundRequest = null;
			String mapLocateId = null;

			HashMap<String, LocateNode> map = new HashMap<String, LocateNode>(this.activeRequests);
			Set<Map.Entry<String, LocateNode>> entrySet = map.entrySet();

			LOOK_FOR_MATCHING_LOCATE_ID:
			for (Map.Entry<String, LocateNode> entry : entrySet) {
				LocateNode request = entry.getValue();
				if (request != null && request.containsRequestID(findRequestId)) {
					mapLocateId = entry.getKey();
					foundRequest = request;
					break LOOK_FOR_MATCHING_LOCATE_ID;
				}
			}

			map.clear();

			if (mapLocateId != null && removeIfFound) {
				this.activeRequests.remove(mapLocateId);
				this.showActiveRequestsCount();
			}

			return foundRequest;
		}


		private void showActiveRequestsCount() {
		}
	} // ActiveRequests




	// Stores information about outgoing requests that are waiting for a response message from the server.
	private static class LocateNode {

        private int requestType = 0;
        private String locateId = null;
		private HashSet<Integer> requestIdSet = new HashSet<Integer>();

        private Object customData = null;
        private AutoBorrowStateObserver stateObserver = null;
		private OEMessageAutoBorrow requestMessage = null;
		private OEMessageAutoBorrow responseMessage = null;


		public LocateNode() {
		}


		/**
		 * setRequestMessage runs after the explicit setters and re-derives the locate id and type
		 * from the message when it is non-null. The request id set is copied, not shared.
		 */
		public LocateNode(LocateNode makeCopy) {
			this.setRequestType(makeCopy.getRequestType());
			this.setLocateId(makeCopy.getLocateId());
			this.setStateObserver(makeCopy.getStateObserver());
			this.setCustomData(makeCopy.getCustomData());
			this.setRequestMessage(makeCopy.getRequestMessage());
			this.setResponseMessage(makeCopy.getResponseMessage());
			this.addAllRequestIDs(makeCopy.getAllRequestIDs());
		}


		public int getRequestType() {
			return requestType;
		}


		private void setRequestType(int requestType) {
			this.requestType = requestType;
		}


		private void setLocateId(String locateId) {
			this.locateId = locateId;
		}


		public String getLocateId() {
			return locateId;
		}


		public Object getCustomData() {
			return customData;
		}


		public void setCustomData(Object customData) {
			this.customData = customData;
		}


		public OEMessageAutoBorrow getRequestMessage() {
			return requestMessage;
		}


		/**
		 * The locate id and request type always follow the message. A node without a message keeps
		 * type 0, which sendRequest ignores.
		 */
		public void setRequestMessage(OEMessageAutoBorrow requestMessage) {
			this.requestMessage = requestMessage;
			if (requestMessage != null) {
				this.locateId = requestMessage.getLocateId();
				this.requestType = requestMessage.getID();
			}
		}


		public OEMessageAutoBorrow getResponseMessage() {
			return responseMessage;
		}


		public void setResponseMessage(OEMessageAutoBorrow responseMessage) {
			this.responseMessage = responseMessage;
		}


		public AutoBorrowStateObserver getStateObserver() {
			return stateObserver;
		}


		public void setStateObserver(AutoBorrowStateObserver stateObserver) {
			this.stateObserver = stateObserver;
		}


		public void addRequestID(int requestId) {
			this.requestIdSet.add(requestId);
		}


		public boolean removeRequestID(int requestId) {
			return this.requestIdSet.remove(requestId);
		}


		public boolean containsRequestID(int requestId) {
			return this.requestIdSet.contains(requestId);
		}


		Set<Integer> getAllRequestIDs() {
			return this.requestIdSet;
		}


		void addAllRequestIDs(Collection<Integer> ids) {
			this.requestIdSet.addAll(ids);
		}


		/**
		 * Only called once a node is out of activeRequests or is a queued copy. After cleanup the
		 * observer is null, so the node must not be dispatched again.
		 */
		public void cleanup() {
			this.customData = null;
			this.stateObserver = null;
			this.requestMessage = null;
			this.responseMessage = null;
			this.requestIdSet.clear();
		}



		// Locate Nodes equality is based on the assumption that the locate id is unique.
		// It should be compared only based on their locate id string values and not the hashcode.
		@Override
		public int hashCode() {
			// The hash uses only the locate id, matching equals. Two nodes with null ids are
			// equal.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((locateId == null) ? 0 : locateId.hashCode());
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

			return Util.equals(this.locateId, ((LocateNode)obj).getLocateId());
		}


	} // LocateNode



	// This class is used to make sure that all calls to an observer are done safely.
	// Exceptions thrown by observer calls are caught and printed.
	private static class ObserverWrapper implements AutoBorrowStateObserver {

		/**
		 * A null observer is allowed. Calls become no-ops except logMessage, which prints instead.
		 * Only Exception is caught, so an Error from the observer still propagates.
		 */
		AutoBorrowStateObserver observer = null;


		public ObserverWrapper(AutoBorrowStateObserver observer) {
			this.observer = observer;
		}


		public void logMessage(String message, Object customData) {
			try {
				if (this.observer != null) {
					this.observer.logMessage(message, customData);
				} else {
					StringOut.println(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		public void onValidateError(String message, Object customData) {
			try {
				if (this.observer != null) {
					this.observer.onValidateError(message, customData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		public void onError(OEMessageAutoBorrow request, OEMessageAutoBorrow response, Object customData) {
			try {
				if (this.observer != null) {
					this.observer.onError(request, response, customData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		public void onFullApprove(OEMessageAutoBorrow request, OEMessageAutoBorrow response, Object customData) {
			try {
				if (this.observer != null) {
					this.observer.onFullApprove(request, response, customData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		public void onPartialApprove(OEMessageAutoBorrow request, OEMessageAutoBorrow response, Object customData) {
			try {
				if (this.observer != null) {
					this.observer.onPartialApprove(request, response, customData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		public void onRejected(OEMessageAutoBorrow request, OEMessageAutoBorrow response, Object customData) {
			try {
				if (this.observer != null) {
					this.observer.onRejected(request, response, customData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		public void onShutdown(OEMessageAutoBorrow request, Object customData) {
			try {
				if (this.observer != null) {
					this.observer.onShutdown(request, customData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		public void onCancelSend(OEMessageAutoBorrow request, Object customData) {
			try {
				if (this.observer != null) {
					this.observer.onCancelSend(request, customData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		public void onMissingFieldError(OEMessageAutoBorrow request, OEMessageAutoBorrow response, Object customData) {
			try {
				if (this.observer != null) {
					this.observer.onMissingFieldError(request, response, customData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		public void onRouterError(OEMessageAutoBorrow request, OEMessage message, Object customData) {
			try {
				if (this.observer != null) {
					this.observer.onRouterError(request, message, customData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		public void onServiceError(OEMessageAutoBorrow request, OEMessage message, Object customData) {
			try {
				if (this.observer != null) {
					this.observer.onServiceError(request, message, customData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		public void onUndeliverableError(OEMessageAutoBorrow request, OEMessageAutoBorrow response, Object customData) {
			try {
				if (this.observer != null) {
					this.observer.onUndeliverableError(request, response, customData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		public void onNewLocateSend(OEMessageAutoBorrow request, Object customData) {
			try {
				if (this.observer != null) {
					this.observer.onNewLocateSend(request, customData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		public void onFullApproveTest(OEMessageAutoBorrow requestMessage, OEMessageAutoBorrow responseMessage, Object customData) {
			try {
				if (this.observer != null) {
					this.observer.onFullApproveTest(requestMessage, responseMessage, customData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	} // ObserverWrapper

} // AutoBorrowMessageHandler
