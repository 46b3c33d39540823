/*
 * Builds a modal order-entry preferences dialog with one tab per settings area. Each tab is filled
 * from a freshly reset, cloned copy of the order-entry defaults. On Save, every view writes back
 * into the live defaults and a change event is posted. initComponents drives setup in order:
 * loadDefaults, then initViews to construct the views and wire service-change listeners, then
 * initTabs to place them in a left-side tabbed pane, then buttons and layout. Selecting certain
 * tabs reloads destinations in the matching order-defaults view. A static debugging flag, set by
 * main, bypasses the connection and feature checks in addNeedConnectedTab and the sub-account
 * feature check.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.ioi.connection.OEConnectionListener;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.connection.OEAuthenticationHelper;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.NTabbedPanel;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.autoborrow.AutoBorrowUtil;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NTitledBorder;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.CustodialPluginPrefsPanel;
import com.rentazo.fa.view.oe.CustomOrderDefaultsUtil;
import com.rentazo.fa.view.oe.OEReportsEmailPrefsPanel;
import com.rentazo.fa.view.oe.OEShortLocatePrefsPanel;
import com.rentazo.fa.view.oe.OETicketDestinationsPrefsPanel;
import com.rentazo.fa.view.oe.OEViewLogUtil;
import com.rentazo.fa.view.oe.pretrade.alert.PretradeRulesPanel;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.infonode.tabbedpanel.Tab;
import net.infonode.tabbedpanel.TabDragEvent;
import net.infonode.tabbedpanel.TabEvent;
import net.infonode.tabbedpanel.TabListener;
import net.infonode.tabbedpanel.TabRemovedEvent;
import net.infonode.tabbedpanel.TabStateChangedEvent;

/**
 * Registers itself as the tabbed pane's TabListener in initTabs; of the listener callbacks, only
 * tabSelected does any work.
 */
public class GeneralOEPrefs extends NDialog implements OrderEntryConstants, TabListener {
    private static final String USER_VERIFICATION_PREFERENCE = theStringBundle.getString("USER_VERIFICATION_Preference");

    private static final String CS = ": ";
    private static final String SP = " ";
    protected static final String PERCENT_STRING = "%";

    //////////////////////////////////////////////////////////////////
    //
    // Variables
    //
    //////////////////////////////////////////////////////////////////

    //
    // buttons
    //
    JButton okButton = new JButton();
    /**
     * Both buttons exist from field initialization, so okButton can be handed to SecurityPrefsView
     * in initViews before initButtons gives the buttons their text and listeners.
     */
    JButton cancelButton = new JButton();

    //
    // container to hold any tab panels
    //
    NTabbedPane tabbedPanel = new NTabbedPane(false);

    // various views
    protected ServicesDefaultsView generalDefaultsView = null; // non-order default settings: services, etc.
    /**
     * Every view stays null until initViews runs. saveDefaults and tabSelected dereference them,
     * so initComponents must run before the dialog is used.
     */
    protected SecurityPrefsView securityView = null;
    /**
     * The four per-security views and the spreads view are all built as ComboBoxOrderDefaultsView
     * instances; tabSelected relies on that when it casts them.
     */
    protected OrderDefaultsView stocksView = null;
    protected OrderDefaultsView optionsView = null;
    protected OrderDefaultsView futuresView = null;
    protected OrderDefaultsView optionFuturesView = null;
    protected OrderDefaultsView spreadsView = null;
    protected AUMSplitPluginPrefsPanel aumSplitPrefPanel = null;
    protected OEClosePositionPrefsPanel closePositionPanel = null;
    protected OEShortLocatePrefsPanel oeShortLocatePrefsPanel = null;
    protected OERefIDsPrefsGeneralPanel oeRefIDsPrefsPanel = null;
    /**
     * Stays null unless the sub-accounts feature is enabled or debugging is on; both initTabs and
     * saveDefaults check for null before using it.
     */
    protected OESubAccountPrefsPanel oeSubAccountPrefsPanel = null;
    protected OEDescriptionPrefsGeneralPanel oeDescriptionPrefsPanel = null;
    protected TMSPrefsView tmsPrefsView = null;
    protected ClickTradingPrefsView clickTradingPrefsView = null;
    protected TMSNotesPrefsPanel tmsOrderTypePrefsPanel = null;
    protected IOIAccounts ioiAccounts = null;
    protected StockLoanPrefsView stockLoanPrefsView = null;
    private OEFilterExchangesPrefsPanel filterExchangeView = null;
    private PretradeRulesPanel pretradeAnalyticsPanel = null;
    private OETicketDestinationsPrefsPanel oeTicketDestinationsPrefsPanel = null;
    private OEReportsEmailPrefsPanel oeReportsEmailPrefsPanel = null;
    private CustodialPluginPrefsPanel custodialPluginPrefsPanel = null;

    /**
     * One vector is shared by all five order-defaults views and is written back through
     * CustomOrderDefaultsUtil.saveCustomDefaults when saving.
     */
    private Vector<CustomDefaultsSettings> customDefaultsSettingsVector = null;

    /**
     * Static, and set to true only by main; once set, it affects every later instance in the same
     * JVM.
     */
    private static boolean debugging = false;

    /**
     * Only sets up the modal, resizable shell; no views or tabs exist until initComponents is
     * called.
     */
    public GeneralOEPrefs(Container parent) {
        super(parent, OrderEntryStrings.OE_PREFS_TITLE_STRING, true);
        this.setResizable(true);
        LookAndFeelUtil.refreshLookAndFeel();
    }

    //////////////////////////////////////////////////////////////////
    //
    // Accessors and miscellaneous
    //
    //////////////////////////////////////////////////////////////////

    public static OrderEntryDefaults loadDefaults() {
        // Resets the settings so the dialog reflects the current connection, then works on a
        // clone, so edits in the views do not reach the live defaults until saveDefaults. Any
        // exception or class-loading error is swallowed, and the caller then gets null.
        OrderEntryDefaults defaults = null;

        try {
            // reset order entry to pick up new connection
            //
            // If we bomb we want to still continue
            OESettingsData.resetSettings();
            // A clone rather than the live object, so cancelling the dialog leaves the stored
            // defaults unchanged.
            defaults = OESettingsData.getClonedDefaults();
        }
        catch (Exception e) {
            StringOut.println("services null, defaults null");
        }
        catch (ExceptionInInitializerError eiie) {
            StringOut.println("services null, defaults null");
        }
        catch (NoClassDefFoundError ncc) {
            // do nothing
        }

        return defaults;
    }

    /**
     * Constructs every view, whether or not initTabs will show its tab, and initializes each one
     * from the same defaults object. saveDefaults later saves these same instances.
     */
    protected void initViews(OrderEntryDefaults defaults) {
        // general
        generalDefaultsView = new ServicesDefaultsView();
        // Receives the dialog's okButton, which already exists from field initialization even
        // though it has no text or listener yet.
        securityView = new SecurityPrefsView(parent, okButton);

        // order defaults
        customDefaultsSettingsVector = CustomOrderDefaultsUtil.getCustomDefaultsSettings(defaults);

        // The third constructor argument is the security type. As the spreads comment below notes,
        // 2 is the option type, so options and spreads share it, while each other view gets its
        // own code.
        String[] stockExchangeIds = OrderEntryDefaults.getSecuritiesAndExchangesSetIDsForStocks();
        stocksView = new ComboBoxOrderDefaultsView(defaults, stockExchangeIds, 3, customDefaultsSettingsVector);
        // The name becomes the tab title, is copied by the login-required placeholder, and is what
        // tabSelected compares against the selected tab's title.
        stocksView.setName(OrderEntryStrings.resourceHandler.getString("tab.name.stocks"));

        String[] optionExchangeIds = OrderEntryDefaults.getSecuritiesAndExchangesSetIDsForOptions();
        optionsView = new ComboBoxOrderDefaultsView(defaults, optionExchangeIds, 2, customDefaultsSettingsVector);
        optionsView.setName(OrderEntryStrings.resourceHandler.getString("tab.name.options"));

        String[] futuresExchangeIds = OrderEntryDefaults.getSecuritiesAndExchangesSetIDsForFutures();
        futuresView = new ComboBoxOrderDefaultsView(defaults, futuresExchangeIds, 1, customDefaultsSettingsVector);
        futuresView.setName(OrderEntryStrings.resourceHandler.getString("tab.name.futures"));
        
        String[] futuresOptionExchangeIds = OrderEntryDefaults.getSecuritiesAndExchangesSetIDsForOptionsOnFutures();
        optionFuturesView = new ComboBoxOrderDefaultsView(defaults, futuresOptionExchangeIds, 4, customDefaultsSettingsVector);
        optionFuturesView.setName(OrderEntryStrings.resourceHandler.getString("tab.name.future.options"));
        
        // spreads use the option exchanges and the option security type
        spreadsView = new SpreadsComboBoxOrderDefaultsView(defaults,
                                                           optionExchangeIds,
                                                           2,
                                                           customDefaultsSettingsVector,
                                                           SpreadsDefaultSetViewFactory.getInstance());
        spreadsView.setName(OrderEntryStrings.resourceHandler.getString("tab.name.spreads"));
        
        aumSplitPrefPanel = new AUMSplitPluginPrefsPanel();
        closePositionPanel = new OEClosePositionPrefsPanel();
        oeShortLocatePrefsPanel = new OEShortLocatePrefsPanel();
        oeRefIDsPrefsPanel = new OERefIDsPrefsGeneralPanel(defaults);

        // Without the feature flag or debugging, the field stays null, and its tab and its save
        // step are both skipped.
        if (OESubAccountsData.isFeatureEnabled() || debugging) {
            oeSubAccountPrefsPanel = new OESubAccountPrefsPanel();
        }

        oeDescriptionPrefsPanel = new OEDescriptionPrefsGeneralPanel();
        tmsPrefsView = new TMSPrefsView(defaults);
        clickTradingPrefsView = new ClickTradingPrefsView(defaults, "options.");
        tmsOrderTypePrefsPanel = new TMSNotesPrefsPanel();
        ioiAccounts = new IOIAccounts();
        stockLoanPrefsView = new StockLoanPrefsView(defaults);
        filterExchangeView = new OEFilterExchangesPrefsPanel(defaults);
        pretradeAnalyticsPanel = new PretradeRulesPanel(defaults);
        oeTicketDestinationsPrefsPanel = new OETicketDestinationsPrefsPanel(defaults);
        oeReportsEmailPrefsPanel = new OEReportsEmailPrefsPanel();
        custodialPluginPrefsPanel = new CustodialPluginPrefsPanel();

        // need to add OEServiceChangedListeners for all accordingly
        generalDefaultsView.addServiceChangedListener(stocksView);
        // Only the five order-defaults views listen for service changes from the general view; the
        // other panels are not registered.
        generalDefaultsView.addServiceChangedListener(optionsView);
        generalDefaultsView.addServiceChangedListener(futuresView);
        generalDefaultsView.addServiceChangedListener(optionFuturesView);
        generalDefaultsView.addServiceChangedListener(spreadsView);
        
        //
        // init all sub views as well
        //

        // order defaults first - before general defaults init - this is inportant
        stocksView.initGUI();

        generalDefaultsView.initGUI(defaults);
        securityView.initGUI(defaults);

        // The remaining order views are initialized after the general and security views, keeping
        // stocks as the only one ahead of the general view.
        optionsView.initGUI();
        futuresView.initGUI();
        optionFuturesView.initGUI();
        spreadsView.initGUI();
        // These two panels take their defaults through setDefaults after construction, and
        // saveDefaults reads them back with getDefaults.
        closePositionPanel.setDefaults(defaults);
        aumSplitPrefPanel.setDefaults(defaults);
    }

    /**
     * Tabs appear in the order they are added. Some are gated on the connection, on feature IDs,
     * on CompanyBrand.isSAC() or on a non-null master user, and a view left out here is still
     * saved.
     */
    protected void initTabs() {

        // May be null, so the IOI and stock loan checks below test it first; the feature-ID
        // overload fetches the master user itself inside a try block.
        DataSource masterUser = UserData.getMasterUser();

        //  general stuff
        tabbedPanel.add(generalDefaultsView);

        // security stuff
        tabbedPanel.add(securityView);

        // order defaults
        this.addNeedConnectedTab(stocksView);
        this.addNeedConnectedTab(optionsView, 29); // options feature
        this.addNeedConnectedTab(futuresView);
        this.addNeedConnectedTab(optionFuturesView);
        this.addNeedConnectedTab(spreadsView);
        // additional general settings
        this.addNeedConnectedTab(aumSplitPrefPanel,
                                 122); // basket feature
        // Added without any connection or feature check, unlike the order-defaults tabs around it.
        tabbedPanel.add(clickTradingPrefsView);

        this.addNeedConnectedTab(closePositionPanel,
                                 38); // close positions feature

        // custodial settings
        if (CompanyBrand.isSAC()) {
            tabbedPanel.add(custodialPluginPrefsPanel);	
        }
        tabbedPanel.add(oeDescriptionPrefsPanel);
        this.addNeedConnectedTab(oeTicketDestinationsPrefsPanel);
        if (CompanyBrand.isSAC()) {
            tabbedPanel.add(filterExchangeView);
        }
        
        // IOI account configuration feature
        if (masterUser != null && masterUser.isFeatureEnabled(51)) {
            tabbedPanel.add(ioiAccounts);
        }
        tabbedPanel.add(tmsOrderTypePrefsPanel);
        tabbedPanel.add(pretradeAnalyticsPanel);
        tabbedPanel.add(oeRefIDsPrefsPanel);
        tabbedPanel.add(oeReportsEmailPrefsPanel);
        tabbedPanel.add(oeShortLocatePrefsPanel);
        
        // Needs both a master user and auto-borrow support; stockLoanPrefsView is saved whether or
        // not this tab is shown.
        if (masterUser != null && AutoBorrowUtil.isAutoBorrowFeatureSupported()) {
            tabbedPanel.add(stockLoanPrefsView);
        }

        if (oeSubAccountPrefsPanel != null) {
            tabbedPanel.add(oeSubAccountPrefsPanel);
        }

        tabbedPanel.add(tmsPrefsView);

        tabbedPanel.setChildrenOpaque(false); // lets look and feel show through for these views

        tabbedPanel.setTabPlacement(NTabbedPanel.LEFT);
        // The security tab is selected on open rather than the first, general tab.
        tabbedPanel.setSelectedComponent(securityView);
        // Registered last, after all tabs are added and the initial selection is made.
        tabbedPanel.addTabListener(this);
    }

    /**
     * When not connected (and not debugging), a placeholder carrying the component's name takes
     * the real view's tab. The tab title therefore stays the same, and the real view is still
     * built and saved.
     */
    private void addNeedConnectedTab(JComponent tabComp) {
        if (!OEServerConnection.isConnected() && !debugging) {
            tabbedPanel.add(new GeneralOEPrefs.OELoginRequiredView(tabComp.getName()));
        }
        else {
            tabbedPanel.add(tabComp);
        }
    }

    /**
     * Adds nothing at all when the feature is disabled. For example, if feature 29 is off, no
     * options tab appears even when connected. A null master user throws inside the try, so the
     * tab is skipped and a stack trace is logged.
     */
    private void addNeedConnectedTab(JComponent tabComp, int featureID) {
        try {
            if (UserData.getMasterUser().isFeatureEnabled(featureID) || debugging) {
                if (!OEServerConnection.isConnected() && !debugging) {
                    tabbedPanel.add(new GeneralOEPrefs.OELoginRequiredView(tabComp.getName()));
                }
                else {
                    tabbedPanel.add(tabComp);
                }
            }
        }
        catch (Exception e) {
            StringOut.stackTrace("Can't get at master user to enable feature");
        }
    }

    /**
     * Labels both buttons, lays them out through createButtonPanelNew and routes their clicks to
     * okButtonActionPerformed and cancelButtonActionPerformed.
     */
    protected JPanel initButtons() {
        okButton.setText(OrderEntryStrings.resourceHandler.getString("label.button.save"));
        cancelButton.setText(OrderEntryStrings.CANCEL_STRING);

        List<JButton> buttonList = new ArrayList<>();

        buttonList.add(okButton);
        buttonList.add(cancelButton);

        JPanel buttonPanel = createButtonPanelNew(buttonList, true, 2);

        okButton.setName("button.ok");
        cancelButton.setName("button.cancel");

        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okButtonActionPerformed();
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButtonActionPerformed();
            }
        });

        return buttonPanel;
    }

    //////////////////////////////////////////////////////////////////
    //
    // Initialization
    //
    //////////////////////////////////////////////////////////////////

    /**
     * Component initialization
     */
    public void initComponents() {
        // components
        OrderEntryDefaults defaults = loadDefaults();
        // The views must exist before initTabs, because initTabs adds these fields to the pane and
        // attaches the listener that reads them.
        initViews(defaults);
        initTabs();

        // button panel
        JPanel buttonPanel = initButtons();
        installKeyboardActions(okButton, cancelButton);

        //
        // frame level layout
        //
        getContentPane().setLayout(new BorderLayout());
        setTitle(OrderEntryStrings.OE_PREFS_TITLE_STRING);
        getContentPane().add(tabbedPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        //
        // use dialog font everywhere in the dialog
        //
        View.changeFontStatic(this, LAFSettings.getDialogFont());

        // Packing after the font change sizes the dialog to the dialog font.
        pack();

        // parent is null when main opens the dialog, so placement is skipped there.
        if (parent != null) {
            setDefaultLocation(parent);
        }

        //
        // add dispose behavior
        //
        addWindowListener(new WindowAdapter() {
            // Closing the window goes through the same close path as Cancel, so nothing is saved.
            public void windowClosing(WindowEvent e) {
                thisWindowClosing();
            }
        });
    }

    //////////////////////////////////////////////////////////////////
    //
    // View management functions
    //
    //////////////////////////////////////////////////////////////////
    protected boolean saveDefaults() {
        // Owner verification comes before any edit, so a failed or cancelled check leaves the
        // live defaults as they were. A result of 1 means go ahead, and it stays 1 when no
        // authentication is required. A result of -1 shows a failure message. Any other value
        // returns false silently and leaves the dialog open.
        int result = 1;

        if (securityView.requireAuthenication()) {
            result = verifyOwner();
        }

        if (1 != result) {
            if (-1 == result) {
                JOptionPane.showMessageDialog(null, OrderEntryStrings.resourceHandler.getString("message.error.settings.save.failure"), OrderEntryStrings.resourceHandler.getString("message.title.informational"), JOptionPane.ERROR_MESSAGE);
            }
            return false;
        }

        // The live defaults object is edited in place by each view. oldDefaults is a clone taken
        // before any edit, so the posted event can carry both states.
        OrderEntryDefaults defaults = OESettingsData.getDefaults();
        OrderEntryDefaults oldDefaults = OESettingsData.getClonedDefaults();

        // Removes the fixed account-view layout keys from the live properties before the views
        // write their values.
        cleanProperties(defaults.getProperties());

        // need to save each sub view to the defaults

        generalDefaultsView.saveTo(defaults);

        // order defaults
        stocksView.saveTo(defaults);
        // Each order-defaults view writes its own sets. The spreads view overrides saveTo to store
        // through putSpreadDefaultSet instead.
        optionsView.saveTo(defaults);
        futuresView.saveTo(defaults);
        optionFuturesView.saveTo(defaults);
        spreadsView.saveTo(defaults);
        // Writes back the custom settings shared by all five order views, after every view has
        // saved its sets.
        CustomOrderDefaultsUtil.saveCustomDefaults(defaults, customDefaultsSettingsVector);
        closePositionPanel.getDefaults(defaults);
        aumSplitPrefPanel.getDefaults(defaults);

        tmsPrefsView.saveSettings(defaults);   //   Tradernet prefs
        // order type panel
        tmsOrderTypePrefsPanel.saveList();
        ioiAccounts.saveToOEDefaults(defaults);   //   ioi account prefs
        stockLoanPrefsView.saveSettings(defaults);  // stock loan prefs
        filterExchangeView.saveSettings(defaults); // exchange filter prefs
        // This call and securityView.saveTo return a defaults object that replaces the local
        // reference, and later steps write into that returned object.
        defaults = clickTradingPrefsView.saveTo(defaults);
        pretradeAnalyticsPanel.saveTo(defaults);
        oeTicketDestinationsPrefsPanel.saveSettings(defaults);

        // save Security stuff
        defaults = securityView.saveTo(defaults);
        oeDescriptionPrefsPanel.saveList();

        // Mirrors the null check in initTabs; the panel exists only when the sub-accounts feature
        // or debugging was on during initViews.
        if (oeSubAccountPrefsPanel != null) {
            oeSubAccountPrefsPanel.saveSettings();
        }

        // write them back out
        OESettingsData.setDefaults(defaults);

        // Runs after the first setDefaults, so it works from the defaults just stored.
        OESettingsData.setColorDefaults();

        // oeRefIDsPrefsPanel writes into defaults after the first store, which is why setDefaults
        // is called a second time below.
        oeRefIDsPrefsPanel.saveSettings(defaults);
        oeShortLocatePrefsPanel.saveList();
        oeReportsEmailPrefsPanel.saveList();
        custodialPluginPrefsPanel.save();
        
        // Stores the defaults again so the reference-ID settings written after the first store are
        // included.
        OESettingsData.setDefaults(defaults);

        // log the verification preferences
        OrderEntryDefaults.logVerificationPreferences();

        // Posts the new and previous defaults under the global.defaults.changed key, so listeners
        // can compare the two.
        OEServiceChangedEvent changed = new OEServiceChangedEvent(this, "global.defaults.changed", defaults, oldDefaults);
        EventRegistry.postEvent(OEServiceChangedEvent.EVENT_STRING, changed);

        // Returning true is what lets okButtonActionPerformed close the dialog.
        return true;
    }

    /**
     * Removing a key that is not present is a no-op for Properties, so repeated saves are
     * harmless.
     */
    private void cleanProperties(Properties properties) {
        properties.remove("account.view.height");
        properties.remove("account.view.width");
        properties.remove("account.view.history.order");
        properties.remove("account.view.history.widths");
        properties.remove("account.view.orders.open.order");
        properties.remove("account.view.orders.open.widths");
        properties.remove("account.view.log.order");
        properties.remove("account.view.log.widths");
        properties.remove("account.view.orders.closed.order");
        properties.remove("account.view.orders.closed.widths");
        properties.remove("account.view.pending.order");
        properties.remove("account.view.pending.widths");
        properties.remove("account.view.average.order");
        properties.remove("account.view.average.widths");
    }

    /**
     * Wraps an explanatory label in a titled note panel and hands it to OEViewLogUtil.verifyOwner.
     * The int it returns is interpreted by saveDefaults: 1 proceeds, -1 shows an error, and
     * anything else aborts silently.
     */
    private int verifyOwner() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));

        NTitledBorder border = new NTitledBorder("Note:", 2);
        panel.setBorder(border);
        panel.setOpaque(false);
        panel.setBackground(Color.yellow);

        panel.add(new JLabel(OrderEntryStrings.resourceHandler.getString("username.password.order.entry.dialog.info")));

        return OEViewLogUtil.verifyOwner(parent, "username.password.order.entry.dialog.title", panel);
    }

    //////////////////////////////////////////////////////////////////
    //
    // Dialog layout and display
    //
    //////////////////////////////////////////////////////////////////
    protected void close() {
        // Hides and disposes the dialog; under main, the disposal leads to the windowClosed
        // handler that exits.
        setVisible(false);
        dispose();
    }

    void thisWindowClosing() {
        close();
    }

    public void choice1ItemStateChanged() {
        // not implemented
    }

    /**
     * Discards all edits, because the views only ever wrote into the cloned defaults from
     * loadDefaults.
     */
    public void cancelButtonActionPerformed() {
        close();
    }

    /**
     * When saveDefaults returns false, for example after a cancelled owner check, the dialog stays
     * open with the edits intact.
     */
    public void okButtonActionPerformed() {
        if (saveDefaults()) {
            close();
        }
    }

    //////////////////////////////////////////////////////////////////
    //
    // Methods from Tab listener
    //
    //////////////////////////////////////////////////////////////////
    public void tabAdded(TabEvent event) {
    }

    public void tabRemoved(TabRemovedEvent event) {
    }

    /**
     * Drag events, like every other TabListener callback except tabSelected, are ignored.
     */
    public void tabDragged(TabDragEvent event) {
    }

    public void tabDropped(TabDragEvent event) {
    }

    public void tabDragAborted(TabEvent event) {
    }

    /**
     * Finds the selected tab's title and matches it against the view names. The login placeholder
     * carries the same name, so selecting it also reloads the hidden real view. Stocks
     * additionally reloads special handling from the TMS notes panel's current, unsaved list. The
     * spreads tab is not matched.
     */
    public void tabSelected(TabStateChangedEvent event) {
        Object obj = event.getSource();
        
        if (obj instanceof NTabbedPane) {
            NTabbedPane tp = (NTabbedPane) obj;
            Tab tab = tp.getSelectedTab();
            int index = tp.getTabIndex(tab);
            String title = tp.getTitleAt(index);
            
            if (stocksView.getName().equals(title)) {
                ((ComboBoxOrderDefaultsView) stocksView).reloadDests();
                ((ComboBoxOrderDefaultsView) stocksView).reloadSpecialHandling(tmsOrderTypePrefsPanel.getList());
            }
            else if (optionsView.getName().equals(title)) {
                ((ComboBoxOrderDefaultsView) optionsView).reloadDests();
            }
            else if (futuresView.getName().equals(title)) {
                ((ComboBoxOrderDefaultsView) futuresView).reloadDests();
            }
            else if (optionFuturesView.getName().equals(title)) {
                ((ComboBoxOrderDefaultsView) optionFuturesView).reloadDests();
            }
        }
    }

    public void tabDeselected(TabStateChangedEvent event) {
    }

    public void tabHighlighted(TabStateChangedEvent event) {
    }

    public void tabDehighlighted(TabStateChangedEvent event) {
    }

    public void tabMoved(TabEvent event) {
    }

    //////////////////////////////////////////////////////////////////
    //
    // Debugging main
    //
    //////////////////////////////////////////////////////////////////

    /**
     * Main for debugging
     * @param args arguments for main
     */
    public static void main(String[] args) {
        // A failure to set the Windows look and feel is printed and ignored, and the dialog opens
        // with the default look and feel.
        try {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Logs in a master user with the given credentials, firm, feed host and port, and
        // registers it as the master user so the feature checks can find it.
        UserData loginUserData = new UserData(new CryptStore("YOUR_USERNAME"), new CryptStore("YOUR_PASSWORD"), "examplefirm", "feed.example", 5600);
        loginUserData.login();
        UserData.setMasterUser(loginUserData);
        OEAuthenticationHelper helper = OEAuthenticationHelper.getInstance();
        
        // now force a connect/auth to the ORS
        if (helper.doSimpleConnection("oe-test.example", 9798, new CryptStore("YOUR_USERNAME"), new CryptStore("YOUR_PASSWORD"))) {
            // The connection listener is started only if the simple connection and authentication
            // succeed; otherwise main returns without showing anything.
            helper.startConnection(new OEConnectionListener() {
                public void connectionOpened(String serverConnectionName) {
                }

                public void connectionClosed() {
                }

                // Waits for user info before building the dialog, then does the building on the
                // event dispatch thread with debugging turned on.
                public void userInfoReceived(OEMessage message) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            debugging = true;
                            GeneralOEPrefs oePrefs = new GeneralOEPrefs(null);

                            oePrefs.addWindowListener(new WindowAdapter() {
                                public void windowClosed(WindowEvent e) {
                                    // Ends the process once the debug dialog is disposed.
                                    System.exit(0);
                                }
                            });

                            oePrefs.initComponents();
                            oePrefs.setVisible(true);

                        }
                    });
                }

                public void connectionExists(String serverConnectionName) {
                }

                public void serviceUpdate(OEMessage message) {
                }
            });
        }
    }
    /**
     * Stores and loads spread default sets in place of the regular per-security sets, while
     * reusing the combo-box view's behaviour.
     */
    private static class SpreadsComboBoxOrderDefaultsView extends ComboBoxOrderDefaultsView {
        
        public SpreadsComboBoxOrderDefaultsView(OrderEntryDefaults defaults,
                                                String[] defaultSetIds,
                                                int securityType,
                                                Vector<CustomDefaultsSettings> customDefaultsSettingsVector,
                                                OrderDefaultSetViewFactory defaultSetViewFactory) {
            super(defaults, defaultSetIds, securityType, customDefaultsSettingsVector, defaultSetViewFactory);
        }
                
        /**
         * This constructor leaves the security type to the base class and then forces it to the
         * option type, 2.
         */
        public SpreadsComboBoxOrderDefaultsView(OrderEntryDefaults defaults, String[] defaultSetIds, OrderDefaultSetViewFactory defaultSetViewFactory) {
            super(defaults, defaultSetIds, defaultSetViewFactory);
            setSecurityType(2);
        }
        
        public void saveTo(OrderEntryDefaults defaults) {
            // Flushes pending edits into defaultSets before they are copied into defaults under
            // their IDs.
            saveModifiedOrderDefaultSets();
            for (OrderDefaultSet defaultSet : defaultSets) {
                defaults.putSpreadDefaultSet(defaultSet.getID(), defaultSet);
            }
        }
        
        public Collection<OrderDefaultSet> getDefaultSets(String[] setIds) {
            // Reads the spread sets for the given IDs, matching the putSpreadDefaultSet calls in
            // saveTo.
            return defaults.getSpreadsDefaultSets(setIds);
        }
        
    }

    /**
     * Takes the hidden view's name so its tab shows the same title and tabSelected still matches
     * it.
     */
    private static class OELoginRequiredView extends JPanel {
        public OELoginRequiredView(String name) {
            // The inner panel leaves 15px margins around two message rows separated by 2px.
            JPanel panel = new JPanel(new FormLayout("15px, center:pref, 15px", "15px, pref, 2px, pref, 15px"));

            NLabel warning1 = new NLabel("Please login to your Order Entry server");
            NLabel warning2 = new NLabel("to edit these settings.");

            warning1.setFontStyle(Font.PLAIN, Font.ITALIC);
            warning2.setFontStyle(Font.PLAIN, Font.ITALIC);

            panel.add(warning1, "2,2");
            panel.add(warning2, "2,4");
            panel.setBorder(ViewDefaults.getTitleBorder(null));

            // The growth weights of 25 and 75 split the spare vertical space one to three, so the
            // message sits above the centre of the tab.
            this.setLayout(new FormLayout("5px, center:pref:grow, 5px", "5px:grow(25), pref, 5px:grow(75)"));
            this.add(panel, "2,2");
            this.setName(name);
        }
    }
}
