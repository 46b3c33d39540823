package com.rentazo.fa.view.html;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentazo.fa.data.html.HtmlMessageBusConstants;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.util.ThreadFactories;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * class that manages communication between java and js contexts grouped to
 * a specific browser (app) object
 *
 */
public class HtmlMessageBusConnection implements HtmlMessageBusConstants {

	/**
	 * Set through the setters below, which also attach this connection to the API. All of these
	 * fields are cleared on dispose.
	 */
	private HtmlMessageBusStandardAPI standardMessageBusAPI;
	private HtmlMessageBusAPI customMessageBusAPI;
	private volatile HtmlBrowserManager browserManager;
	private HtmlDebugPrint debugLog;
	private boolean logKeepAlive = Boolean.getBoolean("logHtmlKeepAlive");

	/** dedicated executor for messaging message sends, queues are synced within pairings of java and js context */
	private volatile ExecutorService sendExecutor = Executors.newSingleThreadExecutor(ThreadFactories.newFactory(HtmlMessageBusConnection.class.getSimpleName() + "-writeExecutor"));
	
	/** dedicated executor for messaging message receives, queues are synced within pairings of java and js context */
	private volatile ExecutorService readExecutor = Executors.newSingleThreadExecutor(ThreadFactories.newFactory(HtmlMessageBusConnection.class.getSimpleName() + "-readExecutor"));

	/**
	 * Set once by dispose. Every public entry point checks it and drops the call once it is true.
	 */
	private AtomicBoolean disposed = new AtomicBoolean(false);
	
	/**
	 * Shared by sends and receives, so log numbers are unique across both queues. The first number
	 * logged is 1000.
	 */
	private AtomicInteger instanceNumber = new AtomicInteger(999); //debug/logging number helper
	

	public HtmlMessageBusConnection(HtmlBrowserManager browserManager, String uniqueWindowTitle) {
		this.browserManager = browserManager;
		debugLog = new HtmlDebugPrint(uniqueWindowTitle, getClass().getSimpleName());
	}//end constructor


	/**
	 * called when the app (browser manager) is being disposed
	 */
	public void dispose() {
		// compareAndSet makes the shutdown and clearing run only once, even if dispose is called
		// again or from two threads.
		if (disposed.compareAndSet(false, true)) {
			debugPrint("disposing message bus connection executors");
			sendExecutor.shutdown();
			readExecutor.shutdown();
			readExecutor = null;
			sendExecutor = null;
			standardMessageBusAPI = null;
			customMessageBusAPI = null;
			browserManager = null;
		}// end if
	}// end dispose


	public void setStandardMessageBusAPI(HtmlMessageBusStandardAPI standardMessageBusAPI) {
		// After dispose, a late registration is ignored so no API gets attached to a dead
		// connection.
		if (disposed.get()) {
			return;
		}
		this.standardMessageBusAPI = standardMessageBusAPI;
		if (standardMessageBusAPI != null) {
			standardMessageBusAPI.setMessageBusConnection(this);
		}
	}//end setStandardMessageBusAPI
	
	public HtmlMessageBusStandardAPI getStandardMessageBusAPI() {
		return standardMessageBusAPI;
	}

	public void setCustomMessageBusAPI(HtmlMessageBusAPI customMessageBusAPI) {
		if (disposed.get()) {
			return;
		}
		this.customMessageBusAPI = customMessageBusAPI;
		if (customMessageBusAPI != null) {
			customMessageBusAPI.setMessageBusConnection(this);
		}
	}//end setCustomMessageBusAPI
	
	public HtmlMessageBusAPI getCustomMessageBusAPI() {
		return customMessageBusAPI;
	}

	public void sendMessageToJavaScript(final String messageType, final Object payloadObject) {
		sendMessageToJavaScript(messageType, payloadObject, null);
	}//end sendMessageToJavaScript
	
	/**
	 * public method called directly from java code when a message needs to be sent to js code
	 * @param messageType
	 * @param payloadObject
	 */
	public void sendMessageToJavaScript(final String messageType, final Object payloadObject, final RequestCompleteListener<Boolean> requestCompleteListener) {
		if (disposed.get()) {
			debugPrint("sendMessageToJavaScript called after disposed, unable to send message: " + messageType);
			return;
		}
		// The number is taken before queueing so the queued and processed log lines for one
		// message can be matched.
		final int number = instanceNumber.incrementAndGet();	
		debugPrint("queueing send " + messageType + " " + number, 2);
		// The single-thread executor keeps sends in call order and off the caller's thread.
		final ExecutorService executor = sendExecutor;
		if (executor == null) {
			return;
		}
		executor.execute(() -> {
			debugPrint("processing send " + messageType + " " + number, 2);
			sendMessageToJavaScriptNow(messageType, payloadObject, requestCompleteListener);
		});

	}//end sendMessageToJavaScript
	
	
	private void sendMessageToJavaScriptNow(String messageType, Object payloadObject, final RequestCompleteListener<Boolean> requestCompleteListener) {
		// Checked again because dispose may have run while this send waited in the queue.
		if (disposed.get()) {
			debugPrint("sendMessageToJavaScriptNow called after disposed, unable to send message: " + messageType);
			return;
		}
		String messageString = null;
		String payloadString = null;
		if (payloadObject != null) {
			payloadString = mapSendPayloadToJsonString(messageType, payloadObject);
		}
		// A null payload, or one that maps to null, produces a message with only the type.
		if (payloadString == null) {
			messageString = "{\"type\": \"" + messageType + "\"}";
		} else {
			// payloadString is inserted as is, so it must already be valid JSON text.
			messageString = "{\"type\": \"" + messageType + "\", \"payload\":" + payloadString + "}";
		}
		final HtmlBrowserManager manager = browserManager;
		if (manager == null) {
			return;
		}
		manager.executeJavaScript(messageString, requestCompleteListener);

	}//end sendMessageToJavaScriptNow
	
	
	private String mapSendPayloadToJsonString(String messageType, Object payloadObject) {
		if ((messageType == null) || (payloadObject == null)) {
			return null;
		}
		//first check if custom messageBusAPI wants to handle mapping
		String payloadJSonString = null;
		boolean supportedCustom = false;
		boolean supportedDefault = false;
		if (customMessageBusAPI != null) {
			supportedCustom = customMessageBusAPI.supportsSendMessageType(messageType, payloadObject);
			if (supportedCustom) {
				payloadJSonString = customMessageBusAPI.mapSendPayloadToJsonString(messageType, payloadObject);
			}
		}

		//no json string created using customMessageBusAPI, so check if default messageBusAPI can map and dispatch
		if (payloadJSonString == null && standardMessageBusAPI != null) {
			supportedDefault = standardMessageBusAPI.supportsSendMessageType(messageType, payloadObject);
			if (supportedDefault) {
				payloadJSonString = standardMessageBusAPI.mapSendPayloadToJsonString(messageType, payloadObject);
			}//end if
		}//end if
		

		// Last resort for an unsupported payload. The result is only valid JSON if the object's
		// toString produces it.
		if (payloadJSonString == null && payloadObject != null) {
			debugPrint("payload mapped to JSon using default toString when sending message type: " + messageType);
			payloadJSonString = payloadObject.toString();
		}//end if
		
		return payloadJSonString;
		
	}//end mapSendPayloadToJsonString


	/** queues a message received from js code for processing on the read executor */
	public void handleMessageFromJavaScript(final String jsonString) {
		if (disposed.get()) {
			debugPrint("handleMessageFromJavaScript called after disposed, unable to process received json message: " + jsonString);
			return;
		}
		final int number = instanceNumber.incrementAndGet();	
		// Keep-alive messages are found by substring so they can be left out of the queue logs
		// without parsing.
		boolean isKeepAlive = jsonString == null ? false : jsonString.contains("keep-alive-state");	
		if (!isKeepAlive) {
			debugPrint("queueing received Json message " + number + ": " + jsonString, 2);
		}
		final ExecutorService executor = readExecutor;
		if (executor == null) {
			return;
		}
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				if (!isKeepAlive) {
					debugPrint("processing received Json message " + number + ": " + jsonString, 2);
				}
				// Runs on the read executor, so received messages are handled one at a time in
				// arrival order.
				handleMessageFromJavaScriptNow(jsonString);
			}
		});
	}//end handleMessageFromJavaScript


	/** processes a message received from js code on the calling thread */
	public void handleMessageFromJavaScriptNow(String jsonString) {
		if (disposed.get()) {
			debugPrint("handleMessageFromJavaScriptNow called after disposed, unable to process received json message: " + jsonString);
			return;
		}
		// Returns null when the text cannot be parsed. Such messages are logged there and dropped
		// here.
		HtmlMessageBusObject messageObject = toMessageBusObject(jsonString);
		if (messageObject == null) {
			return;
		}
		boolean supportedCustom = false;
		boolean supportedDefault = false;
		boolean handled = false;
		if (customMessageBusAPI != null) {
			supportedCustom = customMessageBusAPI.supportsReadMessageType(messageObject.type, messageObject);
			if (supportedCustom) {
				handled = customMessageBusAPI.handleReadMessage(messageObject);
			}
		}
		// The standard API is consulted only when the custom one did not handle the message, even
		// if the custom one claimed the type.
		if (!handled && standardMessageBusAPI != null) {
			supportedDefault = standardMessageBusAPI.supportsReadMessageType(messageObject.type, messageObject);
			if (supportedDefault) {
				handled = standardMessageBusAPI.handleReadMessage(messageObject);
			}//end if
		}//end if
		
		// Separates a type that no API claims from one that was claimed but reported failure.
		if (!supportedCustom && !supportedDefault) {
			debugPrint("unknown message type in received json message: " + jsonString);
		} else if (!handled) {
			//could not process jsonString, log message to stdout
			debugPrint("unable to process received json message: " + jsonString);			
		}//end if
		
	}//end handleMessageFromJavaScriptNow


	private HtmlMessageBusObject toMessageBusObject(String jsonString) { 
		HtmlMessageBusObject messageObject = null;
		try {
			//use object mapper/deserializer for reliable mapping
			ObjectMapper mapper = new ObjectMapper();
			// Any parse failure lands in the catch and leaves messageObject null.
			messageObject = mapper.readValue(jsonString, HtmlMessageBusObject.class);
			if (!"keep-alive-state".equalsIgnoreCase(messageObject.type)) {
				debugPrint("received json: " + jsonString, 2);
			} else {
				if (logKeepAlive) {
					debugPrint("received json: " + jsonString, 0);
				}//end if
			}//end if
			//mapper doesnt work correctly in some cases, so use payloadAsString for payload that may be mapping issue
			//payloadAsString should be a complete/valid json string if payload was json string
			//need to do manual parsing here
			if (messageObject.payload == null) {
				messageObject.payloadAsString = null;
			} else if (messageObject.payload instanceof String) {
				messageObject.payloadAsString = (String) messageObject.payload;
			} else {
				//payload is not a String, get string from full json string
				messageObject.payloadAsString = null;
				// Takes the raw text after "payload": as the payload JSON. This relies on payload
				// being the last key and the text ending with its closing '}'.
				String payloadKey = "\"payload\":";
				int index = jsonString.indexOf(payloadKey);
				if (index != -1) {
					// For {"type":"x","payload":{"a":1}}, this yields {"a":1}.
					String payloadAsString = jsonString.substring(index + payloadKey.length(), jsonString.length() - 1);//payload is last in json, and one character for closing '}'
					messageObject.payloadAsString = payloadAsString.trim();
				}//end if
			}//end if
		} catch (Exception ex) {
			debugPrint("Error mapping json to HtmlMessageBusObject\n" + jsonString);
			debugPrintException(" ", ex);
		}//end try/catch
		return messageObject;
	}//end toMessageBusObject


   	/**
   	 * Returns the JS value as text. Returns "" when disposed or when no answer arrives within the
   	 * timeout.
   	 */
   	public String callJavaScriptAndGetResponseBlocking(final String method) {		
   		StringBuilder result = new StringBuilder("");
   		if (!disposed.get()) { //dont process if already disposed
	   		AtomicBoolean isReady = new AtomicBoolean(false);	
			final ExecutorService executor = sendExecutor;
			final HtmlBrowserManager manager = browserManager;
			if (executor == null || manager == null) {
				return result.toString();
			}
			// Queued on the send executor so the call runs after every message sent before it.
			executor.execute(() -> {
				if (!disposed.get()) { //dont process if already disposed	
					//wrapping previous send on executor queue
	   				manager.executeJavaScriptAndReturnValue(method, new RequestCompleteListener<String>() {
	
						@Override
						public void handleRequestComplete(String object, int ccode) {
		   					// A null response appends the text "null".
		   					result.append(object);
		   					isReady.set(true);
						}
	   					
	   				});
	   			} else {
	   				debugPrint("callJavaScriptAndGetResponseBlocking called after disposed, unable to call method: " + method);
	   			}
	   		});
	
			// Polls every 50 ms for up to 5000 ms, about 100 checks, blocking the caller the whole
			// time.
			long startTime = System.currentTimeMillis();
			while (!isReady.get()) {
				// Interruption does not end the wait; only the response or the timeout does.
				try { Thread.sleep(50);} catch (InterruptedException e){/**ignore */}
				if (System.currentTimeMillis() - startTime > 5000) {//timeout 5 seconds
					debugPrint("Error - callJavaScriptAndGetResponseBlocking timed out waiting for response for method: " + method);
					break;
				}//end if
			}//end while
   		} else {
   			debugPrint("callJavaScriptAndGetResponseBlocking called after disposed, unable to call method: " + method);
   		}
   		
   		return result.toString();
	}// end callJavaScriptAndGetResponseBlocking

	protected void debugPrint(String text) {
		debugLog.print(text);
	}//end debugPrint

	protected void debugPrint(String text, int minLevel) {
		debugLog.print(text, minLevel);
	}//end debugPrint

	protected void debugPrintException(String text, Exception ex) {
		debugLog.printException(text, ex);
	}//end debugPrintException

}//end class HtmlMessageBusConnection
