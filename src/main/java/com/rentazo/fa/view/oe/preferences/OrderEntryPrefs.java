/*
 * Builds the order entry preferences panel and carries edits between its tabs and an
 * OrderEntryDefaults object. loadDefaults asks OESettingsData for the current defaults.
 * initComponents clones them into a working set, builds each tab's sub-view from that copy and
 * lays them out in a tabbed pane. saveDefaults pulls every sub-view's edits into the defaults
 * object the caller passes, and the list and custom ticket panels save themselves. The ticket
 * type, custom ticket key and layout prefix come from the frame given to setILFrame, so
 * setILFrame, setOEView and both show flags must be set before initComponents. The OK and Cancel
 * handlers only record a choice for the caller to read.
 */
package com.rentazo.fa.view.oe.preferences;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.plugin.targetManager.TPTargetTicketsPrefsView;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NFontPane;
import com.rentazo.fa.view.common.ui.SettingsPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.networkmanager.NetworkManagerFrame;
import com.rentazo.fa.view.oc.OCFrame;
import com.rentazo.fa.view.oe.OEMMParentFrame;
import com.rentazo.fa.view.oe.OEMasterView;
import com.rentazo.fa.view.oe.OEParentFrame;
import com.rentazo.fa.view.oe.OEShortLocatePrefsPanel;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketPrefs;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import net.infonode.tabbedpanel.Tab;
import net.infonode.tabbedpanel.TabDragEvent;
import net.infonode.tabbedpanel.TabEvent;
import net.infonode.tabbedpanel.TabListener;
import net.infonode.tabbedpanel.TabRemovedEvent;
import net.infonode.tabbedpanel.TabStateChangedEvent;

public class OrderEntryPrefs extends SettingsPanel implements OrderEntryConstants
{
    public static final int BUTTON_ACTION_NONE = -1;

    public static final int BUTTON_ACTION_CANCEL = 0;

    public static final int BUTTON_ACTION_OK = 1;

    /**
     * Starts at BUTTON_ACTION_NONE (-1) and changes only when an OK or Cancel handler runs, so a
     * caller reading getButtonAction can tell the panel was closed without either choice.
     */
    public int buttonAction = (BUTTON_ACTION_NONE);

    JButton okButton = new JButton();

    JButton cancelButton = new JButton();

    NTabbedPane tabbedPanel = new NTabbedPane();

    /**
     * Holds the fractional adjust amount as text: initComponents fills it from
     * "oe.key.fractionalAdjustAmount", and saveDefaults writes its text back to that key
     * unchanged.
     */
    NumberField fracInc = new NumberField(4);

    Container parent = null;

    private GeneralDefaultsView generalDefaultsView;

    private NFontPane fontOptionsPane;

    private OERefIDsPrefsTicketPanel oeRefIDsPrefsPanel;

    private OEShortLocatePrefsPanel oeShortLocatePrefsPanel = null;

    //plugin - Custom Ticket Preferences Panel
    private OECustomTicketPrefs customTicketPrefs = null;   //default CustomTicket Manager prefs
    /**
     * Created only when TPTargetTicketsPrefsView reports detail panel support; it stays null
     * otherwise, and every later use checks for null.
     */
    private TPTargetTicketsPrefsView targetPluginCustomTicketPrefs = null;
                          
    /**
     * Stays null when the actions tab is hidden; initTabbedPane and saveDefaults both skip it in
     * that case.
     */
    private OEActionsPrefs oeActionsPrefs = null;

    /**
     * The sub-views are built from this copy, so edits never touch the defaults passed to
     * initComponents; they reach a defaults object only through saveDefaults.
     */
    private OrderEntryDefaults oeDefaults_workingSet = null;

    /**
     * Both flags are read only while the views are built, so changing them after initComponents
     * has no effect on the panel already shown.
     */
    private boolean showOptionsPreferences = true;
    private boolean showActionsTab = true;

    /**
     * Decides the selected ticket type, the custom ticket key and the layout prefix of the actions
     * names; a null frame, or a frame of another type, gives a null type and key and unprefixed
     * names.
     */
    private ILFrame ilFrame = null;
    private OEView oeView = null;

    public OrderEntryPrefs(Container parent)
    {
        super();
        this.parent = parent;
        setTitle(OrderEntryStrings.OE_PREFS_TITLE_STRING);
    }
    
    /**
     * Delegates to the general tab, so it works only between initComponents and dispose; outside
     * that window generalDefaultsView is null.
     */
    public Map<String, Boolean> getButtonMap()
    {
        return (generalDefaultsView.getButtonMap());
    }
    
    public void updateButtonMap(Map<String, Boolean> buttonMap)
    {
        generalDefaultsView.updateButtonMap(buttonMap);
    }

    private Font getDefaultFont(OrderEntryDefaults defaults)
    {
        return (defaults.getFont(FontList.getDefaultFont()));
    }

    /**
     * An Exception or an ExceptionInInitializerError is logged, and a NoClassDefFoundError is
     * ignored without a message; in all three cases null is returned, and passing that null on to
     * initComponents fails at defaults.clone().
     */
    protected OrderEntryDefaults loadDefaults()
    {
        OrderEntryDefaults defaults = null;
        try
        {
            defaults = OESettingsData.getClonedDefaults();
        }
        catch (Exception e)
        {
            StringOut.println("services null, defaults null");
        }
		catch (ExceptionInInitializerError eiie)
		{
		    StringOut.println("services null, defaults null");
		}
        catch (java.lang.NoClassDefFoundError e)
        {}
        return (defaults);
    }

    /**
     * generalDefaultsView must be built first because OECustomTicketPrefs is given it. The ticket
     * type and the custom ticket key are read from ilFrame at this moment.
     */
    protected void initViews(OrderEntryDefaults defaults)
    {
        generalDefaultsView = new GeneralDefaultsView(defaults, 
                                                      isShowOptionsPreferences(), 
                                                      getSelectedTicketType(),
                                                      oeView);

        fontOptionsPane = new NFontPane(getDefaultFont(defaults));
        fontOptionsPane.setName(OrderEntryStrings.resourceHandler.getString("tab.name.five"));
        
        oeRefIDsPrefsPanel = new OERefIDsPrefsTicketPanel(defaults);
        oeShortLocatePrefsPanel = new OEShortLocatePrefsPanel();
        customTicketPrefs = new OECustomTicketPrefs(generalDefaultsView, getSelectedTicketType(), getCurrentCustomTicketKey());
        // The custom ticket panel loads its own stored prefs instead of reading them from
        // defaults; savePrefs in saveDefaults writes them back the same way.
        customTicketPrefs.loadPrefs();

        //Target Plugin
        if (TPTargetTicketsPrefsView.isTargetDetailPanelSupported())
        {
            targetPluginCustomTicketPrefs = new TPTargetTicketsPrefsView(getSelectedTicketType());     
            targetPluginCustomTicketPrefs.loadPrefs();
        }
        
        if (isShowActionsTab())
        {
            // Each actions object is keyed by a lowercase, layout-scoped name; for example, an
            // OEParentFrame with layout ID "Main" turns "stocks" into "main.stocks", and with no
            // such frame it stays "stocks".
            oeActionsPrefs = new OEActionsPrefs(new OrderEntryActions(defaults, getTicketTypeName("stocks")),
                                                new OrderEntryActions(defaults, getTicketTypeName("options")),
                                                new OrderEntryActions(defaults, getTicketTypeName("futures")),
                                                isShowOptionsPreferences(),
                                                getSelectedTicketType());
        }
    }

    /**
     * Must run after initViews, because every tab wraps a view built there. The tab listener is
     * registered before any tab is added, and the optional tabs are added only when their views
     * were created.
     */
    protected void initTabbedPane()
    {
        tabbedPanel.addTabListener(new PrefsTabListener());

        JScrollPane scrollPaneGeneralPrefs = new JScrollPane(generalDefaultsView);
        scrollPaneGeneralPrefs.getViewport().setBackground(LAFSettings.getPanelBgColor());
        tabbedPanel.add(generalDefaultsView.getName(), scrollPaneGeneralPrefs);
        
        JScrollPane scrollPane = new JScrollPane(fontOptionsPane);
        scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
        tabbedPanel.add(fontOptionsPane.getName(), scrollPane);

        scrollPane = new JScrollPane(oeShortLocatePrefsPanel);
        scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
        tabbedPanel.add(oeShortLocatePrefsPanel.getName(), scrollPane);
        
        scrollPane = new JScrollPane(oeRefIDsPrefsPanel);
        scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
        tabbedPanel.add(oeRefIDsPrefsPanel.getName(), scrollPane);
        
        scrollPane = new JScrollPane(customTicketPrefs);
        scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
        tabbedPanel.add(customTicketPrefs.getName(), scrollPane);
        
        //Target Plugin Custom Ticket Prefs
        if (targetPluginCustomTicketPrefs != null)
        {
        	 scrollPane = new JScrollPane(targetPluginCustomTicketPrefs);
             scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
             tabbedPanel.add(targetPluginCustomTicketPrefs.getName(), scrollPane);
        }

        //actions tab
        if (oeActionsPrefs != null)
        {
            scrollPane = new JScrollPane(oeActionsPrefs);
            scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
            tabbedPanel.add(oeActionsPrefs.getName(), scrollPane);
        }

        // The general tab is selected explicitly at the end so the panel opens on it, whatever the
        // tab adds selected along the way.
        tabbedPanel.setSelectedComponent(scrollPaneGeneralPrefs);
        tabbedPanel.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        tabbedPanel.setChildrenOpaque(false);
    }

    /**
     * Cloning means a cancel leaves the caller's defaults untouched; this throws if defaults is
     * null or the clone fails, before any view is built.
     */
    public void initComponents(OrderEntryDefaults defaults) throws Exception
    {
        oeDefaults_workingSet = (OrderEntryDefaults) defaults.clone();
        fracInc.setText(oeDefaults_workingSet.getProperty(null, "oe.key.fractionalAdjustAmount"));

        initViews(oeDefaults_workingSet);
        initTabbedPane();

        this.setLayout(new BorderLayout());
        this.add(tabbedPanel, BorderLayout.CENTER);

        // Runs after every tab is in place, so the dialog font reaches each child component.
        View.changeFontStatic(this, LAFSettings.getDialogFont());
    }

    /**
     * saveTo and each actions saveDefaults return a defaults object that later steps write into,
     * so the result of each call must be carried forward in this order. The short locate list and
     * both custom ticket panels save through their own methods rather than into defaults. The
     * method always returns true.
     */
    public boolean saveDefaults(OrderEntryDefaults defaults)
    {
        long beginMillis = System.currentTimeMillis();
        final String MSG = "\n*********\n" + "save order entry preferences to cache: ";
        StringOut.println(MSG + "START" + "\n*********");
        UserData.getMasterUser().triggerByMessage("Preference Settings Save Start");
        
        oeRefIDsPrefsPanel.saveSettings(defaults);
        defaults = generalDefaultsView.saveTo(defaults);

        // copy the fractional adjustment amount to the defaults
        defaults.setProperty(null, "oe.key.fractionalAdjustAmount", fracInc.getText());
        
        oeShortLocatePrefsPanel.saveList();
        customTicketPrefs.savePrefs();

        //Target Plugin
        if (targetPluginCustomTicketPrefs != null)
            targetPluginCustomTicketPrefs.savePrefs();
        
        if (oeActionsPrefs != null)
        {
            defaults = oeActionsPrefs.getStocksOrderEntryActions().saveDefaults(defaults);
            defaults = oeActionsPrefs.getOptionsOrderEntryActions().saveDefaults(defaults);
            defaults = oeActionsPrefs.getFuturesOrderEntryActions().saveDefaults(defaults);
        }

        // A null selection leaves the font already stored in defaults unchanged.
        Font newFont = fontOptionsPane.getSelectedFont();
        if (newFont != null) {
            defaults.setFont(newFont);
        }

        // The elapsed time covers every save step above, but not the event posted below.
        StringOut.println(MSG + "COMPLETE" + " millis=" + (System.currentTimeMillis() - beginMillis) + "\n*********");
        UserData.getMasterUser().triggerByMessage("Preference Settings Save Done");
        
        // if the ref IDs page needs to notify NetworkManager, post an OEServiceChangedEvent
        if(oeRefIDsPrefsPanel.isPageDirtyForNetworkManagerNotify())
        {
            ArrayList<NetworkManagerFrame.NMPrefsKey> changedKeys = new ArrayList<NetworkManagerFrame.NMPrefsKey>();
            changedKeys.add(NetworkManagerFrame.NMPrefsKey.REF_IDS);
            OEServiceChangedEvent prefsChanged = new OEServiceChangedEvent(this, "global.defaults.notify.nm", changedKeys);
        	EventRegistry.postEvent(OEServiceChangedEvent.EVENT_STRING, prefsChanged);
        	
        }
        
        return (true);
    }

    /**
     * Only hides the panel; sub-views and fields stay alive until dispose.
     */
    protected void close()
    {
        this.setVisible(false);
    }

    protected void thisWindowClosing()
    {
        close();
    }

    /**
     * Only records the choice; nothing is saved or closed here, and the caller acts on
     * getButtonAction.
     */
    protected void cancelButtonActionPerformed()
    {
        buttonAction = BUTTON_ACTION_CANCEL;
    }

    protected void okButtonActionPerformed()
    {
        buttonAction = BUTTON_ACTION_OK;
    }
    
    public int getButtonAction()
    {
        return buttonAction;
    }

    /**
     * Runs the panel on its own, with a null parent and no frame, so the ticket type and custom
     * ticket key are null; a failure during setup is printed and the panel is still made visible.
     */
    public static void main(String[] args)
    {
        OrderEntryPrefs oePrefs = new OrderEntryPrefs(null);
        try
        {
            OrderEntryDefaults defaults = oePrefs.loadDefaults();
            oePrefs.initComponents(defaults);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        oePrefs.setVisible(true);
    }

    /**
     * Hides the panel, disposes the font pane and both custom ticket panels, then nulls the views
     * and the working set; after this, every method that touches them fails, so the panel cannot
     * be shown again.
     */
    public void dispose()
    {
        close();
        
        fontOptionsPane.dispose();
        customTicketPrefs.dispose();
        //Target Plugin
        if (targetPluginCustomTicketPrefs != null)
        {
            targetPluginCustomTicketPrefs.dispose();
        }
        fontOptionsPane = null;
        generalDefaultsView = null;
        oeRefIDsPrefsPanel = null;
        oeShortLocatePrefsPanel = null;
        customTicketPrefs = null;
        //Target Plugin-customTicketPrefs
        targetPluginCustomTicketPrefs = null;
        tabbedPanel = null;
        fracInc = null;
        oeDefaults_workingSet = null;
        parent = null;
    }
    
    public void doCancelClicked()
    {
        cancelButtonActionPerformed();
    }

    public void doOkClicked()
    {
        okButtonActionPerformed();
    }

    private boolean isShowOptionsPreferences()
    {
        return showOptionsPreferences;
    }

    public void setShowOptionsPreferences(boolean showOptionsPreferences)
    {
        this.showOptionsPreferences = showOptionsPreferences;
    }

    public boolean isShowActionsTab()
    {
        return showActionsTab;
    }

    public void setShowActionsTab(boolean showActionsTab)
    {
        this.showActionsTab = showActionsTab;
    }

    public void setILFrame(ILFrame frame)
    {
        this.ilFrame = frame;

    }
    
    public void setOEView(OEView oeView)
    {
    	this.oeView = oeView;
    }
    
    /**
     * Only the two order entry frame types add a layout prefix; an OCFrame or a null frame gives
     * just the lowercased ticket type, such as "options".
     */
    private String getTicketTypeName(String ticketType)
    {
        StringBuffer stringBuffer = new StringBuffer();
		if(ilFrame instanceof OEParentFrame)
		{
		    stringBuffer.append(((OEParentFrame)ilFrame).getLayoutID());
		    stringBuffer.append(".");
		}
		else if(ilFrame instanceof OEMMParentFrame)
		{
		    stringBuffer.append(((OEMMParentFrame)ilFrame).getLayoutID());
		    stringBuffer.append(".");
		}
		stringBuffer.append(ticketType);
		
		return stringBuffer.toString().toLowerCase();
    }
    
    /**
     * An OCFrame always maps to "options"; an order entry frame whose master view is null, or any
     * other frame, gives null.
     */
    private String getSelectedTicketType()
    {
		String type = null;
		if(ilFrame instanceof OEParentFrame)
		{
			OEMasterView master = ((OEParentFrame)ilFrame).getMasterView();
			if(master != null)
			{
			    type = master.getCurrentViewTicketType();
			}
		}
		else if(ilFrame instanceof OEMMParentFrame)
		{
            OEMasterView master = ((OEMMParentFrame)ilFrame).getMasterView();
            if(master != null)
            {
                type = master.getCurrentViewTicketType();
            }
		}
		else if(ilFrame instanceof OCFrame)
		{
		    type = "options";
		}
		
		return (type);
    }
    
    /**
     * Unlike getSelectedTicketType, the OCFrame branch sets nothing, so an OCFrame always yields a
     * null key.
     */
    private String getCurrentCustomTicketKey()
    {
        String customTicketKey = null;
        if(ilFrame instanceof OEParentFrame)
        {
            OEMasterView master = ((OEParentFrame)ilFrame).getMasterView();
            if(master != null)
            {
                customTicketKey = master.getCurrentViewCustomTicketKey();
            }
        }
        else if(ilFrame instanceof OEMMParentFrame)
        {
            OEMasterView master = ((OEMMParentFrame)ilFrame).getMasterView();
            if(master != null)
            {
                customTicketKey = master.getCurrentViewCustomTicketKey();
            }
        }
        else if(ilFrame instanceof OCFrame)
        {
        }
        
        return (customTicketKey);
    }
    
    /**
     * Only tabSelected does any work; every other callback is empty because this panel needs no
     * other tab event.
     */
    class PrefsTabListener implements TabListener                                                      
    {
        public void tabAdded(TabEvent arg0)
        {
        }
        public void tabDehighlighted(TabStateChangedEvent arg0)
        {
        }
        public void tabDeselected(TabStateChangedEvent arg0)
        {
        }
        public void tabDragAborted(TabEvent arg0)
        {
        }
        public void tabDragged(TabDragEvent arg0)
        {
        }
        public void tabDropped(TabDragEvent arg0)
        {
        }
        public void tabHighlighted(TabStateChangedEvent arg0)
        {
        }
        public void tabMoved(TabEvent arg0)
        {
        }
        public void tabRemoved(TabRemovedEvent arg0)
        {
        }
        /**
         * Marks the RefID panel dirty when its tab is selected.
         * @param event the TabStateChanged event used to find the selected tab.
         */
        public void tabSelected(TabStateChangedEvent event)
        {
            Tab tab = event.getCurrentTab();
            // The match uses the tab's toString against the panel's name, ignoring case, so
            // renaming either side stops the dirty flag from being set. A null current tab is
            // skipped.
            if((tab != null) && OrderEntryPrefs.this.oeRefIDsPrefsPanel.getName().equalsIgnoreCase(tab.toString()))
            {
                OrderEntryPrefs.this.oeRefIDsPrefsPanel.setPageDirty(true);
            }
        }
    }
}
