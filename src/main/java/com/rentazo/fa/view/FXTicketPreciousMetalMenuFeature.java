/*
 * Launch-bar feature that opens the precious-metals ticket frame, gated by the same checks as the
 * FX ticket. buildFrame requires a shared login, then logs in to OE synchronously if it is not
 * connected. It then requires matching OE and market-data user names, consistent OE and
 * market-data environments, and at least one account of FX type. Each failed check returns null.
 * All of them except a failed login post a server-message event; the login failure is only
 * printed. Exceptions are logged, and the method then returns null.
 */
package com.rentazo.fa.view;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageLogon;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.view.fx.FXTicketPreciousMetalParentFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

public class FXTicketPreciousMetalMenuFeature extends MenuFeature
{

    public static final String LAYOUT_ID = "FXTicketPM";
    public static final String IMAGE_PREFIX = "fxpreciousmetals";

    /*
     * menu name
     */
    private static final String SHORT_NAME = "Precious Metals";
    public static final String LONG_NAME = "Precious Metals";
    private static final String TOOLTIP = "Precious Metals";

    /**
     * @see com.rentazo.fa.view.launchbar.MenuFeature#initFeature()
     */
    public void initFeature()
    {
        this.setType(FeatureType.OE);

        this.setID(170);
        
        this.init();
    }

    public MainFrame buildFrame()
    {
        MainFrame retval = null;

        try
        {
            // The shared-login check comes first, so it can reject the user before any OE login is
            // tried.
            if (this.CheckIfUserIsSingleSignOn() == false) {
               this.setSystemMessage("Precious Metals Ticket requires single sign on,\n please contact Support",true);
               return null;
            }
            // The user and environment checks below return false while OE is not connected, so OE
            // is logged in first when needed.
            if (!OEServerConnection.isConnected()
                    && !OEAuthenticator.synchronousLogin(AllApplet.getMainWindowContainer(), 15000)) {
                StringOut.println("<<-- attempted to open Precious Metals Ticket: logged failed, FxTicket not opened -->>");
                return null;
            }

            // This check and the environment check rely on a live OE connection;
            // checkIsMDAndOEUsersEqual returns false when OE is not connected.
            if (this.checkIsMDAndOEUsersEqual() == false) {
                this.setSystemMessage("Auth and OE User Mismatch\nPrecious Metals Ticket requires single sign on",true);
                return null;
            }

            if (!this.CheckIfSystemConsistant()) {
            	this.setSystemMessage("Precious Metals Ticket requires same Market Data and OE Environments,\nplease contact Support",true);
            	return null;
            }

            // The precious-metals frame is gated on FX-type accounts, the same check the FX ticket
            // uses; with none, a message is posted and null is returned.
            if( this.hasFxAccount() )
                retval = new FXTicketPreciousMetalParentFrame();
            else {
                this.setSystemMessage("No enabled FX accounts, please contact Support",true);
            }
        } catch (Exception ex) {
            StringOut.printException("Exception in Precious Metals Ticket Menu Feature", ex);
        }

        return retval;
    }
    private boolean CheckIfSystemConsistant()
    {
    	return OEUtil.isOESystemConsistant();
    }
    
    private boolean CheckIfUserIsSingleSignOn()
    {
        return  UserData.getMasterUser().isSharedLogin();

    }
    /**
     * Returns false while OE is disconnected. Otherwise the OE logon name is compared with the
     * market-data user name without regard to case, so "JSmith" matches "jsmith".
     */
    public boolean checkIsMDAndOEUsersEqual()
    {
    	String oeUserName, mdUserName;
    	if (OEServerConnection.isConnected())
    	{
    		oeUserName = ((OEMessageLogon)UserData.getMasterUser().getOELogon()).getUsername();
    		mdUserName = UserData.getMasterUser().getUserAndDomain().getUser();
    		return oeUserName.equalsIgnoreCase(mdUserName);
    	}
    	return false;
    }

    public String getShortName()
    {
        return SHORT_NAME;
    }

    public String getLongName()
    {
        return LONG_NAME;
    }

    public String getTooltip()
    {
        return TOOLTIP;
    }
    
   
    /**
	 * this function returns the layout id for pre-defined layout,
     * if there is one
	 */
	public String getLayoutID() 
	{
		return LAYOUT_ID;
	}

    /**
	 * this function returns the image prefix for the button image
     * if there is one
	 */
	public String getImagePrefix() 
	{
		return IMAGE_PREFIX;
	}

    /**
     * Scans every account and returns TRUE if any reports the FX type; an account whose check
     * throws is logged and treated as not FX.
     */
    private Boolean hasFxAccount()
    {
        Boolean hasFxAcc = Boolean.FALSE;

        OEAccountCollection accounts = OEServerConnection.getAccountCollection();
        for (OEMessageAccount account : accounts.getAccountList()) {
            try{
                if( account.isTypeFX() )
                    hasFxAcc = Boolean.TRUE;
            }catch (Exception e) {
                StringOut.println("account type fx exception "+e);
            }
        }
        return hasFxAcc;
    }
    public void setSystemMessage(String error,Boolean show)
	   {
		   // Wraps the text in a server-message event with fixed numeric codes and posts it on the
		   // "ServerMessage" channel.
		   short st = 70;
		   ServerMessageEvent event = new ServerMessageEvent(new Object(), 8, st, 40, error);
		   EventRegistry.postEvent("ServerMessage", event);
	   }

    @Override
    public String getCompleteDescription()
    {
        // Fixed description and tags that callers read through the MenuFeature overrides.
        return "Precious metals pricing and trading";
    }

    @Override
    public String getTags()
    {
        return "PRECIOUS METAL, GOLD, SILVER, METALS";
    }
}
