/*
 * Declares a handler that a message bus connection plugs in to say which incoming and outgoing
 * message types it supports, handle incoming messages and turn outgoing payloads into JSON text.
 */
package com.rentazo.fa.view.html;

public interface HtmlMessageBusAPI {

	void setMessageBusConnection(HtmlMessageBusConnection messageBusConnection);
	
	boolean supportsReadMessageType(String messageType);
	
	/**
	 * By default the message object is ignored, so support depends on the type alone unless an
	 * implementation overrides this.
	 */
	default boolean supportsReadMessageType(String messageType, HtmlMessageBusObject messageObject) {
		return supportsReadMessageType(messageType);
	}
	
	boolean handleReadMessage(HtmlMessageBusObject messageObject);
	
	boolean supportsSendMessageType(String messageType);
	
	default boolean supportsSendMessageType(String messageType, Object payloadObject) {
		return supportsSendMessageType(messageType);
	}
	
	String mapSendPayloadToJsonString(String messageType, Object payloadObject);

}//end HtmlMessageBusAPI
