/*
 * Updates the enclosing frame's title and notifies the connection view when the order entry
 * connection opens, already exists or closes. Each callback posts its work to the Swing event
 * thread, so the title change and then the view's EDT call both run there. The frame's own title
 * is captured once as rootTitle, and every new title is built from it. As a result, status
 * suffixes replace each other instead of piling up.
 */
package com.rentazo.fa.view.oe.connection;

import com.rentazo.fa.data.ioi.connection.OEConnectionListener;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.oe.CurrencyBundle;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ioi.OEConnectionView;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OEConnectionViewListener implements OEConnectionListener {

    public static final ResourceHandler resourceBundle =
            ResourceManager.getResourceHandler("com.rentazo.fa.view.ioi.IOIBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private static final String OE_CONNECTED_TITLE = resourceBundle.getString("IOIOEConnectedTitle");
    private static final String OE_DISCONNECTED_TITLE = resourceBundle.getString("IOIOEDisconnectedTitle");
    
   	private static Logger log = LoggerFactory.getLogger("OEAuthenticationHandler");

    private OEConnectionView conectionView;
    /**
     * Empty means not captured yet, so an empty frame title is read again on the next event, and
     * setRootTitle("") forces a new capture.
     */
    private String rootTitle = "";
    
    public OEConnectionViewListener(OEConnectionView conectionView) {
    	this.conectionView= conectionView;
    	
    }

    
    public void connectionClosed() {
       	SwingUtilities.invokeLater(new Runnable() {
    		public void run() {
    	        ILFrame parentFrame = View.getParentILFrame(conectionView.getViewComponent());
    	        if (parentFrame != null) {
    	        	// Example: a frame titled Blotter becomes Blotter plus the disconnected
    	        	// suffix, and a later connect builds from Blotter again, not from that text.
    	        	if (rootTitle.equals("")) {
    	        		rootTitle = parentFrame.getTitle();
    	        	}
    	        	String title = rootTitle + OE_DISCONNECTED_TITLE;
    	        	parentFrame.setTitle(title);
    	        }
    		    // The view is notified even when no parent frame is found.
    		    conectionView.oeConnectionClosedEDT();
    		}
    	});
    }

    public void connectionOpened(final String serverConnectionName) {
        log.info("Connected to " + serverConnectionName);

    	SwingUtilities.invokeLater(new Runnable() {
    		public void run() {
    	        ILFrame parentFrame = View.getParentILFrame(conectionView.getViewComponent());
    	        if (parentFrame != null) {
    	        	
    	        	if (rootTitle.equals("")) {
    	        		rootTitle = parentFrame.getTitle();
    	        	}
                    OrderEntryDefaults defaults =OESettingsData.getClonedDefaults();
    	            StringBuffer currencyBuff = new StringBuffer(); 
    	            // Boolean.valueOf gives false for anything other than "true" in any case, so
    	            // the currency tag is dropped only when the property is set to some other
    	            // value; a missing property counts as true.
    	            boolean bAdjustCurrency = Boolean.valueOf(defaults.getProperty(null, "oe.currency.boolean.use", "true"));
    	            if (bAdjustCurrency) {
		                String strCurrencyTo = 
		                	CurrencyBundle.getCurrencyName("usd_key");
		                // The US dollar name is used unless a global currency key is configured,
		                // in which case that currency's name replaces it.
		                String currencyKey = Currencies.getGlobalCurrencyKey(defaults);
		                if (currencyKey != null) {
		                	strCurrencyTo = CurrencyBundle.getCurrencyName(currencyKey);
		            	}
		
		                currencyBuff.append(" <");
		                currencyBuff.append(strCurrencyTo);
		                currencyBuff.append("> ");
    	            }
    	            // With the tag enabled, the title is the root title, then " <currency name> ",
    	            // then the connected suffix, then the server name.
    	            String title = rootTitle + currencyBuff.toString() + OE_CONNECTED_TITLE + serverConnectionName;
    	        	parentFrame.setTitle(title);
    	        }
    		    conectionView.oeConnectionOpenedEDT();
    		}
    	});
    }

    public void connectionExists(final String serverConnectionName) {
    	SwingUtilities.invokeLater(new Runnable() {
    		public void run() {
    	        ILFrame parentFrame = View.getParentILFrame(conectionView.getViewComponent());
    	        if (parentFrame != null) {
    	        	
    	        	if (rootTitle.equals("")) {
    	        		rootTitle = parentFrame.getTitle();
    	        	}
    	        	// Unlike connectionOpened, no currency tag is added here.
    	        	String title = rootTitle + OE_CONNECTED_TITLE + serverConnectionName;
    	        	parentFrame.setTitle(title);
    	        }
    		    conectionView.oeConnectionExistsEDT();
    		}
    	});
    }

    public String getRootTitle() {
		return rootTitle;
	}


	public void setRootTitle(String rootTitle) {
		this.rootTitle = rootTitle;
	}


	public void userInfoReceived(OEMessage message) {

    }


    public  void serviceUpdate(OEMessage message) {

    }


}
