/*
 * Builds the launch bar's main popup menu and keeps its items in step with application state. The
 * constructor assembles the menu once, in this order: resource-driven entries from the
 * MainMenuPopupBundle handler, then fixed sections for system status, TPP end-point refresh,
 * market-data login, terminal reconnect, OE server connection and help. Each call to setVisible
 * re-reads live state. It rebuilds the layout list, the OE login-to list and the app-server list,
 * and syncs checkboxes and enablers. Static fields hold the current and previous layout names, the
 * freeze-layout checkbox and the wasOpen flag, so they are shared across instances and readable
 * without one. Setting toggles are saved through a lazily loaded SettingsData entry of the master
 * user.
 */
package com.rentazo.fa.view.launchbar;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.MarketDataServerLoginTo;
import com.rentazo.fa.data.NBloombergConnection;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.PortfolioData;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.UserDataImpl;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.helpers.OEEnvironment;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.properties.KeySequence;
import com.rentazo.fa.data.properties.LayoutProperties;
import com.rentazo.fa.data.properties.LayoutSettingsData;
import com.rentazo.fa.event.SettingsEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.TagConstants;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.resources.lang.MainMenuPopupLangBundle;
import com.rentazo.fa.view.AboutMenuListener;
import com.rentazo.fa.view.BloombergReconnect;
import com.rentazo.fa.view.ChangePasswordDialog;
import com.rentazo.fa.view.CheckForUpdatesListener;
import com.rentazo.fa.view.DisclaimerMenuListener;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.DockingLayoutStatusBar;
import com.rentazo.fa.view.FreezeLayoutDLActionListener;
import com.rentazo.fa.view.HideTitlesActionListener;
import com.rentazo.fa.view.HomePageUrlListener;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.IPMenuListener;
import com.rentazo.fa.view.LayoutAction;
import com.rentazo.fa.view.MenuFeatureData;
import com.rentazo.fa.view.MenuScroller;
import com.rentazo.fa.view.MoveWindowDLActionListener;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.OpenWindowActionListener;
import com.rentazo.fa.view.OrderServerLogin;
import com.rentazo.fa.view.OrderServerLoginTo;
import com.rentazo.fa.view.OrderServerLogoff;
import com.rentazo.fa.view.PrivacyPolicyUrlListener;
import com.rentazo.fa.view.ReleaseNotesMenuListener;
import com.rentazo.fa.view.WindowMenu;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.html.HtmlAppHostAction;
import com.rentazo.fa.view.html.integrated.IntegratedMenuFeatureData;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.OEEditAccountsActionListener;
import com.rentazo.fa.view.oe.OEEditCompaniesActionListener;
import com.rentazo.fa.view.oe.OEEditUsersActionListener;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Popup owned by a LaunchBar; the constants of TagConstants and LaunchToolConstants are inherited
 * through the two interfaces.
 */
public class MainMenuPopup extends NPopupMenu implements TagConstants, LaunchToolConstants {
	public static final String SETTINGSDATA_ID = "APP_SETTINGS";
	/**
	 * false forces heavyweight popups; the constructor, every submenu built by createMenu, the
	 * docking view menu and the help submenu all apply it.
	 */
	public static final boolean LIGHT_WEIGHT_ENABLED = false;
	private static final Logger logger = LoggerFactory.getLogger(MainMenuPopup.class);
	/**
	 * Holds the menu structure: token lists under keys such as mainMenuParent, and per-item
	 * entries found by adding the suffixes Item, Menu, ActionCommand, Shortcut, ActionListener and
	 * ActionEnabler to a key.
	 */
	private static final ResourceHandler resourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.view.launchbar.MainMenuPopupBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	private static final ResourceBundle mainMenuBundle = ResourceBundle.getBundle(MainMenuPopupLangBundle.class.getName());
	private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class.getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	private static final ResourceHandler theBrandBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.Brand", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	private static final String CHANGE_PASSWORD = theStringBundle.getString("LPF_ChangePassword_Menu");
	private static final String ABOUT_STRING = mainMenuBundle.getString("MMP_AboutString");
	private static final String IP_TEST_STRING = mainMenuBundle.getString("MMP_IPTestString");
	private static final String VISIT_STRING = mainMenuBundle.getString("MMP_VisitString");
	private static final String HOME_PAGE_STRING = mainMenuBundle.getString("MMP_HomePageString");
	private static final String DOCKING_VIEW_STRING = mainMenuBundle.getString("MMP_DockingViewString");
	private static final String FASTLOAD_WARN = mainMenuBundle.getString("MMP_FastLoadWarnString");
	private static final String RELEASE_NOTES_STRING = "Release Notes";
	private static final String VIEW_SETUP = "view.setup";
	private static final String FREEZE_LAYOUT_MI = mainMenuBundle.getString("MMP_FreezeLayout");
	private static final String MOVE_WINDOW_MI = mainMenuBundle.getString("MMP_MoveAllWin_String");
	private static final String HIDE_TITLE_MI = mainMenuBundle.getString("MMP_HideTitles");
	private static final String LAUNCH_UNDOCKED = mainMenuBundle.getString("MMP_LaunchAsFloating");
	private static final String DISPLAY_SYSTEM_STATUS_BAR = mainMenuBundle.getString("MMP_DisplaySystemStatusBar");
	private static final String SPACE = " ";
	private static final String LAYOUT_NO_LOAD_WARNING = mainMenuBundle.getString("MMP_LayoutNotAvailableString");
	private static final String SHOW_DISCLAIMER_STRING = "Show Disclaimer";
	private static final String REFRESH_FUND_END_POINTS = "Refresh TPP End Points";
	private static final String PRIVACY_POLICY = "Privacy Policy";
	private static final Font menuFont = LAFSettings.getMenuFont();
	/**
	 * HSB colour with hue 0, used as the foreground of loadable fast-load layout entries together
	 * with a bold font.
	 */
	private static final Color fastLoadColor = Color.getHSBColor(0.0f, 0.68f, 0.56f);
	/**
	 * Parsed with Boolean.valueOf, so any brand value other than a case-insensitive true hides the
	 * home-page item.
	 */
	private static final transient Boolean doHomePage = Boolean.valueOf(theBrandBundle.getString("showHomePage"));
	private static final long serialVersionUID = -5620876322993016495L;
	/**
	 * Static, so every instance and the static helpers share one current layout; it is written by
	 * setCurrentLayout and read whenever the layout block is rebuilt.
	 */
	private static String currentLayout;
	private static String previousLayout;
	/**
	 * Read and written only through the synchronized static accessors; the popup listener and
	 * several item actions clear it.
	 */
	private static boolean wasOpen = false;
	/**
	 * Set by addFreezeLayoutMI so that applyStartupDockingDefaults can tick the checkbox without a
	 * menu instance; it stays null until a docking view menu has been built.
	 */
	private static JCheckBoxMenuItem freezeMenu;
	/**
	 * Run synchronously on the caller's thread by each setCurrentLayout call.
	 */
	private static Runnable layoutChangeCallback;
	/**
	 * The three OE enablers are asked at show time, and the market-data enabler once when its
	 * submenu is built, so enablement follows the state at that moment.
	 */
	private final transient MenuItemEnabler loginEnabler = new OELoginMenuItemEnabler();
	private final transient MenuItemEnabler logoffEnabler = new OELogoffMenuItemEnabler();
	private final transient MenuItemEnabler logIntoEnabler = new OELogIntoMenuItemEnabler();
	private final transient MenuItemEnabler mdLogIntoEnabler = new MDLogIntoMenuItemEnabler();
	/**
	 * Filled lazily by getGenPrefSettingsData; one entry stores both the system-status-bar flag
	 * and the launch-undocked flag.
	 */
	private SettingsData genPrefData;
	private boolean launchUndocked;
	private boolean displaySystemStatusBar;
	/**
	 * Owner for the network-manager, help and view-setup actions, and stored on each resource item
	 * under the NILFrame client property.
	 */
	private transient LaunchBar mainView;
	/**
	 * Created once in addOEConnectionMenu and cleared and refilled before each show.
	 */
	private JMenu oeLoginToMenu;
	private JMenu oeAdminMenu;
	/**
	 * Assigned inside addLayouts when the resource menu named layouts is built;
	 * setViewStateLayoutsMenu later rebuilds its layout block through this reference.
	 */
	private JMenu layoutMenu;
	private JMenu dockingViewMenu;
	private JMenu appServerMenu;
	private JMenuItem oeLoginMI;
	private JMenuItem oeLogoffMI;
	private JMenuItem editOEUsersMI;
	private JMenuItem editOEAccountsMI;
	private JMenuItem editOECompaniesMI;
	/**
	 * Alt+Space despite the name; used as the accelerator of the item that opens
	 * NewFeatureTileDialog.
	 */
	private static KeyStroke CTRL_SPACE_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.ALT_DOWN_MASK);
	private static KeyStroke PREFERENCES_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());

	/**
	 * The order of the add calls fixes the order of the popup's sections. mainView is assigned
	 * before addResourceTools because the resource items and the help section read it.
	 */
	public MainMenuPopup(LaunchBar view) {
		setDefaultLightWeightPopupEnabled(LIGHT_WEIGHT_ENABLED);
		setLightWeightPopupEnabled(LIGHT_WEIGHT_ENABLED);
		this.mainView = view;
		addResourceTools("mainMenuParent");

		// Boolean.getBoolean reads a JVM system property, so this item appears only when the
		// process is started with networkManagerVisible=true.
		if (Boolean.getBoolean("networkManagerVisible")) {
			JMenuItem nmMenuItem = new JMenuItem("Network Manager");
			nmMenuItem.setFont(menuFont);
			nmMenuItem.addActionListener(ev -> mainView.initNetworkManager());
			add(nmMenuItem);
		}

		addSystemStatusMenu();
		addRefreshFundEndPointsMenu();
		addMarketDataConnectionMenu();
		addBloombergConnectionMenu();
		addOEConnectionMenu();
		addHelpMenu();
		// Clears wasOpen whenever the popup closes.
		addPopupMenuListener(new MyPopupMenuListener());
	}

	/**
	 * Shared factory so every plain item uses the look-and-feel menu font.
	 */
	private static JMenuItem getMenuItem(String title) {
		JMenuItem retval = new JMenuItem(title);
		retval.setFont(menuFont);
		return retval;
	}

	/**
	 * The separator is added together with the item, and only for a non-null master user with
	 * third-party enabled, so no empty section appears.
	 */
	private void addRefreshFundEndPointsMenu() {
		DataSource user = UserData.getMasterUser();
		if ((null != user) && (user.isThirdPartyEnabled())) {
			addSeparator();
			JMenuItem refreshEndPointMenuItem = getMenuItem(REFRESH_FUND_END_POINTS);
			refreshEndPointMenuItem.addActionListener(ev -> doTPPEndPointRefresh());
			add(refreshEndPointMenuItem);
		}
	}

	/**
	 * The separator is added before the null check, so a null master user leaves a separator and
	 * no items. Change-password is offered only when the user logs in neither integrated nor PMS
	 * integrated. The market-data submenu appears only when feature 54 is enabled, and its enabled
	 * state is fixed when it is built.
	 */
	private void addMarketDataConnectionMenu() {
		addSeparator();
		JMenuItem changePasswordMenuItem = getMenuItem(CHANGE_PASSWORD);
		changePasswordMenuItem.addActionListener(this::doChangePassword);
		DataSource userData = UserData.getMasterUser();
		if (null == userData) {
			return;
		}
		if (!userData.isIntegratedLogin() && !userData.isPmsIntegratedLogin()) {
			add(changePasswordMenuItem);
		}
		if (userData.isFeatureEnabled(54)) {
			JMenu marketDataLogin = new JMenu("Market Data Login To");
			marketDataLogin.setFont(menuFont);
			marketDataLogin.setEnabled(mdLogIntoEnabler.isEnabled());
			populateMarketDataLoginMenu(marketDataLogin);
			add(marketDataLogin);
		}
	}

	/**
	 * Acts only when the action command equals the change-password label, ignoring case.
	 * Shared-login users change the shared password and need an open OE connection, otherwise they
	 * get a message. Every other user gets the market-data password dialog. wasOpen is cleared
	 * first because a dialog takes over from the popup.
	 */
	private void doChangePassword(ActionEvent ev) {
		setWasOpen(false);
		String cmd = ev.getActionCommand();
		if (cmd.equalsIgnoreCase(CHANGE_PASSWORD)) {
			UserData userData = (UserData) UserData.getMasterUser();
			if (userData.isSharedLogin()) {
				if (OEServerConnectionImpl.getCurrentConnection() != null) {
					new ChangePasswordDialog(AllApplet.getMainWindowContainer(), ChangePasswordDialog.PasswordType.SHARED_PASSWORD);
				} else {
					JOptionPane.showMessageDialog(AllApplet.getMainWindowContainer(), "<html>Please connect to an order entry server<br>in order to change your password.</html>");
				}
			} else {
				new ChangePasswordDialog(AllApplet.getMainWindowContainer(), ChangePasswordDialog.PasswordType.MD_PASSWORD);
			}
		}
	}

	/**
	 * A failed refresh posts a ServerMessage event with the text shown. The service-changed event
	 * carrying the OE defaults is posted in both cases, so listeners reload either way.
	 */
	private void doTPPEndPointRefresh() {
		boolean reloaded = OERefIDsData.refreshRefIdsAndUsernameRefs();
		if (!reloaded) {
			ServerMessageEvent serverEvent = new ServerMessageEvent(this, 8, 4312, 30, "TPP End Points failed to refresh, please review log file for the rest service and error.");
			EventRegistry.postEvent("ServerMessage", serverEvent);
		}
		OEServiceChangedEvent changed = new OEServiceChangedEvent(this, "global.defaults.changed", OESettingsData.getDefaults());
		EventRegistry.postEvent(OEServiceChangedEvent.EVENT_STRING, changed);
	}

	/**
	 * Added only when NBloombergConnection reports its desktop feature enabled; otherwise the
	 * popup has no reconnect item.
	 */
	private void addBloombergConnectionMenu() {
		if (NBloombergConnection.isFeatureUseBloombergDesktopEnabled()) {
			JMenuItem bbgLogin = getMenuItem("Reconnect to BBG Terminal");
			bbgLogin.addActionListener(new BloombergReconnect(false));
			add(bbgLogin);
		}
	}

	/**
	 * Whitespace-only strings count as empty: "  " gives true, and so does null.
	 */
	private boolean isNullOrEmpty(String str) {
		return (str == null) || str.trim().isEmpty();
	}

	/**
	 * NumOfServers gives the count. For each index i, the IP and the port are read under the
	 * preferred environment's key prefix followed by MainServerIP plus i and MainServerPort plus
	 * i, so index 0 reads the prefix plus MainServerIP0. Blank or missing pairs are skipped. A
	 * port that fails to parse is caught per entry, so one bad server drops only itself.
	 */
	private void populateMarketDataLoginMenu(JMenu marketDataLogin) {
		String numOfServersString = UserDataImpl.getStartupProperties().getProperty("NumOfServers");
		int numOfServers = USNumberFormatUtil.parseInt(numOfServersString);
		OEEnvironment defaultOEEnv = UserDataImpl.getPreferredOEEnviroment();
		for (int i = 0; i < numOfServers; i++) {
			String serverIP = UserDataImpl.getStartupProperties().getProperty(defaultOEEnv.getPropertyKey() + "MainServerIP" + i);
			String serverPortString = UserDataImpl.getStartupProperties().getProperty(defaultOEEnv.getPropertyKey() + "MainServerPort" + i);
			if ((!isNullOrEmpty(serverIP)) && (!isNullOrEmpty(serverPortString))) {
				serverIP = serverIP.trim();
				serverPortString = serverPortString.trim();
				if ((serverIP.length() > 0) && (serverPortString.length() > 0)) {
					try {
						int serverPort = USNumberFormatUtil.parseInt(serverPortString);
						addMarketDataServerMenu(marketDataLogin, serverIP, serverPort);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * The label and action command are ip:port, so host A with port 7000 gives "A:7000". The entry
	 * whose IP and port exactly match the master user's current server connection is ticked and
	 * disabled, so it cannot be chosen again while in use.
	 */
	private void addMarketDataServerMenu(JMenu marketDataLogin, String ipAddress, int ipPort) {
		if (isNullOrEmpty(ipAddress) || (ipPort == 0)) {
			return;
		}
		String menuString = ipAddress + ":" + Integer.toString(ipPort);
		JCheckBoxMenuItem connectionMI = new JCheckBoxMenuItem(menuString);
		connectionMI.setFont(menuFont);
		connectionMI.addActionListener(new MarketDataServerLoginTo((UserData) UserData.getMasterUser(), ipAddress, ipPort));
		connectionMI.setActionCommand(menuString);
		NServerConnection connection = UserData.getMasterUser().getCurrentServerConnection();
		if (connection != null) {
			String currentIP = connection.getIpAddress();
			if (currentIP != null) {
				if (currentIP.equals(ipAddress)) {
					int currentipPort = connection.getPort();
					if (currentipPort == ipPort) {
						connectionMI.setSelected(true);
						connectionMI.setEnabled(false);
					}
				}
			}
		}
		marketDataLogin.add(connectionMI);
	}

	/**
	 * Static and synchronized, so a reader on any thread sees the last value written through
	 * setWasOpen.
	 */
	public static synchronized boolean getWasOpen() {
		return wasOpen;
	}

	public static synchronized void setWasOpen(boolean val) {
		wasOpen = val;
	}

	/**
	 * The resource string is split by ResourceHandler.tokenize. A "-" token becomes a separator
	 * and null or empty tokens are skipped. A key whose menu cannot be built comes back null and
	 * is left out.
	 */
	protected void addResourceTools(String menuResourceName) {
		String[] toolKeys = ResourceHandler.tokenize(resourceHandler.getResourceString(menuResourceName));
		for (int i = 0; i < toolKeys.length; ++i) {
			String toolKey = toolKeys[i];
			if (toolKey == null || toolKey.length() <= 0) {
				continue;
			}
			if (toolKey.equals("-")) {
				// Separator.
				add(new JSeparator());
			} else {
				// A menu or menu item
				JMenuItem menu = createMenuNewMenu(toolKey);
				if (menu != null) {
					add(menu);
				}
			}
		}
	}

	/**
	 * The key "new" always yields one leaf item that opens NewFeatureTileDialog. Any other key
	 * becomes a leaf item when the resource handler holds an ActionListener object for it, and a
	 * submenu built by createMenu when it does not.
	 */
	private JMenuItem createMenuNewMenu(String menuResourceName) {
		JMenuItem menuOrMenuItem = null;
		if ("new".equals(menuResourceName)) {
			String menuName = resourceHandler.getResourceString(menuResourceName + "Item");
			JMenuItem newDialogItem = new JMenuItem(menuName);
			newDialogItem.setFont(menuFont);
			newDialogItem.setAccelerator(CTRL_SPACE_KEYSTROKE);
			newDialogItem.addActionListener(ev -> {
                setWasOpen(false);
                NewFeatureTileDialog dialog = new NewFeatureTileDialog(AllApplet.getMainWindowContainer());
                dialog.setVisible(true);
            });
			return newDialogItem;
		} else {
			Object actionListener = resourceHandler.getObject(menuResourceName + "ActionListener");
			if (actionListener != null) {
				menuOrMenuItem = createMenuItem(menuResourceName);
			} else {
				menuOrMenuItem = createMenu(menuResourceName);
			}
		}
		return menuOrMenuItem;
	}

	/**
	 * Some keys get special menus: window gives a WindowMenu, view the docking view menu, new the
	 * feature menu. Any other key with a non-empty Item label gets a plain menu filled from the
	 * key's Menu token list. A key without a label returns null. Empty child tokens reach
	 * createMenuItem, which returns null for them, so they add nothing.
	 */
	private JMenu createMenu(String menuResourceName) {
		String menuName = resourceHandler.getResourceString(menuResourceName + "Item");
		boolean loadResources = false;
		JMenu menu = null;
		if ("window".equals(menuResourceName)) {
			menu = new WindowMenu();
		} else if ("view".equals(menuResourceName)) {
			menu = createDockingViewMenu();
		} else if (menuResourceName.equals("new")) {
			menu = createNewMenu(menuName);
		} else if ((menuName != null) && (menuName.length() > 0)) {
			menu = new JMenu(menuName);
			loadResources = true;
		}
		if (menu != null) {
			menu.setFont(menuFont);
			// Each submenu has its own popup, so the heavyweight setting has to be applied here as
			// well.
			menu.getPopupMenu().setLightWeightPopupEnabled(LIGHT_WEIGHT_ENABLED);

			if (loadResources) {
				String[] toolKeys = ResourceHandler.tokenize(resourceHandler.getResourceString(menuResourceName + "Menu"));
				for (int i = 0; i < toolKeys.length; ++i) {
					String toolKey = toolKeys[i];
					if (toolKey.equals("-")) {
						menu.add(new JSeparator());
					} else {
						JMenuItem menuItem = createMenuItem(toolKey);
						if (menuItem != null) {
							menu.add(menuItem);
						}

					}
				}
			}
			// insertMenuItem places layouts after the first separator, so the layouts resource
			// list must contain the separator that opens the layout block.
			if ("layouts".equals(menuResourceName)) {
				addLayouts(menu);
				// The locked layout items go after the layout block
				createLockedSubMenu(menu);
			}
		}
		return menu;
	}

	/**
	 * Every property is found by adding a suffix to the key. For key foo: fooItem is the label,
	 * fooActionCommand the command, the first character of fooShortcut plus the platform shortcut
	 * mask the accelerator, fooActionListener the listener and fooActionEnabler an optional
	 * MenuItemEnabler. A missing label returns null. The enabler is asked once here, not at each
	 * show.
	 */
	private JMenuItem createMenuItem(String menuItemResourceKey) {
		if ((menuItemResourceKey == null) || (menuItemResourceKey.length() == 0)) {
			return null;
		}
		JMenuItem menuItem = null;
		String itemName = resourceHandler.getResourceString(menuItemResourceKey + "Item");
		if (itemName != null) {
			MainMenuItem item = new MainMenuItem(itemName);
			menuItem = item;
			item.putClientProperty("NILFrame", mainView);
			item.setFont(menuFont);
			String actionCommandString = resourceHandler.getResourceString(menuItemResourceKey + "ActionCommand");
			if (actionCommandString != null) {
				item.setActionCommand(actionCommandString);
			}
			String shortcutString = resourceHandler.getResourceString(menuItemResourceKey + "Shortcut");
			if (!isNullOrEmpty(shortcutString)) {
				// Only the first character counts, so "S" and "Save" give the same accelerator.
				char keyChar = shortcutString.charAt(0);
				KeyStroke keyAccelerator = KeyStroke.getKeyStroke(keyChar, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
				item.setAccelerator(keyAccelerator);
			}
			Object actionListener = resourceHandler.getObject(menuItemResourceKey + "ActionListener");
			if (actionListener != null) {
				item.addActionListener((ActionListener) actionListener);
			}
			Object enabler = resourceHandler.getObject(menuItemResourceKey + "ActionEnabler");
			if (enabler instanceof MenuItemEnabler) {
				item.setEnabled(((MenuItemEnabler) enabler).isEnabled());
			}
		}
		return menuItem;
	}

	protected String getDefaultSymbology() {
		PortfolioData masterPortfolio = UserData.getMasterUser().getPortfolio();
		return masterPortfolio.getDefaultSymbology();
	}

	/**
	 * One listener instance is shared by every layout checkbox; each item supplies the layout name
	 * as its action command.
	 */
	protected transient LayoutActionListener layoutActionListener = new LayoutActionListener();

	/**
	 * Adds one checkbox per stored layout into the block between the first two separators and
	 * remembers the menu for later rebuilds. A layout is loadable only when its type matches the
	 * frame mode: in docking mode only docking layouts, otherwise only non-docking ones. For
	 * example, a non-docking layout while the frame is in docking mode is shown disabled, with the
	 * formatted warning as its tooltip.
	 */
	protected void addLayouts(JMenu menu) {
		layoutMenu = menu;
		DataSource userData = UserData.getMasterUser();
		if (userData != null) {
			//Get sorted display layout names
			String[] layoutNames = LayoutSettingsData.getSortedLayoutNames();
			for (String layoutName : layoutNames) {
				//Do not display the locked or hidden layout
				if (layoutName.equalsIgnoreCase(MainMenuPopupBundle.LOCKED_LAYOUT_NAME) || layoutName.equalsIgnoreCase("Rentazo.LAFThemeUpdate.hiddenLayout")) {
					continue;
				}
				try {
					// Both lookups run before any item is built, so a NoClassDefFoundError from
					// either skips just this layout after logging.
					LayoutProperties lProps = LayoutProperties.getLayoutProperties(layoutName);
					LayoutSettingsData tmpData = LayoutSettingsData.getSettingsDataForName(layoutName);
					boolean isADockingLayout = false;
					try {
						isADockingLayout = DockingLayout.isLayoutADockingLayout(tmpData);
					} catch (Exception dfe) {
						// if the docking framework cannot read this settings data, log it and treat it as not docking
						StringOut.stackTrace(layoutName);
					}
					boolean isDockingContainerLayout = ILFrame.isDefaultDocking();
					// True when the two flags agree: docking frame with docking layout, or
					// neither.
					boolean isLoadable = ((isDockingContainerLayout && isADockingLayout) || (!isDockingContainerLayout && !isADockingLayout));
					JCheckBoxMenuItem layoutMI = new JCheckBoxMenuItem(layoutName);
					layoutMI.addActionListener(layoutActionListener);
					layoutMI.setFont(menuFont);
					layoutMI.setEnabled(isLoadable);
					if (!isLoadable) {
						Object[] params = {layoutName, ILFrame.getLayoutDisplayName()};
						String toolTip = MessageFormat.format(LAYOUT_NO_LOAD_WARNING, params);
						layoutMI.setToolTipText(toolTip);
					}
					if (lProps != null) {
						KeySequence kSequence = lProps.getKeySequence();
						if (kSequence != null) {
							layoutMI.setAccelerator(kSequence.toKeyStroke());
						}
						// The fast-load styling applies only to loadable items, and those never
						// received the warning tooltip, so the two tooltips never clash.
						if (lProps.getFastLoad() && isLoadable) {
							layoutMI.setToolTipText(FASTLOAD_WARN);
							layoutMI.setForeground(fastLoadColor);
							Font itemFont = layoutMI.getFont();
							layoutMI.setFont(itemFont.deriveFont(Font.BOLD));
						}
					}
					insertMenuItem(menu, layoutMI);
					// Ticks the entry matching the static current layout, ignoring case.
					if (layoutName.equalsIgnoreCase(currentLayout)) {
						layoutMI.setSelected(true);
					}
				} catch (NoClassDefFoundError e) {
					logger.error("Could not load layouts using what the server returned.", e);
				}
			}
		}
		//disable the first (save) item when no layout is loaded
		final Component comp = menu.getMenuComponent(0);
		// Index 0 is expected to be the save item from the resource list; any other kind of
		// component there is left alone.
		if (comp instanceof JMenuItem) {
			final JMenuItem saveMI = (JMenuItem) comp;
			if ((saveMI != null) && (currentLayout == null)) {
				saveMI.setEnabled(false);
			}
		}
	}

	/**
	 * Removes everything strictly between the first and second separators, always at firstSepIndex
	 * + 1 because later components shift down. With separators at 2 and 7, it removes four
	 * components, each at index 3. Without a second separator, the block runs to the end of the
	 * menu.
	 */
	private void removeLayoutMenuItem(JMenu menu) {
		int firstSepIndex = 0;
		boolean foundFirstSepIndex = false;
		int secondSepIndex = menu.getMenuComponentCount();
		boolean foundSecondSepIndex = false;
		//find the first separator
		for (int i = 0; i < menu.getMenuComponentCount(); i++) {
			final Component comp = menu.getMenuComponent(i);
			if (comp instanceof JSeparator) {
				if (!foundFirstSepIndex) {
					firstSepIndex = i;
					foundFirstSepIndex = true;
				} else if (!foundSecondSepIndex) {
					secondSepIndex = i;
					foundSecondSepIndex = true;
					break;
				}
			}
		}
		// An empty block, where the second separator directly follows the first, leaves the menu
		// unchanged.
		if (firstSepIndex + 1 >= secondSepIndex) {
			return;
		}
		for (int i = firstSepIndex + 1; i < secondSepIndex; i++) {
			menu.remove(firstSepIndex + 1);
		}
	}

	/**
	 * Uses the same separator search as removeLayoutMenuItem. Otherwise it walks the block and
	 * inserts after the first checkbox whose lower-cased text compares greater than the new name,
	 * or after the block's last component if none does. Because addLayouts feeds names already
	 * sorted, each new name lands after the last item: adding a, then b, then c gives a, b, c.
	 */
	private void insertMenuItem(JMenu menu, JCheckBoxMenuItem layoutMI) {
		int firstSepIndex = 0;
		boolean foundFirstSepIndex = false;
		int secondSepIndex = menu.getMenuComponentCount();
		boolean foundSecondSepIndex = false;
		//find the first separator
		for (int i = 0; i < menu.getMenuComponentCount(); i++) {
			Component comp = menu.getMenuComponent(i);
			if (comp instanceof JSeparator) {
				if (!foundFirstSepIndex) {
					firstSepIndex = i;
					foundFirstSepIndex = true;
				} else if (!foundSecondSepIndex) {
					secondSepIndex = i;
					foundSecondSepIndex = true;
					break;
				}
			}
		}
		// An empty block gets the item directly after the first separator.
		if (firstSepIndex + 1 >= secondSepIndex) {
			menu.insert(layoutMI, firstSepIndex + 1);
			return;
		}
		for (int i = firstSepIndex + 1; i < secondSepIndex; i++) {
			final Component comp = menu.getMenuComponent(i);
			if (comp instanceof JCheckBoxMenuItem) {
				final JCheckBoxMenuItem item = (JCheckBoxMenuItem) comp;
				if (item.getText().toLowerCase().compareTo(layoutMI.getText().toLowerCase()) > 0 || i >= secondSepIndex - 1) {
					menu.insert(layoutMI, i + 1);
					return;
				}
			}
		}
	}

	/**
	 * Matches labels ignoring case and returns the first hit, or null when none matches.
	 */
	private JCheckBoxMenuItem findCheckBoxMenuItem(JMenu menu, String menuItemName) {
		JCheckBoxMenuItem foundItem = null;
		for (Component comp : menu.getMenuComponents()) {
			if (comp instanceof JCheckBoxMenuItem) {
				JCheckBoxMenuItem item = (JCheckBoxMenuItem) comp;
				if (item.getText().equalsIgnoreCase(menuItemName)) {
					foundItem = item;
					break;
				}
			}
		}
		return foundItem;
	}

	/**
	 * The current layout is read before the rebuild and used afterwards for the ticks. The rows
	 * above the first separator and the rows after the second are passed to MenuScroller as fixed
	 * regions, with a scroll count of 40. For example, 12 components with separators at 2 and 9
	 * give a top of 2 and a bottom of 12 - 1 - 9 = 2.
	 */
	protected void setViewStateLayoutsMenu() {
		String theCurrentLayout = getCurrentLayout();
		removeLayoutMenuItem(layoutMenu);
		addLayouts(layoutMenu);

		int scrollCount = 40;
		int topFreezeSize = 0;
		boolean topFound = false;
		int bottomFreezeSize = 0;

		for (int i = 0; i < layoutMenu.getMenuComponentCount(); i++) {
			final Component comp = layoutMenu.getMenuComponent(i);
			if (comp instanceof JSeparator) {
				if (topFound) {
					bottomFreezeSize = layoutMenu.getMenuComponentCount() - 1 - i;
					break;
				} else {
					topFreezeSize = i;
					topFound = true;
				}
			}
		}
		MenuScroller.setScrollerFor(layoutMenu, scrollCount, 150, topFreezeSize, bottomFreezeSize);

		// Every other layout checkbox is unticked too, since setSelected receives false for
		// non-matching names.
		if (theCurrentLayout != null) {
			final int itemCount = layoutMenu.getMenuComponentCount();
			for (int i = 0; i < itemCount; i++) {
				final Component comp = layoutMenu.getMenuComponent(i);
				if (comp instanceof JCheckBoxMenuItem) {
					final JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) comp;
					menuItem.setSelected(theCurrentLayout.equalsIgnoreCase(menuItem.getText()));
				}
			}
		}
		//enable the first (save) item only when a layout is loaded
		final Component comp = layoutMenu.getMenuComponent(0);
		if (comp instanceof JMenuItem) {
			((JMenuItem) comp).setEnabled(theCurrentLayout != null);
		}
	}

	/**
	 * Added only outside docking mode. The action commands equal the labels, so one LayoutAction
	 * class can tell save from load.
	 */
	protected void createLockedSubMenu(JMenu menu) {
		if (!ILFrame.isDefaultDocking()) {
			menu.addSeparator();
			JMenuItem saveLockedMI = getMenuItem(MainMenuPopupBundle.SAVE_LOCKED_STRING);
			saveLockedMI.addActionListener(new LayoutAction());
			saveLockedMI.setActionCommand(MainMenuPopupBundle.SAVE_LOCKED_STRING);

			JMenuItem loadLockedMI = getMenuItem(MainMenuPopupBundle.LOAD_LOCKED_STRING);
			loadLockedMI.addActionListener(new LayoutAction());
			loadLockedMI.setActionCommand(MainMenuPopupBundle.LOAD_LOCKED_STRING);

			menu.add(saveLockedMI);
			menu.add(loadLockedMI);
		}
	}

	/**
	 * The status-bar flag is read from settings, defaulting to false. Toggling the checkbox stores
	 * the new value and shows or hides the bar at once.
	 */
	protected void addSystemStatusMenu() {
		JMenuItem systemStatusWindowMenuItem = getMenuItem(MainMenuPopupBundle.SYSTEM_STATUS_STRING);
		systemStatusWindowMenuItem.addActionListener(new OpenWindowActionListener());
		systemStatusWindowMenuItem.setActionCommand("SystemStatusF");
		genPrefData = getGenPrefSettingsData();
		// The key joins SETTINGSDATA_ID and the localized label, so the label text is part of the
		// stored key.
		displaySystemStatusBar = genPrefData.getBoolean(SETTINGSDATA_ID + DISPLAY_SYSTEM_STATUS_BAR, false);
		JCheckBoxMenuItem systemStatusBarMenuItem = new JCheckBoxMenuItem(DISPLAY_SYSTEM_STATUS_BAR);
		systemStatusBarMenuItem.setFont(menuFont);
		systemStatusBarMenuItem.addActionListener(ev -> {
            displaySystemStatusBar = systemStatusBarMenuItem.isSelected();
            updateDisplaySystemStatus();
        });
		systemStatusBarMenuItem.setSelected(displaySystemStatusBar);
		addSeparator();
		add(systemStatusWindowMenuItem);
		add(systemStatusBarMenuItem);
	}

	/**
	 * Hosts and ports come from system properties. When both hosts are set, there are two entries,
	 * and AppStageCurrent picks the tick: 0 for the first, 1 for the second. Equal hosts, ignoring
	 * case, tick both. With only one host, that entry appears alone and ticked. With neither, it
	 * returns false and the caller disables the submenu.
	 */
	private boolean populateAppServerMenu(JMenu appServer) {
		// Called on every show, so the old entries are cleared first.
		appServer.removeAll();
		String host1 = System.getProperty("APPHost", "0");
		String port1 = System.getProperty("APPPort", "0");
		String host2 = System.getProperty("SecAPPHost", "1");
		String port2 = System.getProperty("SecAPPPort", "1");
		String currentStage = System.getProperty("AppStageCurrent", "0");
		if ((!isNullOrEmpty(host1)) && (!isNullOrEmpty(host2))) {
			boolean isDefaultSelected = (currentStage.equalsIgnoreCase("0"));
			boolean isSecondarySelected = (currentStage.equalsIgnoreCase("1"));
			if (host1.equalsIgnoreCase(host2)) {
				isSecondarySelected = true;
				isDefaultSelected = true;
			}
			addAppServerMenu(appServer, host1, port1, isDefaultSelected, true);
			addAppServerMenu(appServer, host2, port2, isSecondarySelected, false);
			return true;
		} else if ((!isNullOrEmpty(host1)) && (isNullOrEmpty(host2))) {
			addAppServerMenu(appServer, host1, port1, true, true);
			return true;
		} else if ((isNullOrEmpty(host1)) && (!isNullOrEmpty(host2))) {
			addAppServerMenu(appServer, host2, port2, true, false);
			return true;
		}
		return false;
	}

	/**
	 * The main authentication server comes first, then each backup in index order, all for the
	 * preferred environment. addOEServerMenu drops entries with a blank IP or port 0.
	 */
	private void populateLoginToMenu(JMenu oeLoginTo) {
		oeLoginTo.removeAll();
		OEEnvironment environment = UserDataImpl.getPreferredOEEnviroment();
		String oeMain = UserDataImpl.getOEAuthenticationIP(environment);
		int port = UserDataImpl.getOEAuthenticationPort(environment);
		addOEServerMenu(oeLoginTo, oeMain, port);

		int numBackupServers = UserDataImpl.getNumBackupOEServers(environment);
		for (int i = 0; i < numBackupServers; i++) {
			String backup = UserDataImpl.getBackupOEAuthenticationIP(environment, i);
			int backupPort = UserDataImpl.getBackupOEAuthenticationPort(environment, i);
			addOEServerMenu(oeLoginTo, backup, backupPort);
		}
	}

	/**
	 * The label and action command are the host alone; the port goes only to HtmlAppHostAction,
	 * together with whether this is the default server.
	 */
	private void addAppServerMenu(JMenu appServer, String url, String urlPort, boolean isSelected, boolean isDefault) {
		if (isNullOrEmpty(url)) {
			return;
		}
		String menuString = url;
		JCheckBoxMenuItem appMI = new JCheckBoxMenuItem(menuString);
		appMI.setFont(menuFont);
		appMI.addActionListener(new HtmlAppHostAction(url, urlPort, isDefault));
		appMI.setActionCommand(menuString);
		appMI.setSelected(isSelected);
		appServer.add(appMI);
	}

	/**
	 * Same ip:port labelling as the market-data list, but matched against the current OE
	 * connection; the connected entry is ticked yet stays enabled.
	 */
	private void addOEServerMenu(JMenu oeLoginTo, String ipAddress, int ipPort) {
		if (isNullOrEmpty(ipAddress) || (ipPort == 0)) {
			return;
		}
		String menuString = ipAddress + ":" + Integer.toString(ipPort);
		JCheckBoxMenuItem oeMI = new JCheckBoxMenuItem(menuString);
		oeMI.setFont(menuFont);
		oeMI.addActionListener(new OrderServerLoginTo(ipAddress, ipPort));
		oeMI.setActionCommand(menuString);
		NServerConnection connection = OEServerConnection.getCurrentConnection();
		if (connection != null) {
			String currentIP = connection.getIpAddress();
			if (currentIP != null) {
				if (currentIP.equals(ipAddress)) {
					int currentipPort = connection.getPort();
					if (currentipPort == ipPort) {
						oeMI.setSelected(true);
					}
				}
			}
		}
		oeLoginTo.add(oeMI);
	}

	/**
	 * The items are built once and kept in fields; setViewStateOEConnectionMenu sets their
	 * enablement and visibility and fills the login-to list at show time.
	 */
	protected void addOEConnectionMenu() {
		oeLoginMI = getMenuItem("Order Server Login");
		oeLoginMI.addActionListener(new OrderServerLogin());
		oeLoginMI.setActionCommand("OELogin");
		oeLoginToMenu = new JMenu("Order Server Login To");
		oeLoginToMenu.setFont(menuFont);
		appServerMenu = new JMenu("App Server");
		appServerMenu.setFont(menuFont);
		oeLogoffMI = getMenuItem("Order Server Logoff");
		oeLogoffMI.addActionListener(new OrderServerLogoff());
		oeLogoffMI.setActionCommand("OELogoff");
		oeAdminMenu = new JMenu(MainMenuPopupBundle.OEADMIN_STRING);
		editOEUsersMI = getMenuItem(MainMenuPopupBundle.EDIT_OE_USERS_STRING);
		editOEUsersMI.addActionListener(new OEEditUsersActionListener());
		editOEAccountsMI = getMenuItem(MainMenuPopupBundle.EDIT_OE_ACCOUNTS_STRING);
		editOEAccountsMI.addActionListener(new OEEditAccountsActionListener());
		editOECompaniesMI = getMenuItem(MainMenuPopupBundle.EDIT_OE_COMPANIES_STRING);
		editOECompaniesMI.addActionListener(new OEEditCompaniesActionListener());

		oeAdminMenu.setFont(menuFont);
		oeAdminMenu.add(editOEUsersMI);
		oeAdminMenu.add(editOEAccountsMI);
		oeAdminMenu.add(editOECompaniesMI);

		addSeparator();
		add(oeLoginMI);
		add(oeLoginToMenu);
		add(oeLogoffMI);
		add(oeAdminMenu);
		add(appServerMenu);
	}

	/**
	 * An empty app-server list disables the submenu rather than hiding it.
	 */
	protected void setViewStateAppServerMenu() {
		boolean isPopulated = populateAppServerMenu(appServerMenu);
		appServerMenu.setEnabled(isPopulated);
	}

	/**
	 * The admin submenu and its three items are shown only when the logoff enabler allows logoff
	 * and the connected message marks the user as superuser or administrator. A null connected
	 * message counts as neither.
	 */
	protected void setViewStateOEConnectionMenu() {
		oeLoginToMenu.setEnabled(logIntoEnabler.isEnabled());
		oeLoginMI.setEnabled(loginEnabler.isEnabled());
		populateLoginToMenu(oeLoginToMenu);
		oeLogoffMI.setEnabled(logoffEnabler.isEnabled());
		boolean enableAdminMenu = logoffEnabler.isEnabled();
		if (enableAdminMenu) {
			OEConnected oeConnect = OEServerConnection.getConnectedMessage();
			boolean superuser = (oeConnect != null && oeConnect.isSuperuser());
			boolean administrator = (oeConnect != null && oeConnect.isAdministrator());
			if (!superuser && !administrator) {
				enableAdminMenu = false;
			}
		}
		editOEUsersMI.setVisible(enableAdminMenu);
		editOEAccountsMI.setVisible(enableAdminMenu);
		editOECompaniesMI.setVisible(enableAdminMenu);
		oeAdminMenu.setEnabled(enableAdminMenu);
		oeAdminMenu.setVisible(enableAdminMenu);
	}

	/**
	 * A NullPointerException while reading the help URL is logged, and the rest of the help menu
	 * is still built. Items go into the help submenu from mainView in fixed order: home page when
	 * the brand allows it, privacy policy, IP test, release notes when feature 58 is on, about,
	 * disclaimer unless the CompanyBrand check is true, and check for updates.
	 */
	protected void addHelpMenu() {
		add(new JSeparator());
		try {
			mainView.readHelpURL();
		} catch (NullPointerException npe) {
			StringOut.println("Could not read help URL");
		}
		mainView.addHelpMenu(this);
		JMenu helpMenu = mainView.getHelpMenu();
		helpMenu.getPopupMenu().setLightWeightPopupEnabled(LIGHT_WEIGHT_ENABLED);
		if (doHomePage) {
			JMenuItem homePageMI = getMenuItem(VISIT_STRING + " " + IdeaLinkBundle.PROGRAM_NAME + " " + HOME_PAGE_STRING);
			helpMenu.add(homePageMI);
			homePageMI.addActionListener(new HomePageUrlListener());
		}

		// Privacy Policy link
		JMenuItem privacyPolicyMI = getMenuItem(PRIVACY_POLICY);
		helpMenu.add(privacyPolicyMI);
		privacyPolicyMI.addActionListener(new PrivacyPolicyUrlListener());

		JMenuItem ipTestMenuItem = getMenuItem(IP_TEST_STRING);
		ipTestMenuItem.addActionListener(new IPMenuListener());
		helpMenu.add(ipTestMenuItem);

		if (UserData.getMasterUser().isFeatureEnabled(58)) {
			JMenuItem releaseNotesMI = getMenuItem(RELEASE_NOTES_STRING);
			releaseNotesMI.addActionListener(new ReleaseNotesMenuListener());
			helpMenu.add(releaseNotesMI);
		}

		JMenuItem aboutMI = getMenuItem(ABOUT_STRING + SPACE + IdeaLinkBundle.PROGRAM_NAME);
		aboutMI.addActionListener(new AboutMenuListener());
		helpMenu.add(aboutMI);

		if (!CompanyBrand.isMorganMarketsClient()) {
			JMenuItem disclaimerMI = getMenuItem(SHOW_DISCLAIMER_STRING);
			disclaimerMI.addActionListener(new DisclaimerMenuListener());
			helpMenu.add(disclaimerMI);
		}

		JMenuItem checkForUpdates = getMenuItem("Check for Updates");
		checkForUpdates.addActionListener(new CheckForUpdatesListener());
		helpMenu.add(checkForUpdates);
	}

	/**
	 * Returns the field, so outside docking mode it returns null unless the field was set earlier;
	 * createMenu then returns null and the entry is left out.
	 */
	protected JMenu createDockingViewMenu() {
		if (ILFrame.isDefaultDocking()) {
			dockingViewMenu = new JMenu(DOCKING_VIEW_STRING);
			dockingViewMenu.setFont(menuFont);
			dockingViewMenu.getPopupMenu().setLightWeightPopupEnabled(LIGHT_WEIGHT_ENABLED);
			addMoveWindowMI(dockingViewMenu);
			addFreezeLayoutMI(dockingViewMenu);
			addHideHeadersMI(dockingViewMenu);
			addFloatAllNewWindowMI(dockingViewMenu);
		}
		return dockingViewMenu;
	}

	/**
	 * Re-syncs the hide-title and launch-floating checkboxes, found by their labels, with the
	 * current DockingLayout and ILFrame state.
	 */
	private void setViewStateDockingViewMenu() {
		if (dockingViewMenu != null) {
			JCheckBoxMenuItem hideTitle = findCheckBoxMenuItem(dockingViewMenu, HIDE_TITLE_MI);
			if (hideTitle != null) {
				hideTitle.setSelected(DockingLayout.isTitleBarsHidden());
			}
			JCheckBoxMenuItem launchUndockedMI = findCheckBoxMenuItem(dockingViewMenu, LAUNCH_UNDOCKED);
			if (launchUndockedMI != null) {
				launchUndockedMI.setSelected(ILFrame.isLaunchAsFloating());
			}
		}
	}

	/**
	 * Standard features come first, then integrated features after a separator that appears only
	 * when there are any. All items share one OpenWindowActionListener and differ only by action
	 * command; each also carries mainView under NILFrame.
	 */
	private JMenu createNewMenu(String menuName) {
		JMenu menu = new JMenu(menuName);
		OpenWindowActionListener openWindowActionListener = new OpenWindowActionListener();
		for (MenuFeature f : MenuFeatureData.getOrderedFeatureArray()) {
			// feature 3 is not offered in docking mode
			if (f.getID() == 3 && ILFrame.isDefaultDocking()) {
				continue;
			}
			MainMenuItem item = new MainMenuItem(f.getLongName());
			item.putClientProperty("NILFrame", mainView);
			item.setFont(menuFont);
			item.setActionCommand(f.getActionCommand());
			item.addActionListener(openWindowActionListener);
			menu.add(item);
		}
		if (IntegratedMenuFeatureData.getOrderedFeatureArray().length > 0) {
			menu.addSeparator();
		}
		for (MenuFeature f : IntegratedMenuFeatureData.getOrderedFeatureArray()) {
			if (f.getID() == 3 && ILFrame.isDefaultDocking()) {
				continue;
			}
			MainMenuItem item = new MainMenuItem(f.getLongName());
			item.putClientProperty("NILFrame", mainView);
			item.setFont(menuFont);
			item.setActionCommand(f.getActionCommand());
			item.addActionListener(openWindowActionListener);
			menu.add(item);
		}
		return menu;
	}

	/**
	 * The checkbox starts from ILFrame's live floating flag, not from the stored setting; toggling
	 * it writes both.
	 */
	private void addFloatAllNewWindowMI(JMenu menu) {
		if (ILFrame.isDefaultDocking()) {
			genPrefData = getGenPrefSettingsData();
			launchUndocked = ILFrame.isLaunchAsFloating();
			JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(LAUNCH_UNDOCKED);
			menuItem.setFont(menuFont);
			menuItem.addActionListener(ev -> {
                launchUndocked = menuItem.isSelected();
                updateLaunchUndocked();
            });
			menuItem.setSelected(launchUndocked);
			menu.add(menuItem);
		}
	}

	/**
	 * Fetches the APP_SETTINGS entry from the master user's settings collection once and caches
	 * it. When that entry is absent, a new SettingsData with the same ID is created; it is stored
	 * only when an update method saves it.
	 */
	private SettingsData getGenPrefSettingsData() {
		if (genPrefData == null) {
			genPrefData = UserData.getMasterUser().getSettingsCollection(0).get(SETTINGSDATA_ID);

			if (null == genPrefData) {
				genPrefData = new SettingsData(0, SETTINGSDATA_ID);
			}
		}
		return genPrefData;
	}

	/**
	 * Saves the flag under SETTINGSDATA_ID plus the checkbox label, then applies it to ILFrame.
	 */
	private void updateLaunchUndocked() {
		genPrefData = getGenPrefSettingsData();
		genPrefData.putBoolean(SETTINGSDATA_ID + LAUNCH_UNDOCKED, launchUndocked);
		UserData.getMasterUser().saveSetting(genPrefData);
		ILFrame.setLaunchAsFloating(launchUndocked);
	}

	/**
	 * After the status bar's visibility changes, the main window is invalidated, validated and
	 * repainted so its layout gives room to the bar or takes it back.
	 */
	private void updateDisplaySystemStatus() {
		genPrefData = getGenPrefSettingsData();
		genPrefData.putBoolean(SETTINGSDATA_ID + DISPLAY_SYSTEM_STATUS_BAR, displaySystemStatusBar);
		UserData.getMasterUser().saveSetting(genPrefData);
		DockingLayoutStatusBar dockingLayoutStatusBar = DockingLayoutStatusBar.getInstance();
		dockingLayoutStatusBar.setVisible(displaySystemStatusBar);
		LaunchBar lb = AllApplet.getMainWindow();
		lb.invalidate();
		lb.validate();
		lb.repaint();
	}

	/**
	 * Re-applies the current frozen state through freezeLayout and registers the checkbox in the
	 * static freezeMenu, so applyStartupDockingDefaults can tick it later.
	 */
	private void addFreezeLayoutMI(JMenu menu) {
		if (ILFrame.isDefaultDocking()) {
			JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(FREEZE_LAYOUT_MI);
			menuItem.setFont(menuFont);
			menuItem.addActionListener(new FreezeLayoutDLActionListener());
			boolean freezeWindows = DockingLayout.isFrozen();
			DockingLayout.freezeLayout(freezeWindows);
			menuItem.setSelected(freezeWindows);
			setFreezeLayoutMenu(menuItem);
			menu.add(menuItem);
		}
	}

	/**
	 * The accelerator comes from DockingLayout; the ticked state of this item is not re-synced
	 * before a show.
	 */
	private void addMoveWindowMI(JMenu menu) {
		if (ILFrame.isDefaultDocking()) {
			JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(MOVE_WINDOW_MI);
			menuItem.setFont(menuFont);
			menuItem.setAccelerator(DockingLayout.MOVE_WINDOWS_KEYSTROKE);
			menuItem.addActionListener(new MoveWindowDLActionListener());
			menu.add(menuItem);
		}
	}

	/**
	 * Starts from the live hide-title state; setViewStateDockingViewMenu re-syncs it before each
	 * show.
	 */
	private void addHideHeadersMI(JMenu menu) {
		if (ILFrame.isDefaultDocking()) {
			JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(HIDE_TITLE_MI);
			menuItem.setFont(menuFont);
			menuItem.setAccelerator(DockingLayout.HIDE_HEADERS_KEYSTROKE);
			menuItem.addActionListener(new HideTitlesActionListener());
			boolean hideTitle = DockingLayout.isTitleBarsHidden();
			menuItem.setSelected(hideTitle);
			menu.add(menuItem);
		}
	}

	/**
	 * All four refreshes run on both show and hide, so hiding also rebuilds the lists. Docking
	 * view comes first, then layouts, OE connection and app server. applyDisabledForeground runs
	 * only when showing, before super.setVisible.
	 */
	@Override
	public void setVisible(boolean show) {
		setViewStateDockingViewMenu();
		setViewStateLayoutsMenu();
		setViewStateOEConnectionMenu();
		setViewStateAppServerMenu();
		if (show) {
			applyDisabledForeground(this);
		}
		super.setVisible(show);
	}

	/**
	 * previousLayout keeps the old name, or the new one on the first call. Starting from null, a
	 * call with A gives previous A and current A; a call with B then gives previous A and current
	 * B. The callback runs after both fields change. The menu ticks follow at the next setVisible.
	 */
	public static void setCurrentLayout(String inCurrentLayout) {
		previousLayout = (currentLayout != null) ? currentLayout : inCurrentLayout;
		currentLayout = inCurrentLayout;
		if (layoutChangeCallback != null) {
			layoutChangeCallback.run();
		}
	}

	public static String getCurrentLayout() {
		return currentLayout;
	}

	public static String getPreviousLayout() {
		return previousLayout;
	}

	/**
	 * A single slot: a later call replaces the earlier callback, and null turns it off.
	 */
	public static void setLayoutChangeCallback(Runnable callback) {
		layoutChangeCallback = callback;
	}

	protected static void setFreezeLayoutMenu(JCheckBoxMenuItem menuItem) {
		freezeMenu = menuItem;
	}

	public static JCheckBoxMenuItem getFreezeMenu() {
		return freezeMenu;
	}

	/**
	 * In docking mode, forces hidden title bars, a frozen layout and floating launch, calling each
	 * DockingLayout setter only when needed. The checkbox is ticked only if a docking view menu
	 * has already registered it.
	 */
	public static void applyStartupDockingDefaults() {
		if (ILFrame.isDefaultDocking()) {
			if (!DockingLayout.isTitleBarsHidden()) {
				DockingLayout.hideTitleBars(true);
			}
			if (!DockingLayout.isFrozen()) {
				DockingLayout.freezeLayout(true);
			}
			if (freezeMenu != null) {
				freezeMenu.setSelected(true);
			}
			ILFrame.setLaunchAsFloating(true);
		}
	}

	/**
	 * Static, so it reaches only static state. It turns a layout click into a SettingsEvent posted
	 * under "SettingsEvent" and does not set the current layout itself. A null action command
	 * posts nothing, but wasOpen is cleared either way.
	 */
	private static class LayoutActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// A JMenuItem returns its label as the action command when none was set, and
			// addLayouts sets none, so this is the layout name.
			final String layoutName = e.getActionCommand();
			if (layoutName != null) {
				StringOut.println("SETTINGS_DATA", "Loading layout from menu: " + layoutName);
				SettingsEvent event = new SettingsEvent(this, layoutName, 4, null);
				EventRegistry.postEvent("SettingsEvent", event);
			}
			setWasOpen(false);
		}
	}

	/**
	 * An inner class so it can reach mainView. It acts only for the view.setup command, opening
	 * LaunchBarPrefs in a SettingsDialog owned by mainView's frame.
	 */
	class LaunchToolViewSetupMenuListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand().equals(VIEW_SETUP)) {
				LaunchBarPrefs prefsPanel = new LaunchBarPrefs(mainView);
				SettingsDialog aDialog = new SettingsDialog(mainView.getJFrame(), mainView.getContentPane(), prefsPanel);
				aDialog.setVisible(true);
			}
		}
	}

	/**
	 * Only the hide callback does anything, clearing wasOpen; cancel and show are ignored.
	 */
	private static class MyPopupMenuListener implements PopupMenuListener {
		@Override
		public void popupMenuCanceled(PopupMenuEvent e) {
		}

		@Override
		public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			setWasOpen(false);
		}

		@Override
		public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		}
	}
}
