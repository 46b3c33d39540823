/*
 * Drives a load test of the settings server by taking the order-entry and market-data preferences
 * through a full load-and-save cycle. main builds the user data and hands it to main1, which
 * initializes the tester, runs three other checks, then queues main2 on the Swing event thread.
 * main2 logs into order entry, constructs the nested tester, then calls its save, and times the
 * login and the save separately. The tester's constructor loads the defaults and builds every view
 * from them. The views are filled from a clone returned by OESettingsData and written back into
 * the object returned by OESettingsData.getDefaults.
 */
package com.rentazo.fa.view.settingsdata;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SystemCheck;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.tm.debug.OELogin;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NTitledBorder;
import com.rentazo.fa.view.oe.CustodialPluginPrefsPanel;
import com.rentazo.fa.view.oe.CustomOrderDefaultsUtil;
import com.rentazo.fa.view.oe.OEReportsEmailPrefsPanel;
import com.rentazo.fa.view.oe.OEShortLocatePrefsPanel;
import com.rentazo.fa.view.oe.OETicketDestinationsPrefsPanel;
import com.rentazo.fa.view.oe.OEViewLogUtil;
import com.rentazo.fa.view.oe.preferences.AUMSplitPluginPrefsPanel;
import com.rentazo.fa.view.oe.preferences.ClickTradingPrefsView;
import com.rentazo.fa.view.oe.preferences.ComboBoxOrderDefaultsView;
import com.rentazo.fa.view.oe.preferences.CustomDefaultsSettings;
import com.rentazo.fa.view.oe.preferences.IOIAccounts;
import com.rentazo.fa.view.oe.preferences.OEClosePositionPrefsPanel;
import com.rentazo.fa.view.oe.preferences.OEDescriptionPrefsGeneralPanel;
import com.rentazo.fa.view.oe.preferences.OEFilterExchangesPrefsPanel;
import com.rentazo.fa.view.oe.preferences.OERefIDsPrefsGeneralPanel;
import com.rentazo.fa.view.oe.preferences.OESubAccountPrefsPanel;
import com.rentazo.fa.view.oe.preferences.OrderDefaultSetViewFactory;
import com.rentazo.fa.view.oe.preferences.OrderDefaultsView;
import com.rentazo.fa.view.oe.preferences.SecurityPrefsView;
import com.rentazo.fa.view.oe.preferences.ServicesDefaultsView;
import com.rentazo.fa.view.oe.preferences.SpreadsDefaultSetViewFactory;
import com.rentazo.fa.view.oe.preferences.StockLoanPrefsView;
import com.rentazo.fa.view.oe.preferences.TMSNotesPrefsPanel;
import com.rentazo.fa.view.oe.preferences.TMSPrefsView;
import com.rentazo.fa.view.oe.preferences.TargetMergingPrefsView;
import com.rentazo.fa.view.oe.pretrade.alert.PretradeRulesPanel;
import com.rentazo.fa.view.preferences.AlertSoundPrefsPanel;
import com.rentazo.fa.view.preferences.DepthTradingGlobalPrefs;
import com.rentazo.fa.view.preferences.FileOrderProcessingSetup;
import com.rentazo.fa.view.preferences.LAFPrefsPanelGeneral;
import com.rentazo.fa.view.preferences.MDColorPacks;
import com.rentazo.fa.view.preferences.MDPrefsPanelFieldColoring;
import com.rentazo.fa.view.preferences.MDPrefsPanelGeneral;
import com.rentazo.fa.view.preferences.MDPrefsPanelOptionColors;
import com.rentazo.fa.view.preferences.MDPrefsPanelOptionConflicts;
import com.rentazo.fa.view.preferences.MDPrefsPanelOptionTypes;
import com.rentazo.fa.view.preferences.MDPrefsPanelSpreadMatrixFilters;
import com.rentazo.fa.view.preferences.MDPrefsPanelSymbolConflicts;
import com.rentazo.fa.view.preferences.MDPrefsPanelSymbology;
import com.rentazo.fa.view.preferences.NavToolTipPrefsPanel;
import com.rentazo.fa.view.util.DebugWindow;
import com.rentazo.settingsdata.api.DataController;
import com.rentazo.settingsdata.api.MDByteStreamTester;
import com.rentazo.settingsdata.api.SSTesterUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.Collection;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/** Exercises the settings server with a save of the preferences. */
public class HammerOnSettingsServerPrefsTester
{
	/**
	 * Holds one instance of each order-entry and market-data preferences view as a field; the
	 * constructor loads and fills them, so save can be called straight after construction and
	 * walks the same fields in a fixed order.
	 */
	private static class PreferencesDialogSaveTester   // nested class
	{
        /**
         * Order-entry views, each assigned in initViews and written back by save or
         * saveOEPreferences; the sub-account panel stays null unless its feature is enabled or
         * debugging is on.
         */
        private ServicesDefaultsView generalDefaultsView = null;
        private SecurityPrefsView securityView = null;
        private OrderDefaultsView stocksView = null;
        private OrderDefaultsView optionsView = null;
        private OrderDefaultsView futuresView = null;
        private OrderDefaultsView optionFuturesView = null;
        private OrderDefaultsView spreadsView = null;
        private AUMSplitPluginPrefsPanel aumSplitPrefPanel = null;
        private OEClosePositionPrefsPanel closePositionPanel = null;
        private OEShortLocatePrefsPanel oeShortLocatePrefsPanel = null;
        private OERefIDsPrefsGeneralPanel oeRefIDsPrefsPanel = null;
        private OESubAccountPrefsPanel oeSubAccountPrefsPanel = null;
        private OEDescriptionPrefsGeneralPanel oeDescriptionPrefsPanel = null;
        private TMSPrefsView targetPrefsView = null;
        private ClickTradingPrefsView clickTradingPrefsView = null;
        private DepthTradingGlobalPrefs depthTradingPrefs = null;
        private TMSNotesPrefsPanel tmsOrderTypePrefsPanel = null;
        private IOIAccounts ioiAccounts = null;
        private StockLoanPrefsView stockLoanPrefsView = null;
        private OEFilterExchangesPrefsPanel filterExchangeView = null;
        private PretradeRulesPanel pretradeAnalyticsPanel = null;
        private OETicketDestinationsPrefsPanel oeTicketDestinationsPrefsPanel = null;
        private OEReportsEmailPrefsPanel oeReportsEmailPrefsPanel = null;
        private CustodialPluginPrefsPanel custodialPluginPrefsPanel = null;
        private TargetMergingPrefsView targetMergingPrefsView = null;
        private FileOrderProcessingSetup fileOrderProcessingPrefs = null;

        /**
         * Market-data and look-and-feel panels, each created and loaded near the end of initViews
         * and saved by save after the order-entry preferences.
         */
        private MDPrefsPanelGeneral mdGeneralPanel = null;
        private MDPrefsPanelSymbology prefSymbologyPanel = null;
        private MDPrefsPanelSymbolConflicts symbolConflictPanel = null;
        private MDPrefsPanelOptionConflicts optionConflictPanel = null;
        private MDPrefsPanelOptionTypes optionTypesPanel = null;
        private MDPrefsPanelSpreadMatrixFilters spreadMatrixPanel = null;
        private LAFPrefsPanelGeneral lafGeneralPrefsPanel = null;
        private MDPrefsPanelFieldColoring fieldColoringPanel = null;
        private MDColorPacks colorPacksPanel = null;
        private MDPrefsPanelOptionColors optionTypeColorsPanel = null;
        private AlertSoundPrefsPanel alertSoundsPrefsPanel = null;
        private NavToolTipPrefsPanel navToolTipPrefsPanel = null;

        /**
         * Built once from the loaded defaults and handed to all five order-default views, so they
         * share one vector, which saveOEPreferences later passes to
         * CustomOrderDefaultsUtil.saveCustomDefaults.
         */
        private Vector<CustomDefaultsSettings> customDefaultsSettingsVector = null;
        /**
         * Not changed anywhere in this class, so while it stays false the sub-account panel
         * depends only on OESubAccountsData.isFeatureEnabled.
         */
        private static boolean debugging = false;

        public PreferencesDialogSaveTester()
        {
			NLabel initializing = new NLabel("Loading preferences . . . please wait");
			initializing.setFontStyle(Font.PLAIN,4);
			JPanel initializingPanel =
				new JPanel(new FormLayout("center:default:grow", "10px:grow(25), default, 10px:grow(75)"));
			initializingPanel.add(initializing, "1,2");

			// Null if the reset or the clone threw; the exception is only printed, and initViews
			// still runs with whatever came back.
			OrderEntryDefaults defaults = loadDefaults();

			initViews(defaults);
        }

        /**
         * Resets OESettingsData and then returns a clone of its defaults for the views to be built
         * from; saveOEPreferences later writes to OESettingsData.getDefaults rather than to this
         * copy.
         */
        private static OrderEntryDefaults loadDefaults()
        {
            OrderEntryDefaults defaults = null;

            try
            {
                OESettingsData.resetSettings(); // reset before loading the defaults
                defaults = OESettingsData.getClonedDefaults();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            return defaults;
        }

        /**
         * Every field that save uses is assigned here, so save must not run before this method has
         * finished; only the sub-account panel can be left null.
         */
        private void initViews(OrderEntryDefaults defaults)
        {
            generalDefaultsView = new ServicesDefaultsView();
            securityView = new SecurityPrefsView(null, null);

            // Computed once and passed to each ComboBoxOrderDefaultsView below, so every
            // order-default view works on the same vector.
            customDefaultsSettingsVector = CustomOrderDefaultsUtil.getCustomDefaultsSettings(defaults);

            String[] stockExchangeIds = OrderEntryDefaults.getSecuritiesAndExchangesSetIDsForStocks();
            stocksView = new ComboBoxOrderDefaultsView(defaults, stockExchangeIds, 3, customDefaultsSettingsVector);
            stocksView.setName(OrderEntryStrings.resourceHandler.getString("pref.name.stocks"));

            String[] optionExchangeIds = OrderEntryDefaults.getSecuritiesAndExchangesSetIDsForOptions();
            optionsView = new ComboBoxOrderDefaultsView(defaults, optionExchangeIds, 2, customDefaultsSettingsVector);
            optionsView.setName(OrderEntryStrings.resourceHandler.getString("pref.name.options.stock"));

            String[] futuresExchangeIds = OrderEntryDefaults.getSecuritiesAndExchangesSetIDsForFutures();
            futuresView = new ComboBoxOrderDefaultsView(defaults, futuresExchangeIds, 1, customDefaultsSettingsVector);
            futuresView.setName(OrderEntryStrings.resourceHandler.getString("pref.name.futures"));

            String[] futuresOptionExchangeIds = OrderEntryDefaults.getSecuritiesAndExchangesSetIDsForOptionsOnFutures();
            optionFuturesView = new ComboBoxOrderDefaultsView(defaults, futuresOptionExchangeIds, 4, customDefaultsSettingsVector);
            optionFuturesView.setName(OrderEntryStrings.resourceHandler.getString("pref.name.options.future"));

            // Reuses the option exchange set IDs and the same third argument as the options view,
            // but adds the spreads view factory, and through the nested subclass it reads and
            // writes spread default sets.
            spreadsView = new SpreadsComboBoxOrderDefaultsView(defaults, optionExchangeIds, 2, customDefaultsSettingsVector, SpreadsDefaultSetViewFactory.getInstance());
            spreadsView.setName(OrderEntryStrings.resourceHandler.getString("pref.name.option.spreads"));

            aumSplitPrefPanel = new AUMSplitPluginPrefsPanel();
            closePositionPanel = new OEClosePositionPrefsPanel();
            oeShortLocatePrefsPanel = new OEShortLocatePrefsPanel();
            oeRefIDsPrefsPanel = new OERefIDsPrefsGeneralPanel(defaults);
                // Created only when the sub-account feature is enabled or debugging is set;
                // otherwise the field stays null and saveOEPreferences skips it.
                if (OESubAccountsData.isFeatureEnabled() || debugging)
                    oeSubAccountPrefsPanel = new OESubAccountPrefsPanel();
            oeDescriptionPrefsPanel = new OEDescriptionPrefsGeneralPanel();
            targetPrefsView = new TMSPrefsView(defaults);
            clickTradingPrefsView = new ClickTradingPrefsView(defaults, "options.");
            depthTradingPrefs = new DepthTradingGlobalPrefs();
            tmsOrderTypePrefsPanel = new TMSNotesPrefsPanel();
            ioiAccounts = new IOIAccounts();
            stockLoanPrefsView = new StockLoanPrefsView(defaults );
            filterExchangeView = new OEFilterExchangesPrefsPanel(defaults);
            pretradeAnalyticsPanel = new PretradeRulesPanel(defaults);
            oeTicketDestinationsPrefsPanel = new OETicketDestinationsPrefsPanel(defaults);
            oeReportsEmailPrefsPanel = new OEReportsEmailPrefsPanel();
            custodialPluginPrefsPanel = new CustodialPluginPrefsPanel();
            targetMergingPrefsView = new TargetMergingPrefsView();
            fileOrderProcessingPrefs = new FileOrderProcessingSetup();

            // All five order-default views are registered as service-changed listeners before any
            // initGUI call, so every one is in place by the time generalDefaultsView.initGUI runs.
            generalDefaultsView.addServiceChangedListener(stocksView);
            generalDefaultsView.addServiceChangedListener(optionsView);
            generalDefaultsView.addServiceChangedListener(futuresView);
            generalDefaultsView.addServiceChangedListener(optionFuturesView);
            generalDefaultsView.addServiceChangedListener(spreadsView);

            // stocksView is initialized before the services view and the other order-default views
            // after it; three panels built without defaults receive them below through setDefaults
            // or loadFrom.
            stocksView.initGUI();
            generalDefaultsView.initGUI(defaults);
            securityView.initGUI(defaults);
            optionsView.initGUI();
            futuresView.initGUI();
            optionFuturesView.initGUI();
            spreadsView.initGUI();
			closePositionPanel.setDefaults(defaults);
			aumSplitPrefPanel.setDefaults(defaults);
            depthTradingPrefs.loadFrom(defaults);

		    targetMergingPrefsView.load();

            mdGeneralPanel = new MDPrefsPanelGeneral();
            prefSymbologyPanel = new MDPrefsPanelSymbology();
            fieldColoringPanel = new MDPrefsPanelFieldColoring();
            symbolConflictPanel = new MDPrefsPanelSymbolConflicts();
            optionConflictPanel = new MDPrefsPanelOptionConflicts();
            optionTypesPanel = new MDPrefsPanelOptionTypes();
            spreadMatrixPanel = new MDPrefsPanelSpreadMatrixFilters();
            colorPacksPanel = new MDColorPacks();
            optionTypeColorsPanel = new MDPrefsPanelOptionColors();

            // The market-data panels are loaded only after all of them are constructed; the
            // look-and-feel, alert-sound and tooltip panels are each loaded right after creation,
            // with the file-order panel, built earlier, loaded between them.
            mdGeneralPanel.load();
            prefSymbologyPanel.load();
            fieldColoringPanel.load();
            symbolConflictPanel.load();
            optionConflictPanel.load();
            optionTypesPanel.load();
            spreadMatrixPanel.load();
            colorPacksPanel.load();
            optionTypeColorsPanel.load();
            lafGeneralPrefsPanel = new LAFPrefsPanelGeneral();
            lafGeneralPrefsPanel.load();
            fileOrderProcessingPrefs.load();
            alertSoundsPrefsPanel = new AlertSoundPrefsPanel();
            alertSoundsPrefsPanel.load();
            navToolTipPrefsPanel = new NavToolTipPrefsPanel();
            navToolTipPrefsPanel.load();
        }

        /**
         * Saves the order-entry preferences first, then each panel; && stops at the first false,
         * so a failed or refused order-entry save leaves every panel after it unsaved and returns
         * false. lafGeneralPrefsPanel is the only one saved with an argument, false.
         */
        private boolean save()
        {
			return saveOEPreferences() &&
			         mdGeneralPanel.save() &&
                     prefSymbologyPanel.save() &&
                     symbolConflictPanel.save() &&
                     optionConflictPanel.save() &&
                     optionTypesPanel.save() &&
                     spreadMatrixPanel.save() &&
                     fileOrderProcessingPrefs.save() &&
                     lafGeneralPrefsPanel.save(false) &&
                     fieldColoringPanel.save() &&
			         colorPacksPanel.save() &&
                     optionTypeColorsPanel.save() &&
					alertSoundsPrefsPanel.save() &&
				    navToolTipPrefsPanel.save();
		}

		/**
		 * Writes every order-entry view into the defaults and, when owner verification passes or
		 * is not required, commits them with setDefaults and posts a change event; only that path
		 * returns true. The views before the security check have already written into the object
		 * even when the method returns false.
		 */
		private boolean saveOEPreferences()
		{
			// Fetched from OESettingsData rather than reusing the clone the views were built from;
			// cleanProperties and every saveTo below work on this object.
			OrderEntryDefaults defaults = OESettingsData.getDefaults();

			// Runs before any view writes, so the removal cannot undo a value a view sets on the
			// same Properties.
			cleanProperties(defaults.getProperties());

			generalDefaultsView.saveTo(defaults);
			stocksView.saveTo(defaults);
			optionsView.saveTo(defaults);
			futuresView.saveTo(defaults);
			optionFuturesView.saveTo(defaults);
			spreadsView.saveTo(defaults);
			CustomOrderDefaultsUtil.saveCustomDefaults(defaults, customDefaultsSettingsVector);
			closePositionPanel.getDefaults(defaults);
			aumSplitPrefPanel.getDefaults(defaults);
			targetPrefsView.saveSettings(defaults);
		    tmsOrderTypePrefsPanel.saveList();
			ioiAccounts.saveToOEDefaults(defaults);
			stockLoanPrefsView.saveSettings(defaults);
		    filterExchangeView.saveSettings(defaults);
			// saveTo returns the defaults to use from here on, so depthTradingPrefs and everything
			// after it write into what clickTradingPrefsView returned; securityView.saveTo below
			// is used the same way.
			defaults = clickTradingPrefsView.saveTo(defaults);
			depthTradingPrefs.saveTo(defaults);
			pretradeAnalyticsPanel.saveTo(defaults);
			oeTicketDestinationsPrefsPanel.saveSettings(defaults);

			// prompt for owner credentials when the security settings require it
			// (1 = passed, -1 = failed)
			int result = 1;
            if (securityView.requireAuthenication())
				result = verifyOwner();

			// With no authentication required, result stays 1 and the save goes ahead; a
			// verifyOwner result such as 0 matches neither branch and falls through to return
			// false with no message.
			if (result == 1)
			{
				//save actual security
                defaults = securityView.saveTo(defaults);
				oeDescriptionPrefsPanel.saveList();
                if (oeSubAccountPrefsPanel != null)
                    oeSubAccountPrefsPanel.saveSettings();
		        OESettingsData.setColorDefaults();
				oeRefIDsPrefsPanel.saveSettings(defaults);
				oeShortLocatePrefsPanel.saveList();
				oeReportsEmailPrefsPanel.saveList();
				custodialPluginPrefsPanel.save();

		        // Installs the object all views wrote into only after the security, sub-account,
		        // ref-ID, list and custodial saves; logging, target merging and the change event
		        // follow it.
		        OESettingsData.setDefaults(defaults);
		        OrderEntryDefaults.logVerificationPreferences();
			    targetMergingPrefsView.save();
				// The event carries the final defaults and is posted under
				// OEServiceChangedEvent.EVENT_STRING for listeners registered with EventRegistry.
				OEServiceChangedEvent changed = new OEServiceChangedEvent(this, "global.defaults.changed", defaults);
				EventRegistry.postEvent(OEServiceChangedEvent.EVENT_STRING, changed);
			    return true;
			}
			else if  (result == -1)
			{
				JOptionPane.showMessageDialog(null,
						OrderEntryStrings.resourceHandler.getString("message.error.settings.save.failure"),
						OrderEntryStrings.resourceHandler.getString("message.title.informational"),
						JOptionPane.ERROR_MESSAGE);
		    }
			return false;
		}

		// remove the account view size, column order and width properties
		private void cleanProperties(Properties properties)
		{
				// Removing a key that is absent leaves the Properties unchanged, so this works on
				// any defaults.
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
		 * Shows a credential prompt through OEViewLogUtil.verifyOwner with a bordered note panel
		 * and returns its int result unchanged for saveOEPreferences to compare with 1 and -1.
		 */
		private int verifyOwner()
		{
			JPanel panel = new JPanel(new BorderLayout(0, 0));

			NTitledBorder border = new NTitledBorder("Note:", SwingConstants.LEFT);

			panel.setBorder(border);

			panel.setOpaque(false);
			panel.setBackground(Color.yellow);

			panel.add(new JLabel(OrderEntryStrings.resourceHandler.getString("username.password.order.entry.dialog.info")));

			return OEViewLogUtil.verifyOwner(
				null,
				"username.password.order.entry.dialog.title",
				panel);
		}
        
        /**
         * Order-default view for spreads: it looks up its sets through getSpreadsDefaultSets and
         * stores them with putSpreadDefaultSet, using the inherited defaults and defaultSets
         * fields.
         */
        private static class SpreadsComboBoxOrderDefaultsView extends ComboBoxOrderDefaultsView
        {
            public SpreadsComboBoxOrderDefaultsView(OrderEntryDefaults defaults, String[] defaultSetIds, int securityGroup, Vector<CustomDefaultsSettings> customDefaultsSettingsVector, OrderDefaultSetViewFactory defaultSetViewFactory)
            {
                super(defaults, defaultSetIds, securityGroup, customDefaultsSettingsVector, defaultSetViewFactory);
            }
            
            @Override
            public void saveTo(OrderEntryDefaults defaults)
            {
                // saveModifiedOrderDefaultSets runs first, then each set in defaultSets, changed
                // or not, is put into the given defaults under its own ID.
                saveModifiedOrderDefaultSets();      
                for (OrderDefaultSet defaultSet : defaultSets)
                    defaults.putSpreadDefaultSet(defaultSet.getID(), defaultSet);
            }
            
            @Override
            public Collection<OrderDefaultSet> getDefaultSets(String[] setIds)
            {
                // Looks up the sets for the given IDs among the spread default sets of the
                // inherited defaults field.
                return defaults.getSpreadsDefaultSets(setIds);
            }
        }
	} // end of PreferencesDialogSaveTester   // nested class
    
    /**
     * Runs one login-and-save pass for user and returns whether save succeeded; each of the two
     * phases is timed from its own beginMillis.
     */
    public static boolean main2(String user, long beginTestMillis)
    {
        SSTesterUtils.println("\n+++++++++++++++++++++++++ HammerOnSettingsServerPrefsTester.main2() with user=" + user);
        boolean success = true;
        long beginMillis = System.currentTimeMillis();

        String statusLine =  "@@@@@@@@@@@@@ logging into OE with user=" + user;
        SSTesterUtils.println(statusLine);
        // The user ID is wrapped in a CryptStore to serve as the login username.
        OELogin oeLogin = OELogin.builder()
                .username(new CryptStore(user))
                .address("login-host.example")
                .build();
        oeLogin.login();
        // This elapsed time covers only the login; beginMillis is reset below so that the second
        // timing starts fresh.
        long millisTaken = System.currentTimeMillis() - beginMillis;
        SSTesterUtils.addEndTimeString(statusLine, millisTaken);
        
        beginMillis = System.currentTimeMillis();
        statusLine = "@@@@@@@@@@@@@ PreferencesDialogSaveTester with user=" + user;
        SSTesterUtils.println(statusLine);
        // The constructor does the whole load, so the second timing covers loading every view as
        // well as saving it.
        PreferencesDialogSaveTester dlg = new PreferencesDialogSaveTester();
        success = dlg.save();
        // The settings server IP is appended to the status line after the save, so it is passed
        // along with the second timing.
        String ipStr = "\n\n@@@@@@@@@@@@@ SettingsServer IP: " +
                DataController.getSettingsServerIP() +
                " @@@@@@@@@@@@@" + "\n";
        statusLine += ipStr;
        millisTaken = System.currentTimeMillis() - beginMillis;
        SSTesterUtils.addEndTimeString(statusLine, millisTaken);
        
        return success;
    }
    
    /**
     * Initializes the tester with the settings-server bridge and dialogs turned on, then runs
     * three checks in a fixed order; a failing check creates a failure trace but does not stop the
     * others.
     */
    public static void main1(UserData userData) throws Exception
    {
        final boolean useSSBridge = true;
        final boolean showDialogs = true;
        long beginMillis = System.currentTimeMillis();
        SSTesterUtils.initTest(userData, useSSBridge, showDialogs);

        boolean success = DebugWindow.main2();
        if (!success)
            SSTesterUtils.createFailureStackTrace("DebugWindow FAILED");
        
        success = SystemCheck.main2(userData);
        if (!success)
            SSTesterUtils.createFailureStackTrace("SystemCheck FAILED");
        
        success = MDByteStreamTester.main2(userData);
        if (!success)
            SSTesterUtils.createFailureStackTrace("MDByteStreamTester FAILED");
        
        // The prefs pass, which creates Swing components, is posted to the event dispatch thread;
        // its result only triggers a failure trace and is not fed into success.
        SwingUtilities.invokeLater( () ->
        {
           boolean success2 = HammerOnSettingsServerPrefsTester.main2(userData.getUserID(), beginMillis);
           if (!success2)
               SSTesterUtils.createFailureStackTrace("HammerOnSettingsServerPrefsTester FAILED");
        });
 
        // success holds only the MDByteStreamTester result here, since each check overwrites it.
        SSTesterUtils.printTestResultsAndExit(success, beginMillis);
    }

    // used when hammering a settings server:
    public static void main(String[] args)
    {
        // Any exception from building the user data or running the tests is printed and swallowed,
        // so main returns normally.
        try {
            UserData userData = SSTesterUtils.createUserData(args);
            main1(userData);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
