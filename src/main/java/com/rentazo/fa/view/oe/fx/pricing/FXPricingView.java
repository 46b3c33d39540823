/*
 * Shows a Swing view with two tabs, company limits and tiers and account limits, fed by OE server
 * messages. The constructor registers a message listener, and if already connected it loads
 * accounts and companies through refreshAll. refreshAll caches companies by id and starts a
 * background worker that requests each company's tiers. Tier replies are stored on the cached
 * Company and redisplayed if that company is current, and FX volume updates go to both panels.
 * Layout save and load keep the font and selected tab, and dispose flags the view so messages
 * still queued are ignored.
 */
package com.rentazo.fa.view.oe.fx.pricing;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.Timer;

/**
 * View for administering FX pricing: company limits and tiers, and account limits.
 */
class FXPricingView extends View implements OEMessageReceivedHandler<OEMessageReceivedEvent> {

	public final static String ADMINISTRATOR_REQUIRED 	= "Administrator privilege required to save changes to company and account data.";
	public final static String COMPANY_LIMITS			= "Company Limits & Tiers";
	public final static String ACCOUNT_LIMITS 			= "Account Limits";
	public final static String SAVE_TEXT 				= "Users must logout then login for changes to take effect.\r\nIt may take several minutes for the Quote Service to detect changes.";

    /**
     * Display formats group thousands and message formats do not, with two or one decimals as the
     * name suffix shows; 1234.5 renders as "1,234.50" with displayFormat2 and "1234.50" with
     * messageFormat2.
     */
    public static final DecimalFormat displayFormat2 = new DecimalFormat(",###.00");
    public static final DecimalFormat displayFormat1 = new DecimalFormat(",###.0");
    public static final DecimalFormat messageFormat2 = new DecimalFormat("###.00");
    public static final DecimalFormat messageFormat1 = new DecimalFormat("###.0");

    public static final String DEFAULT 		= "DEFAULT";
	public static final String MAX_MARKUPS 	= "MAX";
	public static final String DELIM 		= "~";

	public static final String VISIBLE_TAB_LID = ".visibleTab";

    private static final ResourceHandler resourceHandler = ResourceManager.getResourceHandler(FXPricingBundle.class.getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    FXPricingFrame frame;
    NTabbedPane tabbedPane = new NTabbedPane();
    CompanyPanel companyPanel;
    AccountLimitsPanel accountLimits;

	private boolean isDisposed = false;
	protected OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;
    private Company currentCompany;
    /**
     * Cache keyed by company id, filled by refreshAll and read by getTierNames and tier handling;
     * cleared on disconnect and set to null in dispose.
     */
    Map<Long,Company> companies = new HashMap<Long, Company>();
    /**
     * A plain label's font serves as the fallback when a loaded layout stores no font.
     */
    private Font defaultFont = new JLabel().getFont();

    public FXPricingView(FXPricingFrame frame) {
    	this.frame = frame;

        // dispose unregisters the listener under the same event name.
        messageListener = OEMessageReceivedListener.newListener(this, this);
        EventRegistry.addListener("OEMessageReceivedEvent", messageListener);

        initComponents();
        // When already connected, setOEConnected calls refreshAll here, so the company panels are
        // populated before the company names are requested below.
        setOEConnected(OEServerConnection.isConnected());

		// A one-shot 500 ms Swing timer shows the non-admin warning after construction returns,
		// with this view as the dialog parent.
		if(OEServerConnection.isConnected() && !OEServerConnection.getConnectedMessage().isAdministrator()){
			// show warning dialog when view appears
			Timer t = new Timer(500, new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	    			JOptionPane.showMessageDialog(FXPricingView.this, ADMINISTRATOR_REQUIRED);
	            }
	        });
	        t.setRepeats(false);
	        t.start();
	    }

        // Sent whether or not the server is connected.
        OEServerConnection.requestCompanyNames();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
    	ToolBar toolBar = new ToolBar(this);
        setToolBar(toolBar);

        companyPanel = new CompanyPanel(this);
        accountLimits = new AccountLimitsPanel(this);

        setLayout(new BorderLayout());
        add(toolBar, BorderLayout.NORTH);
        tabbedPane.addTab(COMPANY_LIMITS, companyPanel);
	    tabbedPane.addTab(ACCOUNT_LIMITS, accountLimits);
        add(tabbedPane, BorderLayout.CENTER);

        // configure toolbars
        toolBar.addResourceTools(resourceHandler, "fxPricingToolBar", true, false);
		// replace the default preferences action with the FX pricing one
		Component c = toolBar.getNamedButton("Preferences");
		if(c instanceof AbstractButton){
			AbstractButton btn = (AbstractButton)c;
			for (ActionListener l : ((AbstractButton) c).getActionListeners()) {
				 btn.removeActionListener(l);
			}
			((AbstractButton)c).addActionListener(new FXPricingPrefsAction(this));
		}  
    }
    
	@Override
    public void saveLayout(String saveID, SettingsData layoutData) {
        Log.put(this, 3L, "saving layout= " + saveID);
        super.saveLayout(saveID, layoutData);
        
        // The font is stored under saveID itself and the tab index under saveID + ".visibleTab",
        // before the panels add their own entries.
        layoutData.putFont(saveID, getFont());
        int index = tabbedPane.getSelectedIndex();
        layoutData.putInt(saveID + VISIBLE_TAB_LID, index);
        
        companyPanel.saveLayout(saveID, layoutData);
        accountLimits.saveLayout(saveID, layoutData);
	}


	@Override
    public void loadLayout(String loadID, SettingsData layoutData) {
        Log.put(this, 3L, "loading layout= " + loadID);
        super.loadLayout(loadID, layoutData);
        
        // changeFont is only called when the stored font differs from the current one.
        Font f = layoutData.getFont(loadID, defaultFont);
    	if (!f.equals(getFont())) changeFont(f); 

        int index = layoutData.getInt(loadID + VISIBLE_TAB_LID, -1);
        // The default -1 means no tab was stored; with two tabs only 0 or 1 is applied, and any
        // other value leaves the selection alone.
        if ((index > -1) && (index <= tabbedPane.getTabCount() - 1)) {
        	tabbedPane.setSelectedIndex(index);
        }
        
        companyPanel.loadLayout(loadID, layoutData);
        accountLimits.loadLayout(loadID, layoutData);
	}

	public void dispose(){
		Log.put(this, 6L, "disposed");
		// Set first, so that queued message handlers return early once this view is disposed.
		isDisposed = true;
		EventRegistry.removeListener("OEMessageReceivedEvent", this);

		companyPanel.dispose();
        accountLimits.dispose();
		companies.clear();
		companies = null;
	}

    public void refreshAll(){
	    // The local list shadows the companies map field, and this.companies refers to the map.
	    // Accounts are reloaded, the company panel gets the same list, each company is cached by
	    // id, and tiers are requested off the calling thread.
	    List<Company> companies = accountLimits.refreshAccounts();
        companyPanel.setCompanies(companies);
        for(Company c : companies){
            this.companies.put(c.getId(), c);
        }
        new TierRequester(companies).execute(); // request tiers in background
    }

    public void setCurrentCompany(Company company){
        Log.put(this, 4L, "view.currentCompany set to" + company);
        this.currentCompany = company;
        // Edits made on the previous company are discarded without a save prompt.
        companyPanel.clear(); // remove any unsaved changes from previous tiers (don't ask to save)
    }

    public Company getCurrentCompany(){
        return currentCompany;
    }

    public void reassignAccountTiers(long companyId,
                                     String deletedTier,
                                     String newTier) {
        accountLimits.reassignAccountTiers(companyId, deletedTier, newTier);

    }

    /** Formats the limits held by the company panel. */
    public String formatLimits(){
    	return companyPanel.formatLimits();
    }
    
    /**
     * Gets the volume limit from the company panel.
     */
    public Double getVolumeLimit(){
    	return companyPanel.getVolumeLimit();
    }

    /**
     * Returns null when the company is unknown or its tier message has not arrived yet. Otherwise
     * it returns "" first, then the sorted tier names without MAX or DEFAULT, then DEFAULT last;
     * tiers B, A, MAX give ["", "A", "B", "DEFAULT"].
     */
    public String[] getTierNames(Long companyID) {
        Company company = companies.get(companyID);
        if(company != null && company.getTierMsg() != null){
            List<String> tierNames = new ArrayList<String>();
            tierNames.add("");
            Iterator<Object> it = company.getTierMsg().getFields(OEFieldMessage.class);  // extract tier names, excluding "MAX"/"DEFAULT"
            while(it.hasNext()){
                OEFieldMessage fMsg = (OEFieldMessage) it.next();
                OEMessage m = fMsg.getMessage();
                final int TIER_NAME = 1286;
                String name = m.getString(TIER_NAME);
                if(name.compareTo(MAX_MARKUPS)!=0 && name.compareTo(DEFAULT)!=0)
                    tierNames.add(name);
            }
            if(tierNames.size()==0) {
                String[] array = {"", DEFAULT};
                return array;
            }

            String[] partialArray = new String[tierNames.size()];
            tierNames.toArray(partialArray);
            // The empty entry is included in the sort and stays first, since "" orders before any
            // non-empty string.
            Arrays.sort(partialArray);

            // The array is one slot longer so that DEFAULT can go after the sorted names.
            String[] fullArray = new String[tierNames.size()+1];
            System.arraycopy(partialArray, 0, fullArray, 0, partialArray.length);
            fullArray[fullArray.length-1] = DEFAULT; // add "DEFAULT" at the end
            return fullArray;
        } else
            return null;
    }


	public void handleMessage(OEMessageReceivedEvent event) {
        // The received message is handed to InvokeLater as its object, and run() casts it back
        // before calling handleMessageEDT.
        new InvokeLater(event.getMessage()) {
            public void run() {
	            handleMessageEDT((OEMessage)getObject());
	        }
    	}.invoke();
    }

	private void handleMessageEDT(OEMessage msg) {
		if (isDisposed)
			return;
        // ID 1280 messages are handled as tier messages. They are dropped with a log entry if
        // field 1288 is missing or names a company that is not in the cache.
        if (msg.getID() == 1280) {
            Log.msg(this, "Recv'd", msg);
            Long companyID = msg.getLongValue(1288);
            if (companyID==null) {
                Log.put(this, 7L, "Error: no company id found in tier message.");
                return;
            }
            Company company = companies.get(companyID);
            if (company==null) {
                Log.put(this, 7L, "Error: no company found in cache for tier message, company id= " + companyID);
                return;
            }
            company.setTierMsg(msg);
            // A tier for a company that is not displayed is only cached, and getTierNames or a
            // later setCompany picks it up.
            if (currentCompany != null && companyID != null && companyID.longValue() == currentCompany.getId()) {
                Log.put(this, 2L, "Tier received for current company");
                companyPanel.setCompany(company);  // if this company is displayed, refresh it
            }
        } else if (msg.getID() == 16 && msg.isFx()) {
            long companyId = accountLimits.handleVolumeUpdate(msg);
            companyPanel.handleVolumeUpdate(companyId, msg);
        }
    }




    /** SwingWorker thread to request tiers for a batch of companies off the
     * Swing event thread. */
    class TierRequester extends SwingWorker<Object,Object> {
        List<Company> companies;

        public TierRequester(List<Company> companies) {
            this.companies = companies;
        }
        /**
         * Requests go out one company at a time, by name, 50 ms apart; an interrupted sleep is
         * ignored and the loop continues.
         */
        protected Object doInBackground() throws Exception {
            for(Company c : companies){
                Log.put(this, 2L, "Requesting tiers for company: "+c);
                OEServerConnection.requestCompanyFXTiers(c.getName()); //request tiers for this company
                try{ Thread.sleep(50); } catch (Exception e) {} // pause between requests
            }
            return null;
        }
    };


    /**
     * On disconnect the current company and cache are dropped, and both panels are told of the new
     * state in either case.
     */
    public void setOEConnected(boolean isOEConnected){
        if(isOEConnected) {
            refreshAll();
        }
        else { // remove references to previous company
            currentCompany = null;
            companies.clear();
        }
        companyPanel.setOEConnected(isOEConnected);
        accountLimits.setOEConnected(isOEConnected);
    }

}
