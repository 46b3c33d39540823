package com.rentazo.fa.view.html.integrated;

import com.rentazo.fa.data.html.integrated.CycleCustomData;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.view.html.HtmlMessageBusConnection;
import com.rentazo.fa.view.html.HtmlMessageBusObject;
import com.rentazo.fa.view.html.HtmlMessageBusStandardAPI;
import com.rentazo.service.entitlements.IntegratedHtmlEntitlement;

import java.util.List;

import javax.swing.SwingUtilities;

/**
 *
 * IntegratedHtmlMessageBusStandardAPI extends the HtmlMessageBusStandardAPI by adding handling
 * for the custom data support on the message bus.
 *
 */
public class IntegratedHtmlMessageBusStandardAPI extends HtmlMessageBusStandardAPI {

	/**
	 * Read from the view once at construction; every read and send check below uses this copy.
	 */
	private IntegratedHtmlEntitlement entitlement;

	public IntegratedHtmlMessageBusStandardAPI(IntegratedHtmlView htmlView, HtmlMessageBusConnection connection) {
		super(htmlView, connection);
		entitlement = htmlView.getIntegratedHtmlEntitlement();
	}
	
	public IntegratedHtmlEntitlement getIntegratedHtmlEntitlement() {
		return entitlement;
	}
	
	/**
	 * Order matters: the alias and feature-flag branches return before the generic entitlement
	 * check, and the always-accepted types are checked only after it. A null type is never
	 * supported.
	 */
	@Override
	public boolean supportsReadMessageType(String messageType) {
		if (messageType == null)
			return false;
		// Both names are gated only by the feature flag, which the view derives from the
		// "cycle-symbol" html-to-java entitlement.
		if ("cycle-symbol".equalsIgnoreCase(messageType) || "new-symbol".equalsIgnoreCase(messageType))
			return supportedFeatures.isEnableCycleSymbolToJava();
		// Aliases are checked against the entitlement under the canonical name, so "error" is
		// allowed exactly when "system-error" is.
		if ("error".equalsIgnoreCase(messageType) || "system-error".equalsIgnoreCase(messageType))
			return (entitlement.isMessageBusAllowedHtmlToJava("system-error"));
		if ("submit-msg".equalsIgnoreCase(messageType) || "system-message".equalsIgnoreCase(messageType))
			return (entitlement.isMessageBusAllowedHtmlToJava("system-message"));
		if ("update-size".equalsIgnoreCase(messageType))
			return supportedFeatures.isEnableUpdateSize();
		// Custom data also requires that the entitlement defines at least one cycle channel.
		if ("cycle-custom-data".equalsIgnoreCase(messageType))
			return supportsReadCycleCustomData(messageType);		
		
		if(entitlement.isMessageBusAllowedHtmlToJava(messageType))
			return true;
		
		// these message types are always accepted, even when not listed in the entitlement
		if ("keep-alive-state".equalsIgnoreCase(messageType) || "set-is-docking".equalsIgnoreCase(messageType)
			|| "ready".equalsIgnoreCase(messageType) || "close".equalsIgnoreCase(messageType))
			return true;
			

		debugPrint("IntegratedHtmlMessageBusStandardAPI, supportsReadMessageType does not support reading/receiving message type: " + messageType);
		return false;
	}
	
	@Override
	public boolean handleReadMessage(HtmlMessageBusObject messageObject) {
		String messageType = messageObject.type;
		// Custom data is handled here and never reaches the base class; every other type is
		// delegated unchanged.
		if ("cycle-custom-data".equalsIgnoreCase(messageType))
			return handleReadCycleCustomData(messageObject);
		return super.handleReadMessage(messageObject);  	
	}

	@Override
	public boolean	supportsSendMessageType(String messageType, Object payload) {
		// Only custom data needs the payload for its channel checks; other types ignore it.
		if ("cycle-custom-data".equalsIgnoreCase(messageType))
			return supportsSendCycleCustomData(messageType, payload);
		return supportsSendMessageType(messageType);
	}
	
	@Override
	public boolean supportsSendMessageType(String messageType) {
		if (messageType == null)
			return false;
		if ("cycle-symbol".equalsIgnoreCase(messageType) || "set-symbol".equalsIgnoreCase(messageType))
			return supportedFeatures.isEnableCycleSymbolToHtml();
		if ("cycle-target".equalsIgnoreCase(messageType) || "set-target".equalsIgnoreCase(messageType))
			return supportedFeatures.isEnableCycleTarget();
		if ("cycle-account".equalsIgnoreCase(messageType) || "set-account".equalsIgnoreCase(messageType))
			return supportedFeatures.isEnableCycleAccount();
		// Without the payload, custom data is only checked for cycle channels and the entitlement;
		// the channel itself is not validated here.
		if ("cycle-custom-data".equalsIgnoreCase(messageType) && !entitlement.hasCycleChannels())
			return false;
		if(entitlement.isMessageBusAllowedJavaToHtml(messageType))
			return true;
		
		debugPrint("IntegratedHtmlMessageBusStandardAPI, supportsSendMessageType does not support sending message type:" + messageType);		
		return false;
	}
	
	@Override
	public String mapSendPayloadToJsonString(String messageType, Object payload) {
		String payloadJSonString = null;
		try {
			// Returns null when mapping throws, and also when a custom-data payload is not a
			// CycleCustomData.
			if ("cycle-custom-data".equalsIgnoreCase(messageType)) 
				payloadJSonString = getCycleCustomDataPayloadJSon(payload);	
			else 
				payloadJSonString = super.mapSendPayloadToJsonString(messageType, payload);
		}
		catch (Exception ex) {
			debugPrintException("Error occurred while mapping payload to json string for message type: " + messageType, ex);
		}
		return payloadJSonString;
	}
	
    /**
     * 
     *  checks if reading CycleCustomData messages is supported for the given message type
     * 
     * @param messageType The message type name
     * @return true if message type supported for reading
     */
    private boolean supportsReadCycleCustomData (String messageType) {
      	// step1 - make sure the message type is supported on this channel
		if (!entitlement.isMessageBusAllowedHtmlToJava(messageType))
			return false;
		
		// step2 - make sure we have cycle channels defined for this service
		if (!entitlement.hasCycleChannels()) {
			debugPrint("CycleCustomData error - reading incoming cycle from html but has no supported cycle channels defined - reject cycle");
			return false;
		}

		return true;
    }
    
    /**
     * Returns true only once the data has been queued for the view. An empty channel is filled in
     * from the entitlement only when exactly one channel is defined.
     */
    private boolean  handleReadCycleCustomData (HtmlMessageBusObject messageObject) {
       	// step1 - does the message have a valid CycleCustomData payload
		CycleCustomData cycleCustomData = null;
		String messagePayload  = messageObject.payloadAsString;
		// A null payload or a failed conversion both leave cycleCustomData null and reject the
		// message.
		if (messagePayload != null) 
			cycleCustomData	= (CycleCustomData) jsonStringToObject(messagePayload, CycleCustomData.class);	
		if (cycleCustomData == null) {
			debugPrint("CycleCustomData error - reading incoming cycle from html but payload object is not a CycleCustomData class");
			return false;
		}
		
		// step2 - valid cycle channel being delivered? 
		String channel = cycleCustomData.getCycleChannel();
		if (channel == null || channel.isEmpty()) {
			// step3 - no channel specified, check if this view supports a single channel or multiple
			List<String>channels = entitlement.getCyleChannels();
			// With several channels there is no way to choose one, so the message is dropped
			// rather than guessed. get(0) below assumes the list is not empty.
			if (channels.size() > 1) {
				debugPrint("CycleCustomData error - reading incoming cycle from html but the Cycle Channel was not specified and there are multiple defined channels - unable to process");
				return false;
			}
			else {
				// The single defined channel is stamped onto the data so consumers always see a
				// channel.
				channel = channels.get(0);
				if (channel == null || channel.isEmpty()) {
					debugPrint("CycleCustomData error - reading incoming cycle from html but the Cycle Channel was not specified and the only defined channel is invalid - unable to process");
					return false;
				}
				else {
					// step4  - define the cycle channel for the consumers of this cycle
					cycleCustomData.setCycleChannel(channel);
					// step5  - handle the cycle custom data object
					handleCycleCustomDataToJava(cycleCustomData);
					return true;
				}
			}
		}
		else {
			// An explicitly named channel must be one the entitlement allows.
			if (!entitlement.isCycleChannelAllowed(channel)) {
				debugPrint("CycleCustomData error - reading incoming cycle from html but the specified Cycle Channel is not allowed: " + channel);
				return false;
			}
			else {
				// step4  -  handle the cycle custom data object
				handleCycleCustomDataToJava(cycleCustomData);
				return true;
			}
		}
    }
    
	//
	// private method to forward the cycleCustomData object back to the view java code
	//
	private void handleCycleCustomDataToJava(CycleCustomData cycleCustomData) {
		// Delivered later on the Swing event thread, so the caller's true means queued, not yet
		// handled by the view.
		SwingUtilities.invokeLater( () -> {			
			htmlView.handleCycleCustomDataIn(cycleCustomData);
		});
	}

	//
	// forwards the cycleCustomData event to the html message bus
	// after checking custom cycleChannel rules
	//
	public void sendCycleCustomData(CycleEventManager.CycleWindowEvent event)	{
		CycleCustomData cycleCustomData = null;
		// A null feature set or a disabled outgoing flag means nothing is sent.
		if ((supportedFeatures != null) && supportedFeatures.isEnableCycleCustomDataOut()) {
			try {
				// step1 -  if I am the source of the event, then ignore it
				Object source = event.getSource();
				// Reference comparison; stops a cycle raised by this view from being echoed back
				// into it.
				if(source == htmlView)
				{
					debugPrint("Send Cycle custom data event to html but I am the source of the cycle - ignore");
					return;
				}

				// step2 - get the cycle data
				cycleCustomData = event.cycleCustomData();
				if (cycleCustomData == null) {
					debugPrint("Cycle custom data event called with CycleCustomData object");
					return;
				}

				// step3 - handle if supported and meets my cycle channel filter requirements
				String messageType = "cycle-custom-data";
				// Sent only when the entitlement, the payload type and the channel filter all
				// pass.
				if(supportsSendCycleCustomData(messageType, cycleCustomData))
					connection.sendMessageToJavaScript(messageType, cycleCustomData);
			} catch (Exception ex) {
				debugPrintException("error trying to cycle custom data to html", ex);
			}
		}
	}
	
	/**
	 * Unlike the read path, an empty channel is never defaulted; sending needs an explicit channel
	 * that the entitlement allows.
	 */
	private boolean supportsSendCycleCustomData(String messageType, Object payload)
	{
		// step1 - make sure the message type is supported on this channel
		if (!entitlement.isMessageBusAllowedJavaToHtml(messageType))
			return false;
		
		// step2 -  make sure view supports cycle channels
		if (!entitlement.hasCycleChannels()) {
			debugPrint("CycleCustomData send - no cycle channels defined for this view - ignoring cycle", 2);
			return false;
		}

		// step3 - does the message have a valid CycleCustomData object to send	
		if (!(payload instanceof CycleCustomData)) {
			debugPrint("CycleCustomData send error - payload object is not a CycleCustomData class", 2);
			return false;
		}
		
		// step4 - valid cycle channel being sent?
		CycleCustomData cycleCustomData = (CycleCustomData) payload;
		String channel = cycleCustomData.getCycleChannel();
		if (channel == null || channel.isEmpty()) {
			// step5 - a cycle channel is required for sending
			debugPrint("CycleCustomData send error - the cycle channel was missing and is required for sending", 2);
			return false;
		}
		else {
			// step5 - this view can only cycle data to the same cycleChannel assigned to this view 
			if (!entitlement.isCycleChannelAllowed(channel)) {
				debugPrint("CycleCustomData send - cycle channel ["+channel+ "] not enabled for this entitlement - ignore send; its not for me", 2);
				return false;
			}
			else
				return true;
		}
	}
		
	/**
	 * Returns null for any payload that is not a CycleCustomData.
	 */
	private String  getCycleCustomDataPayloadJSon(Object payload) {
		String payloadJSonString = null;
		if (payload instanceof CycleCustomData) {
			CycleCustomData cycleCustomData = (CycleCustomData)payload;
			payloadJSonString = objectMapperToJsonString(cycleCustomData);	
		}
		return payloadJSonString;
	}

}
