package com.rentazo.fa.view.networkmanager;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSJsonSpread;
import com.rentazo.fa.view.HtmlUrlGenerator;
import com.rentazo.fa.view.ReadURLConfig;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.fa.view.html.HtmlMessageBusAPI;
import com.rentazo.fa.view.html.HtmlMessageBusConnection;
import com.rentazo.fa.view.html.HtmlMessageBusObject;
import com.rentazo.util.StringOut;

public class NetworkManagerView extends HtmlBaseView
{
    private static final long serialVersionUID = 1L;

	private static final String APPLICATION_NAME = "network-manager";
    private static final String APPLICATION_URL_PARAMETER = "/api/v1/nm/";

	private NetworkManagerFrame parentFrame;

    private NMCustomMessageBusAPI nmMessageBusAPI;

    private static final String MSG_DEVELOPMENT = "development-message";
	private static final String BROWSER_CLOSED = "browser-closed";
	private static final String PREFS_UPDATED = "prefs-updated";
	private static final String MLS_DELETED = "notify-mls-deleted";
	/**
	 * One lock is shared by every view, so a notifyAll on it ends the current wait of all views at
	 * once.
	 */
	public static Object semaphore = new Object();

	/**
	 * Constructor
	 */
	public NetworkManagerView(NetworkManagerFrame parent)
	{
		super(parent, parent.getTitle());

		parentFrame = parent;

        super.initialize();

        /* Wait until browser is initialized and ready (up to 15 one-second waits).
         * Create, set and enable custom JavaScript-Java message passer interface object.
         */
		waitForReady(1000);
		// The first wait happens before the loop, so together the waits number at most 15, about
		// 15 seconds. Construction goes on and installs the message bus API even if the browser
		// never reports ready.
		int attempts = 1;
		while(!isReady() && attempts++ < 15)
		{
			waitForReady(1000);
		}
		StringOut.println("Browser state ready = " + isReady() + ", waited for " + attempts + " times");
		
        nmMessageBusAPI = new NMCustomMessageBusAPI();
        messageBusConnection.setCustomMessageBusAPI(nmMessageBusAPI);
}

	private void waitForReady(long waitTime)
	{
		synchronized (semaphore) {
			try {
				// The wait ends early only on a notify of the shared lock or a spurious wakeup. An
				// interrupt is logged and the next loop check still runs.
				semaphore.wait(waitTime);
			} catch (InterruptedException ie) {
				StringOut.println("wait for browser interrupted");
			}
		}
	}

	public NetworkManagerFrame getParentNetworkManagerFrame() {
		return parentFrame;
	}


    /**
     * Uses the "origin" URL from the URL config file when redirect is allowed and the file is valid,
     * otherwise the default application URL.
     */
    @Override
    public String getViewURL()
    {
    	// The config redirect is used only when it is allowed and the file yields a dev URL for
    	// "origin". Otherwise the default app name and API path apply.
    	boolean useUrlConfig = HtmlUrlGenerator.allowUrlConfigRedirect();
    	if (useUrlConfig)//Determine if the urls in the file are set properly
	    {
	        HtmlUrlGenerator generator = new HtmlUrlGenerator("origin", "443", false, UserData.getMasterUser());
	        if (generator != null && generator.getDevUrlFromUrlConfigFile("origin") == null)//if there is a null URL, the file is invalid. Revert to defaults
	        {
	        	useUrlConfig = false;
	        }
	    }
    	String appName = useUrlConfig ? "origin" : APPLICATION_NAME; 
        String appParams = useUrlConfig ? getViewURLParameter() : APPLICATION_URL_PARAMETER;
        return super.getDefaultViewURL(appName, appParams);
    }

    @Override
    public String getViewURLParameter()
    {
    	String configFile = "urlConfig"; //legacy file name
    	String urlParams = APPLICATION_URL_PARAMETER;
        try
        {
        	// A non-empty value from the config replaces the default path. A missing or empty value,
        	// or an exception, keeps APPLICATION_URL_PARAMETER.
        	String configParams = new ReadURLConfig(configFile).getURL(APPLICATION_NAME, "urlParams");
            if(configParams != null && !configParams.isEmpty())
            {
            	urlParams = configParams;
            	debugPrint("getViewURLparameter() using url from [" + configFile + ".xml] = " + urlParams);
            }
        }
        catch(Exception ex)
        {
            debugPrintException("getViewURL error", ex);
        }

        return urlParams;
    }



    /**
     * Implement the functionality to send and receive messages between
     *    JavaScript and Java.
     *    
     *    Send JSON message string of the format:
     *    {
     *        type: string,
     *        payload: JSON Object
     *    }
     *    
     *    Received JSON message string of the format:
     *    {
     *        type: string,
     *        payload: JSON Object
     *    }
     *    
     *    Where "type" is the enum specifying message type and
     *    "payload" can take any valid JSON formatted data.
     */
    private class NMCustomMessageBusAPI implements HtmlMessageBusAPI
    {
        private HtmlMessageBusConnection connection;

        @Override
        public void setMessageBusConnection(HtmlMessageBusConnection connection)
        {
            this.connection = connection;
        }


        @Override
        public boolean supportsSendMessageType(String messageType) {
        	// All four message types can be sent, but only the development message is accepted
        	// from the browser.
        	return (BROWSER_CLOSED.equalsIgnoreCase(messageType) || 
        			MSG_DEVELOPMENT.equalsIgnoreCase(messageType) ||
        			PREFS_UPDATED.equalsIgnoreCase(messageType) ||
        			MLS_DELETED.equalsIgnoreCase(messageType));
        }
        

        @Override
        public String mapSendPayloadToJsonString(String messageType, Object payload)
        {
            String jsonString = null;

        	if(BROWSER_CLOSED.equalsIgnoreCase(messageType) || 
        	   MSG_DEVELOPMENT.equalsIgnoreCase(messageType) ||
        	   PREFS_UPDATED.equalsIgnoreCase(messageType) || 
        	   MLS_DELETED.equalsIgnoreCase(messageType))
        	{
        		// A String payload becomes a quoted, escaped JSON string. For
        		// example, a title of Chart 1 is sent as "Chart 1".
        		if(payload instanceof String)
        		{
    				jsonString = objectMapperToJsonString(payload);
        		}
        		else
        		{
        			// A null payload or a Jackson failure yields an empty string here.
        			jsonString = objectMapperToJsonString(payload);
        		}
        	}

            // Unsupported message types return null.
            return jsonString;
        }


        @Override
        public boolean supportsReadMessageType(String messageType)
        {
            return MSG_DEVELOPMENT.equalsIgnoreCase(messageType);
        }

        
        @Override
        public boolean handleReadMessage(HtmlMessageBusObject messageObject)
        {
            // Returning false for empty or unknown types lets HtmlMessageBusConnection apply its
            // own handling.
            boolean handled = true;

            String messageType = messageObject.type;
            if(messageType != null && !messageType.isEmpty())
            {
            	if(MSG_DEVELOPMENT.equalsIgnoreCase(messageType))
            	{
            		returnDevelopmentMessage(messageObject);
            	}
            	else
            	{
                    handled = false; //Return false for any message not being supported so the HtmlMessageBusConnection class can handle it  
            	}
            }
            else
            {
            	handled = false;
            }

            return handled;
        }

        
		private void returnDevelopmentMessage(HtmlMessageBusObject messageObject)
        {
        	// Build and send the same message sent up by the browser - an "echo back" response
            sendMessageToJavaScript(messageObject.type, messageObject.payload);
        }

		// The following method is specifically for sending the "Closed Browser Window" JSON message to the browser side.
		private void sendWindowClosed(String uniqueFrameTitle) { sendMessageToJavaScript(BROWSER_CLOSED, uniqueFrameTitle); }

		// The following method is specifically for sending the "Prefs Updated" JSON message to the browser side.
		private void sendPrefsUpdated(NetworkManagerFrame.UpdatedPrefsObject updatedPrefsObj) { sendMessageToJavaScript(PREFS_UPDATED, updatedPrefsObj); }

		private void sendNotifyMLSDeleted(MLSJsonSpread spreadDeleted)
		{
			// Drops the notice once the view is disposed. The spread listener can still fire after
			// dispose, before the frame removes it.
			if(isDisposed())
			{
				return;
			}
			
			StringOut.println("Sending MLS Spread Deleted notification to NetworkManager");

			sendMessageToJavaScript(MLS_DELETED, spreadDeleted); 
		}

		/*
		 * Serializes the object to JSON; empty string for null or on failure.
		 */
       private String objectMapperToJsonString(Object object)
       {
    	   String jsonString = "";
    	   if(object != null)
    	   {
  		       try
		    	{
		    	// A new ObjectMapper is created on every call, and no mapper state is kept between
		    	// sends.
		    	ObjectMapper mapper = new ObjectMapper();
		    	jsonString = mapper.writeValueAsString(object);
		    	}catch (JsonProcessingException e)
		    	{
		    		e.printStackTrace();
		    	}
    	   }
		   
		   return jsonString;
       }
    }

    /**
     *  Send to browser the message which allows the browser to clean up when a window was just closed.
     *     
     *     uniqueFrameTitle  The frame title.
     */
    public void handleSendWindowClosed(String uniqueFrameTitle)
    {
    	// nmMessageBusAPI is set only at the end of the constructor, after the ready wait.
    	nmMessageBusAPI.sendWindowClosed(uniqueFrameTitle);
	}

    /**
     *  Sends the updated prefs keys to the browser.
     */
    public void handleSendPrefsUpdated(NetworkManagerFrame.UpdatedPrefsObject updatedPrefsObj)
    {
    	nmMessageBusAPI.sendPrefsUpdated(updatedPrefsObj);
	}
    
    public void handleSendNotifyMLSDeleted(MLSJsonSpread spreadDeleted)
    {
    	// A null spread sends nothing.
    	if(spreadDeleted != null)
    	{
    		nmMessageBusAPI.sendNotifyMLSDeleted(spreadDeleted);
    	}
	}

}
