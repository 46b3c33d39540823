/*
 * Hosts the embedded HTML page for updating a shortable quantity and pushes symbol, company,
 * short-quantity and account data to it as JSON messages. The parent frame and its plugin panel
 * supply the data through the setters, which store each value and forward it once the page is
 * ready. The page announces itself with a ready message, which the inner bus API answers by
 * marking the view ready and replaying the stored data through sendSymbolInfoToHTML. A close
 * message closes the view and notifies the plugin panel.
 */
package com.rentazo.fa.view.cfshtml;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.html.HtmlMessageBusConstants;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.plugin.shortQuantity.view.AGShortQuantityPluginConfirmPanel;
import com.rentazo.fa.view.HtmlUrlGenerator;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.fa.view.html.HtmlMessageBusAPI;
import com.rentazo.fa.view.html.HtmlMessageBusConnection;
import com.rentazo.fa.view.html.HtmlMessageBusObject;
import com.rentazo.util.ExchangeCode;

public class CfsHtmlLiteViewNew extends HtmlBaseView
{
	private static final long serialVersionUID = 1L;

	private static final String DEFAULT_APPLICATION = "application";
	private static final String APPLICATION_NAME = "cfs";
	private static final String APPLICATION_URL_PARAMETER = "/update-shortable-quantity";

	/**
	 * Passed to HtmlUrlGenerator as the stage; it stays 0 within this class.
	 */
	private int stage = 0;
	private CfsHtmlShortableParentFrameNew parentFrame;
	private SymbolObject parentSymbol;
	/**
	 * Set only when the symbol's exchange number is not 0; otherwise the earlier value is kept.
	 */
	private String parentSymbolExchangeDescription = "";
	private String parentSymbolDisplayName = "";
	/**
	 * These start as empty objects, so serializing them before the plugin panel fills them sends
	 * null fields.
	 */
	private SymbolCompanyAgGroup parentCompanyAgGroup = new SymbolCompanyAgGroup();
	private ShortQtyObject parentShortQty = new ShortQtyObject();
	private OEMessageAccount parentAccount = null;

	
	public CfsHtmlLiteViewNew(CfsHtmlShortableParentFrameNew parent)
	{
		super(parent, "CFSLite");
	
		parentFrame = parent;
		super.setEnableCycling(false);
		super.initialize();
		
	    // Routes ready and close messages from the page, and the set-symbol payload mapping, to
	    // the inner API below.
	    messageBusConnection.setCustomMessageBusAPI(new CfsShortableQtyCustomMessageBusAPI(this));
		
	    // Javascript consoleMessage CFS int
	    browserManager.addConsoleMessageNotification(parent.getTitle());
	}
	
	/**
	 * Builds a SymbolObject whose exchange is the exchange number as text, looks up the exchange
	 * name when that number is not 0, stores the result with the company name, and sends
	 * everything to the page; null input is ignored.
	 */
	public void setParentSymbolData(SymbolData symboldata) 
	{
		if(symboldata != null)
		{
			SymbolObject symbol = new SymbolObject();

			symbol.type = symboldata.getSymbologyInfo().getIdType();
			symbol.name = symboldata.getSymbologyInfo().getDisplayString();
			symbol.exchange = String.valueOf(symboldata.getExchangeInt());

			if (!symbol.exchange.equals("0"))
			{
				ExchangeCode excode = ExchangeUtil.getExchangeCode(symboldata.getExchangeInt());
				parentSymbolExchangeDescription = excode.getExchangeName();
			}
			
			parentSymbolDisplayName = symboldata.getTSymInfo().getCompanyName();
			
			// save for later should the ready event fire after this is set
			parentSymbol = symbol;
			
			debugPrint("parentSymbol: " + symbolToJson(parentSymbol));
			
			sendSymbolInfoToHTML();
		}
	}
	
	/**
	 * Replaces the stored quantities only when any of the four strings differs, and pushes them
	 * once the page is ready. The incoming object and its four fields must be non-null, since
	 * equals is called on them. Against the initial empty object every non-null value compares
	 * unequal, so the first such call stores.
	 */
	public void setParentShortQty(ShortQtyObject shortQty) 
	{
		if (!shortQty.remainingShortQty.equals(parentShortQty.remainingShortQty) ||
			!shortQty.startingShortQty.equals(parentShortQty.startingShortQty) ||
			!shortQty.pendingShortQty.equals(parentShortQty.pendingShortQty) ||
			!shortQty.tradedShortQty.equals(parentShortQty.tradedShortQty))
		{
			parentShortQty = shortQty;
			
			if(isReady())
			{
				updateShortQty();
			}
		}
	}

	public void setParentCompanyName(SymbolCompanyAgGroup companyAgGroup) 
	{
		parentCompanyAgGroup = companyAgGroup;
	}
	
	/**
	 * Stores the account and sends it only when none is stored yet or the account name differs;
	 * exceptions are printed, not thrown.
	 */
	public void setParentAccount(OEMessageAccount account)
	{
		try
		{
			if (parentAccount == null ||
				!(account.getAccountName()).equals(parentAccount.getAccountName()))
			{
				parentAccount = account;
				debugPrint(parentAccount.getAccountName() + ":" + parentAccount.getAccountNumber());
			
				updateOEAccount();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
    /**
     * Serializes the stored quantities and sends them as set-shortQty; on a JSON failure nothing
     * is sent.
     */
    private void updateShortQty()
    {   
        String shortQtyString = "";

        try 
        {
        	shortQtyString = new ObjectMapper().writeValueAsString(parentShortQty);
    		sendMessageToJavaScript("set-shortQty", shortQtyString);
        }
        catch (JsonProcessingException e) 
        {
            debugPrintException("ERROR", e);
        }
    }

	/**
	 * Copies six account properties into an AccountObject and sends it as set-account; does
	 * nothing until an account is stored and the page is ready.
	 */
	private void updateOEAccount()
	{
		if (parentAccount != null && isReady())
		{
	    	String accountString = "";
	    	AccountObject accountObj = new AccountObject();
	    	
	    	try 
	    	{
				accountObj.name = parentAccount.getAccountName();
				accountObj.displayName = parentAccount.getDisplayName();
				accountObj.number = parentAccount.getAccountNumber();
				accountObj.infoField = parentAccount.getAccountInfoField();
				accountObj.type = parentAccount.getAccountType();
				accountObj.miscFlags = parentAccount.getAccountMiscFlags();

	            accountString = new ObjectMapper().writeValueAsString(accountObj);
	        }
	        catch (Exception e) 
	    	{
	            e.printStackTrace();
	        }
	        
	    	sendMessageToJavaScript("set-account", accountString);
		}
	}

	/**
	 * Joins the symbol fields with pipes and passes the result with the frame title to cycleAll;
	 * type X, name ABC and exchange 5 give X|ABC||5|||.
	 */
	public void handleCycleMessage(SymbolObject symbol)
	{
		String pipe = symbol.type + "|" + symbol.name + "||" + symbol.exchange + "|||";
		CycleEventManager.cycleAll(CfsHtmlShortableParentFrameNew.TITLE, pipe);
	}
	
	/**
	 * Returns the JSON text, or an empty string if serialization fails.
	 */
	private String symbolToJson(SymbolObject symbol)
	{
		String jsonString = "";
		
		try 
		{
			jsonString = new ObjectMapper().writeValueAsString(symbol);
		}
		catch (JsonProcessingException e) 
		{
			e.printStackTrace();
		}
		
		return jsonString;	
	}
	
	/**
	 * Used by the bus API to map set-symbol payloads; returns an empty string on failure.
	 */
	private String fullSymbolToJson(FullSymbolObject fullSymbol)
	{
		String jsonString = "";
		
		try 
		{
			jsonString = new ObjectMapper().writeValueAsString(fullSymbol);
		}
		catch (JsonProcessingException e) 
		{
			e.printStackTrace();
		}
		
		return jsonString;	
	}
		
	/**
	 * Sends the full state in a fixed order: frame title, set-symbol, set-company, a get-size
	 * request, set-shortQty and set-account. Company and quantities are first refreshed from the
	 * plugin panel, which is given the currently stored objects. Does nothing until a symbol has
	 * been stored.
	 */
	public void sendSymbolInfoToHTML()
	{
		debugPrint("********************** sending symbol info ********************************");
    	
		if(parentSymbol != null)
		{
			FullSymbolObject fullSymbol = new FullSymbolObject();
			fullSymbol.exchangeName = parentSymbolExchangeDescription;
			fullSymbol.fullName = parentSymbolDisplayName;
			fullSymbol.symbol = parentSymbol;
	
			// Update the frame title with the symbol name
			parentFrame.setSymbolDisplayString(parentSymbol.name);
						
			sendMessageToJavaScript("set-symbol", fullSymbol);

			AGShortQuantityPluginConfirmPanel parentPanel = parentFrame.getPluginPanel();
			setParentCompanyName(parentPanel.getCustomerFieldCompanyID(parentCompanyAgGroup));
			
	    	// set-company
	    	SymbolCompanyAgGroup company = parentCompanyAgGroup;
	        String companyString = "";
	        
	        try 
	        {
	            companyString = new ObjectMapper().writeValueAsString(company);
	        }
	        catch (JsonProcessingException e) 
	        {
	            e.printStackTrace();
	        }
			
	        sendMessageToJavaScript("set-company", companyString);
			
	        sendMessageToJavaScript("get-size", null);

	        // set-shortQty
	    	setParentShortQty(parentPanel.getShortQty(parentShortQty));
	    	
	    	String shortQtyString = "";
	    	
	        try 
	        {
	            shortQtyString = new ObjectMapper().writeValueAsString(parentShortQty);
	        }
	        catch (JsonProcessingException e) 
	        {
	            e.printStackTrace();
	        }
	        
	    	sendMessageToJavaScript("set-shortQty", shortQtyString);
	    	
	    	// Account
	    	updateOEAccount();
		}
	}
	
    @Override
    public int getSystemMessageServiceType() 
    {
        return 4311;
    }
    
    /**
     * Payload of set-symbol; symbol holds a SymbolObject.
     */
    class FullSymbolObject
    {
        public String fullName;
        public String exchangeName;
        public Object symbol;
    }
    
    class SymbolObject
    {
    	public String type;
    	public String name;
    	public String exchange;
    	public String action;
    }
    
    /**
     * Account properties as sent in set-account.
     */
    class AccountObject
    {
        public String name;
        public String displayName;
        public int number;
        public int infoField;
        public int type;
        public int miscFlags;
    }
	
	@Override
	public String getViewURL()
	{
		String hostPort =  "cfs.ut.dev.example";
		String cfsHtmlUrl = (new HtmlUrlGenerator(APPLICATION_NAME,
				                                  "443", 
												  false,
												  UserData.getMasterUser())).getURLString(hostPort,
												                                          APPLICATION_NAME,
														  						          stage);
		cfsHtmlUrl = cfsHtmlUrl.replaceAll(DEFAULT_APPLICATION, APPLICATION_NAME);
		cfsHtmlUrl += APPLICATION_URL_PARAMETER;
		String debugHostPort = System.getProperty("debug_cfs");
		if (debugHostPort != null)
		{
			cfsHtmlUrl = "http://" + debugHostPort + APPLICATION_URL_PARAMETER;
		}
		
		return cfsHtmlUrl;
	}
	
	@Override
	protected void initToolBar() 
	{
		// No Tool Bar
	}
	
	/**
	 * Handles messages from the page for this view: maps set-symbol payloads to JSON and reacts to
	 * ready and close.
	 */
	private class CfsShortableQtyCustomMessageBusAPI implements HtmlMessageBusAPI, HtmlMessageBusConstants
	{
		private HtmlBaseView htmlView;
		private HtmlMessageBusConnection connection;
		
		public CfsShortableQtyCustomMessageBusAPI(HtmlBaseView htmlView)
		{
			this.htmlView = htmlView;
		}
		
		@Override
		public void setMessageBusConnection(HtmlMessageBusConnection connection)
		{
			this.connection = connection;
		}
		
		@Override
		public boolean supportsSendMessageType(String messageType)
		{
			return "set-symbol".equalsIgnoreCase(messageType);
		}
		
		@Override
		public String mapSendPayloadToJsonString(String messageType, Object payload)
		{
			if ("set-symbol".equalsIgnoreCase(messageType) && payload instanceof FullSymbolObject)
			{
				return fullSymbolToJson((FullSymbolObject)payload);
			}
			else
			{
				return null;
			}
		}
		
		@Override
		public boolean supportsReadMessageType(String messageType)
		{
			return "ready".equalsIgnoreCase(messageType) || "close".equalsIgnoreCase(messageType);
		}
		
		/**
		 * Returns true only for ready or close, in any letter case; a missing, empty or other type
		 * returns false.
		 */
		@Override
		public boolean handleReadMessage(HtmlMessageBusObject messageObject)
		{
			boolean handled = true;
			
			String messageType = messageObject.type;
			if (messageType != null && !messageType.isEmpty())
			{
				if ("ready".equalsIgnoreCase(messageType))
				{
					handleReadyMessageReceived();
				}
				else if ("close".equalsIgnoreCase(messageType))
				{
					handleCloseMessageReceived();
				}
				else
				{
					handled = false;
				}
			}
			else
			{
				handled = false;
			}
			
			return handled;
		}
		
		/**
		 * Sends set-is-docking only when docked, then ready. The view is marked ready before
		 * sendSymbolInfoToHTML so that the quantity and account steps, which check isReady, also
		 * send.
		 */
		private void handleReadyMessageReceived()
		{
			debugPrint("Browser \"Ready\" received");
			
			boolean isDocking = ILFrame.isDocking(htmlView);
			if (isDocking)
			{					
				connection.sendMessageToJavaScript("set-is-docking", isDocking);
			}
			
			connection.sendMessageToJavaScript("ready", null);
			htmlView.setReady(true);
			
			sendSymbolInfoToHTML();
		}
		
		/**
		 * Closes the view first, then tells the plugin panel that the page was closed.
		 */
		private void handleCloseMessageReceived()
		{
			closeView();
			parentFrame.getPluginPanel().handleCfsHtmlClose();
		}
	}
}
