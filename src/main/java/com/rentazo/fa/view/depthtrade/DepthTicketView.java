/*
 * Builds a depth-trading window out of a depth table, a click-pad order-entry toolbar, an optional
 * quick quote grid, a time-and-quotes ticker, a plugin panel and a log area, all arranged by a
 * docking manager. Order requests raised in the depth table go through a DepthOrderHandler that
 * calls back into this view, and the view passes order data, validation and message building on to
 * the click pad. A DepthTradingPrefs object sets fonts, color schemes and where the action buttons
 * sit, and layouts are saved and loaded per subcomponent under keys built from a name prefix.
 * Listeners on the global event registry react to order-entry login messages, global default
 * changes and global recenter requests. The constructor needs a fixed order: handler, panels,
 * listeners, components, then preferences.
 */
package com.rentazo.fa.view.depthtrade;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.DepthTradeOverideHelper;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.mm.MMOrderCycledEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.plugin.targetManager.TargetDetailPanel;
import com.rentazo.fa.printing.NPrintable;
import com.rentazo.fa.printing.PDFPrint;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.TitleListener;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ActionButtonListPanel;
import com.rentazo.fa.view.depthtrade.mm.DepthTablePanel;
import com.rentazo.fa.view.depthtrade.prefs.DepthTicketPrefsAction;
import com.rentazo.fa.view.gridtable.NGridTableComponent;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.mm.MMParentView;
import com.rentazo.fa.view.mm.MMTicker;
import com.rentazo.fa.view.oe.OEMasterView;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OEViewBaseline;
import com.rentazo.fa.view.oe.OEViewContainer;
import com.rentazo.fa.view.oe.OEViewLogUtil;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;
import com.rentazo.fa.view.quickquote.QQContainer;
import com.rentazo.fa.view.quickquote.QQView;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.fa.view.util.ClickTradingData;
import com.rentazo.fa.view.util.ClickTradingLevelIUtil;
import com.rentazo.fa.view.util.ClickTradingUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.BadLocationException;

/**
 * The top-level container for one depth ticket frame. It implements the linked-component,
 * order-entry container, quick quote container and printable roles, and most calls in those roles
 * go straight to the click pad, the plugin manager or the actions manager.
 */
@SuppressWarnings("serial")
public class DepthTicketView extends View implements LinkedComponent,
		OEMessageReceivedHandler<OEMessageReceivedEvent>,
		OEViewContainer, QQContainer, NPrintable {
	protected static ResourceHandler resourceHandler = ResourceManager.getResourceHandler(
			"com.rentazo.fa.resources.DepthTicketBundle",
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	/**
	 * Bundle that supplies the localized menu labels below; they are read once, when the class
	 * loads.
	 */
	private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
			"com.rentazo.fa.resources.lang.IdeaLinkBundle",
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	// Popup Menu Item Strings
	private static final String OPTIONS_MENU_ITEM = theStringBundle.getString("Options_mi");
	private static final String PRINT_MENU_ITEM = theStringBundle.getString("Print_mi");
	private static final String HELP_MENU_ITEM = theStringBundle.getString("HelpMenu");
	/**
	 * Prefix of the print title; print() appends the subscribed symbol to it, or nothing when no
	 * symbol is set.
	 */
	private static final String MM_PRINT_TITLE = theStringBundle.getString("MMPV_Print_Title"); //$NON-NLS-1$

	/**
	 * MessageFormat pattern used by symbolDataChanged; a display symbol "XYZ" produces "Symbol set
	 * to XYZ".
	 */
	private static final String SETTING_SYMBOL_TO = "Symbol set to {0}";
	private static final String EMPTY_STRING = "";

	/**
	 * Applied to the popup menu and to each item in it, so every menu entry matches the
	 * look-and-feel menu font.
	 */
	private static final Font menuFont = LAFSettings.getMenuFont();

	private UIStyle uiStyle = UIStyle.STYLE_1;

	private DepthTicketFrame parentFrame;

	/**
	 * Non-null once login initialization has run, either in the constructor when already
	 * authenticated or in doInit; doInit reads it to send later login messages to doReInit instead
	 * of rebuilding.
	 */
	private DepthTicketView self = null;
	
	//-- GUI Components
	private DepthTablePanel depthTablePanel;
	/**
	 * A single handler, shared by the depth table panel and the click pad, so orders placed from
	 * either side go through the same path.
	 */
	private DepthOrderHandler orderEventHandler;
	private ClickPadView clickPad; // view with the toolbar for the order entry fields
	private QQView qqView = null;
	private JScrollPane qqScrollPane = null;
	private MMTicker ticker = null;
	private JPanel pluginContainerPanel = null;
	private JPanel actionsContentPanelMain = new JPanel(new BorderLayout());
	private JPanel actionsContentPanelDepth = new JPanel(new BorderLayout());
	private JPanel logMessagePanel = new JPanel(new BorderLayout());
	/**
	 * Created along with the view so messages can be logged before initComponents wraps it in a
	 * scroll pane.
	 */
	private LogMessageArea logMessageArea = new LogMessageArea();
	private PopupMenuListener menuListener;
	private NPopupMenu popupMenu;

	private String symbol;
	private SymbolData symbolData;
	/**
	 * Lock for doInit, so two login messages cannot both pass the self == null check; dispose sets
	 * it to null.
	 */
	private Object semaphore = new Object();

	private TitleListener titleListener;
	protected OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;
	private EREventListener centerDepthActionGlobalEventListener;

	/**
	 * Decides whether loadTheLayout restores each subcomponent's layout or falls back to the base
	 * View layout.
	 */
	private boolean loggedIn = false;
	private boolean notFirstTime = false;
	
	// targets panel
	private DepthTradePluginManager pluginManager = null;
	private DepthTradeActionsManager actionsManager = null;
	/**
	 * Current placement of the action button panels: 1 means around the depth table, 0 means
	 * around the whole docked content. initComponents sets -1 to force the first placement.
	 */
	private int actionPlacement = 0;

	private DepthTradingPrefs prefs = new DepthTradingPrefs();
	
	private DepthTradeDockingManager dockingManager = new DepthTradeDockingManager();

	/**
	 * Order matters here: the order handler must exist before the depth panel and click pad that
	 * receive it, and setPreferences comes last because preferencesChanged reaches into the
	 * docking manager, the depth panel, the click pad and the action panels that initComponents
	 * builds.
	 */
	public DepthTicketView(DepthTicketFrame parent) throws Exception {
		parentFrame = parent;
		setMainFrame(parentFrame);
		pluginManager = new DepthTradePluginManager(this);
		actionsManager = new DepthTradeActionsManager(parent);
		uiStyle = UIStyle.STYLE_1;
		// When the order-entry server is already authenticated, the view counts as logged in now,
		// so a later login message goes to doReInit and does not rebuild the components a second
		// time.
		if (OEServerConnection.isAuthenticated()) {
			self = this;
			loggedIn = true;
		}
		orderEventHandler = new DepthOrderHandler(this);
		depthTablePanel = new DepthTablePanel(this, orderEventHandler); // view with depth info on it
		clickPad = new ClickPadView(parentFrame, this, ClickPadView.DEFAULT_VIEW_STYLE, null, orderEventHandler); // toolbar and order entry fields

		addListeners();

		initComponents();

		clickPad.updateServiceNow(true);

		// Applies fonts, color schemes and action button placement to the freshly built
		// components.
		setPreferences(prefs);
	}

	public ClickPadView getClickPadView() {
		return clickPad;
	}

	/**
	 * Returns the same click pad instance as getClickPadView, typed as the order-entry view.
	 */
	public OEView getTicketOEView() {
		return clickPad;
	}

	/**
	 * Called from handleMessage for login messages. The first call marks the view logged in and
	 * rebuilds the components. Later calls, or calls after the constructor has already seen an
	 * authenticated session, only adjust loggedIn through doReInit.
	 */
	public void doInit(OEMessage loginMessage) {
		StringOut.println("doInit before synchronized (semaphore)");
		synchronized (semaphore) {
			if (self != null) { // second account login
				StringOut.println("doInit self != null");
				doReInit(loginMessage);
				return;
			}

			self = this;
			loggedIn = true;

			final Runnable reinit = new Runnable() {

				@Override
				public void run() {
					initComponents();
				}
			};

			// initComponents creates Swing components and replaces the quick quote view and
			// ticker, so it is queued on the Swing event thread instead of running on the caller's
			// thread.
			SwingUtilities.invokeLater(reinit);
		}
	}

	/**
	 * With globalCenter set, the depth panel runs its global recenter action. Otherwise it only
	 * recenters this table at the market.
	 */
	public void centerDepthViewAction(boolean globalCenter) {
		if (depthTablePanel != null) {
			if (globalCenter) {
				depthTablePanel.recenterGlobalAction();
			} else {
				depthTablePanel.recenterTableAtMkt();
			}
		}
	}

	/**
	 * The steps run in this order on purpose: the preference flag is stored first, then
	 * restoreView may create a new quick quote scroll pane or ticker, and only after that does the
	 * docking manager get the current component references. Calling it earlier would hand it the
	 * old or null instances.
	 */
	public void doToggleViewAction(boolean showView, DepthTradeDockingManager.RemovableView view) {
		updateViewPrefs(showView, view);
		restoreView(showView, view);
		dockingManager.viewSelectionChanged(showView, view, qqScrollPane, ticker, pluginContainerPanel);
	}

	/**
	 * Keeps the show flags in prefs in step with the docked views so saveLayout and loadTheLayout
	 * see the same visibility. An enum value not listed here leaves prefs unchanged.
	 */
	private void updateViewPrefs(boolean showView, DepthTradeDockingManager.RemovableView view) {
		switch (view) {
		case QUICK_QUOTE_VIEW:
			prefs.setShowQuickQuote(showView);
			break;
		case TIME_AND_QUOTES_VIEW:
			prefs.setShowTimeQuotes(showView);
			break;
		case PLUGIN_VIEW:
			prefs.setShowPlugins(showView);
			break;
		}
	}

	public OrderEntryDefaults getDefaults() {
		return clickPad.getDefaults();
	}

	//============================================================/
	//----------------- GUI initialization helpers ---------------/
	//============================================================/
	private void initComponents() {
		// prepare the log message area
		JScrollPane messageAreaScrollPane = new JScrollPane(logMessageArea);
		// Builds the whole visible tree. Under Nimbus the log scroll pane gets a line border in
		// the window border color; other look-and-feels keep their default border.
		if (LAFSettings.isNimbusLookAndFeel()) {
			messageAreaScrollPane.setBorder(BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));
		}
		logMessagePanel.add(messageAreaScrollPane);

		// initialize other depth trader view components:
		// 1. plugins for targets pane
		initPluginsManager();

		//2. quick quote view & ticker view
		initQQView();
		// The quick quote view and the ticker must be created before dockingManager.init, which
		// receives qqScrollPane and ticker as arguments.
		initTicker();

		//3. put the depth table where it belongs
		actionsContentPanelDepth.add(depthTablePanel, BorderLayout.CENTER);

		// initialize the docking panel
		dockingManager.init(qqScrollPane, actionsContentPanelDepth, clickPad, ticker, logMessagePanel, pluginContainerPanel);
		// The docking manager's root view fills the center of the main panel, and the action
		// button panels may later take its four edges.
		actionsContentPanelMain.add(dockingManager.getView(), BorderLayout.CENTER);

		// set action buttons location
		actionPlacement = -1;
		// actionPlacement was set to -1 just above, so this call sees a change and really adds the
		// button panels around the main content. If the field were still 0, the method would do
		// nothing and no buttons would show.
		updateActionPanelPlacement(0); // update

		// The click pad toolbar goes above everything and the docked content fills the rest.
		setLayout(new BorderLayout());
		add(clickPad.getToolBar(), BorderLayout.NORTH);
		add(actionsContentPanelMain, BorderLayout.CENTER);

		// set usual popup menu for QQ view
		setupPopupMenu();
	}

	/**
	 * Placement 1 puts the four button panels around the depth table and gives the table a border.
	 * Any other value is treated as 0 and puts them around the whole content. Map keys 1 to 4 go
	 * to north, west, south and east. Adding a panel to a new container takes it out of the old
	 * one, so going from 0 to 1 moves the same four panels. Nothing is done when the placement is
	 * unchanged.
	 */
	private void updateActionPanelPlacement(int placement) {
		if (actionPlacement != placement) {
			if (placement == 1) {
				actionPlacement = 1;
				depthTablePanel.setBorder(BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));
				Map<Integer, ActionButtonListPanel> actionPanelMap = actionsManager.getActionButtonPanels();
				actionsContentPanelDepth.add(actionPanelMap.get(Integer.valueOf(1)), BorderLayout.NORTH);
				actionsContentPanelDepth.add(actionPanelMap.get(Integer.valueOf(3)), BorderLayout.SOUTH);
				actionsContentPanelDepth.add(actionPanelMap.get(Integer.valueOf(2)), BorderLayout.WEST);
				actionsContentPanelDepth.add(actionPanelMap.get(Integer.valueOf(4)), BorderLayout.EAST);
			} else {
				actionPlacement = 0;
				depthTablePanel.setBorder(BorderFactory.createEmptyBorder());
				Map<Integer, ActionButtonListPanel> actionPanelMap = actionsManager.getActionButtonPanels();
				actionsContentPanelMain.add(actionPanelMap.get(Integer.valueOf(1)), BorderLayout.NORTH);
				actionsContentPanelMain.add(actionPanelMap.get(Integer.valueOf(3)), BorderLayout.SOUTH);
				actionsContentPanelMain.add(actionPanelMap.get(Integer.valueOf(2)), BorderLayout.WEST);
				actionsContentPanelMain.add(actionPanelMap.get(Integer.valueOf(4)), BorderLayout.EAST);
			}
		}
	}

	/**
	 * The plugin panel has to be built before pluginContainerPanel is read, since the docking
	 * manager and toggles use that reference.
	 */
	private void initPluginsManager() {
		pluginManager.initPluginPanel();
		pluginContainerPanel = pluginManager.getPluginContainerPanel();
	}

	/**
	 * Throws away any existing quick quote view and builds a new one with the default fields. It
	 * shares the click pad's symbol field and subscribes to the current symbol if there is one.
	 * Each call also makes a new scroll pane, so whoever holds the old qqScrollPane has to be
	 * given the new one, as doToggleViewAction does.
	 */
	private void initQQView() {
		if (qqView != null) {
			qqView.cleanup(true);
		}
		qqView = new QQView(this, false, false, MMParentView.getDefaultQQFields());
		if (clickPad.getSymbolTextField() != null) {
			qqView.setSymbolTextField(clickPad.getSymbolTextField());
		}
		if (symbolData != null) {
			qqView.setSymbol(symbolData.getSubscribedSymbolString());
		}
		qqScrollPane = new JScrollPane(qqView, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		if (prefs != null) {
			changeFontStatic(qqView, prefs.getViewFontQQ());
		}
	}

	/**
	 * Replaces the ticker with a new one for the parent frame. The symbol is set later on the
	 * event thread, and the ticker font from prefs is applied right away.
	 */
	private void initTicker() {
		if (ticker != null) {
			ticker.cleanup();
		}
		ticker = new MMTicker(parentFrame);
		if (symbolData != null) {
			SwingUtilities.invokeLater(() -> ticker.setSymbol(symbolData.getSubscribedSymbolString()));
		}
		if (prefs != null) {
			changeFontStatic(ticker, prefs.getViewFontTicker());
		}
	}

	/**
	 * Builds the right-click menu for the quick quote grid: options, field selection, print and,
	 * when user feature 58 is enabled, help after a separator. The mouse listener is attached to
	 * the quick quote view only, so nothing happens here when that view is absent.
	 */
	private void setupPopupMenu() {
		popupMenu = new NPopupMenu();
		popupMenu.setFont(menuFont);

		// set up the preferences menu
		JMenuItem optionsMI = new JMenuItem(OPTIONS_MENU_ITEM);
		popupMenu.add(optionsMI);
		optionsMI.setFont(menuFont);
		optionsMI.setActionCommand("preferences");
		DepthTicketPrefsAction optionAction = new DepthTicketPrefsAction(this);
		optionsMI.addActionListener(optionAction);

		// set up the quick quote fields selection dialog
		JMenuItem selectFieldsMI = new JMenuItem("Select Fields...");
		popupMenu.add(selectFieldsMI);
		selectFieldsMI.addActionListener(qqView.getSelectFieldsListener());
		selectFieldsMI.setFont(menuFont);

		// set up the printing menu
		JMenuItem printMI = new JMenuItem(PRINT_MENU_ITEM);
		printMI.setFont(menuFont);
		// The print action calls back into this view's print(boolean), which prints the depth
		// table and not the quick quote grid.
		PrintAction printAction = new PrintAction(this, "Print...");
		printAction.setPrintable(this);
		printMI.addActionListener(printAction);
		popupMenu.add(printMI);

		if (UserData.getMasterUser().isFeatureEnabled(58)) {
			popupMenu.add(new JSeparator());
			JMenuItem helpMI = new JMenuItem(HELP_MENU_ITEM);
			helpMI.setFont(menuFont);
			HelpAction helpAction = new HelpAction();
			helpAction.setSource(this);
			helpMI.addActionListener(helpAction);
			popupMenu.add(helpMI);
		}

		menuListener = new PopupMenuListener();
		addPopupMenuListener(menuListener);
	}

	//============================================================/
	//---------------------- Event Handling ----------------------/
	//============================================================/
	public void addListeners() {
		// The generic listener passes each order-entry message event to handleMessage, where only
		// login messages are acted on.
		messageListener = OEMessageReceivedListener.newListener(this, this);
		EventRegistry.addListener("OEMessageReceivedEvent", messageListener);
		// reacts to global defaults changes
		EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, new GlobalPrefsChangedListener(this));
		// register the depth table center action handler
		centerDepthActionGlobalEventListener = new EREventListener(this) {
			@Override
			public void doEvent(EventObject event) {
				// Handles global recenter requests sent by other depth views. Other event types
				// and events whose source is this view are ignored. The table recenters at the
				// market only when the current order-entry defaults enable the cycle center
				// action, and the recenter runs on the Swing event thread.
				if (!(event instanceof CenterDepthActionGlobalEvent)) {
					return;
				}
				Object src = event.getSource();
				if (src == DepthTicketView.this) {
					return;
				}
				OrderEntryDefaults defaults = OESettingsData.getDefaults();
				if (DepthTradingPrefs.isEnableCycleCenterAction(defaults)) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							depthTablePanel.recenterTableAtMkt();
						}
					});
				}
			} // end doEvent(event)

		};
		EventRegistry.addListener("CENTER_DEPTH_ACTION_GLOBAL_EVENT", centerDepthActionGlobalEventListener);
	}

	/**
	 * Unregisters this view from the three event names it subscribed to in addListeners and drops
	 * the message listener reference.
	 */
	public void removeListeners() {
		EventRegistry.removeListener("OEMessageReceivedEvent", this);
		EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
		EventRegistry.removeListener("CENTER_DEPTH_ACTION_GLOBAL_EVENT", this);
		messageListener = null;
	}

	/*-------------------------------------------------*/
	/*--- methods for interacting with ClickPadView ---*/
	/*-------------------------------------------------*/
	// get the new order request we validate and add missings fields
	public boolean getOrderDataAndValidate(DepthOrderData orderData, List<String> errorMessages) {
		// Order data, validation and message building all live in the click pad's entry fields;
		// this view only passes the depth order data and the error list through.
		return clickPad.getOrderDataAndValidate(orderData, errorMessages);
	}

	public void showInfoMessage(String info) {
		logMessageArea.logInfoMessage(info);
	}

	public void showErrorMessage(String error) {
		logMessageArea.logErrorMessage(error);
	}

	/**
	 * Each message is logged on its own line, and the log then flashes in the error color.
	 */
	public void showErrorMessages(List<String> errorMessages) {
		logMessageArea.logErrorMessages(errorMessages);
	}

	// this assures that all check box values are in the order message
	public void checkTargetInformation(OEMessage message, DepthOrderData orderData, List<String> errorMessages) {
		clickPad.checkTargetInformation(message, orderData, errorMessages);
	}

	// fill new order message with info from the OE fields
	public OEMessage getNewOrderMessage(DepthOrderData orderData, List<String> errorMessages) {
		return clickPad.getNewOrderMessage(orderData, errorMessages);
	}

	// sync the order message with values from OE fields
	public void updateReplaceOrderMessage(OEMessage changeOrderMessage) {
		clickPad.updateReplaceOrderMessage(changeOrderMessage);
	}

	// order was sent, so we update the OE - decrement order size and update targets
	public void orderSent(DepthOrderData orderData) {
		// Only the order side reaches the click pad, which decrements the size and updates targets
		// for that side.
		clickPad.orderSent(orderData.getOrderSide());
	}

	public DepthOrderData getDepthOrderData(DepthOrderData orderData) {
		// Same as the two-argument version with isForPreview set to false.
		return clickPad.getDepthOrderData(orderData, false);
	}

	public DepthOrderData getDepthOrderData(DepthOrderData orderData, boolean isForPreview) {
		return clickPad.getDepthOrderData(orderData, isForPreview);
	}

	// update the market value on the OE with row value from the depth
	public void updateMarketValue(double price, int size) {
		clickPad.updateMarketValue(price, size);
	}

	// get trade type (long, sell short, etc.)
	public int getBuySideTradeType() {
		return clickPad.getBuySideTradeType();
	}
	
	public int getSellSideTradeType() {
		return clickPad.getSellSideTradeType();
	}

	// for the order entry logic
	@Override
	public void viewChanged(OEViewBaseline newView) {
		// depth ticket is not interested in this event
	}

	// for the order entry logic
	public OEViewBaseline getOEView() {
		return clickPad;
	}

	// for the order entry logic
	public OEMasterView getOeMaster() {
		// A depth ticket has no order-entry master view, so callers get null.
		return null;
	}

	/**
	 * Tear-down order: listeners are removed first so no event reaches a half-disposed view. Then
	 * the docking manager, order handler, panels, subviews, plugins and log are released, the base
	 * View is disposed, and every reference is cleared. Any method that dereferences these fields
	 * must not be called after this.
	 */
	@Override
	public void dispose() {
		// remove this class from the message listeners before anything else
		EventRegistry.removeListener("AddLockedWindow", this);
		EventRegistry.removeListener("RemoveLockedWindow", this);
		removeListeners();

		// remove popup menu listener
		removePopupMenuListener(menuListener);

		// dispose docking
		if (dockingManager != null) {
			dockingManager.dispose();
			dockingManager = null;
		}
		
		orderEventHandler.dispose();
		depthTablePanel.dispose(); // view with the depth contents
		clickPad.dispose(); // view with the toolbar for the order entry fields
		if (qqView != null) {
			qqView.cleanup(true);
		}
		if (ticker != null) {
			ticker.cleanup();
		}
		if (pluginManager != null) {
			pluginManager.dispose();
			pluginManager = null;
		}
		if (logMessagePanel != null) {
			logMessagePanel.removeAll();
			logMessagePanel = null;
		}
		if (logMessageArea != null) {
			logMessageArea.dispose();
			logMessageArea = null;
		}
		
		super.dispose();
		removeAll();

		parentFrame = null;
		mainFrame = null;
		self = null;
		depthTablePanel = null;
		orderEventHandler = null;
		clickPad = null;
		qqView = null;
		qqScrollPane = null;
		ticker = null;
		menuListener = null;
		popupMenu = null;
		symbol = null;
		symbolData = null;
		semaphore = null;
		titleListener = null;
		messageListener = null;
		centerDepthActionGlobalEventListener = null;
		prefs = null;
	}

	/**
	 * Cycled orders cause no visual change in this view.
	 */
	public void orderCycledEvent(MMOrderCycledEvent event) {
		// might want to do a blink here

	}

	//============================================================/
	//----------------- Window title handling --------------------/
	//============================================================/
	// there might not be any title to show
	public String computeTitle() {
		return clickPad.computeTitle();
	}

	public void setTitleListener(TitleListener titleListener) {
		this.titleListener = titleListener;
	}

	@Override
	public void updateTitle() {
		// getTitle may start a background wait for the company name, and that wait will update the
		// title again if the name arrives later.
		parentFrame.setTitle(getTitle());
		if (titleListener != null) {
			titleListener.newTitle();
		}
	}

	/**
	 * Used by the company-name wait thread, which has already computed the title, so getTitle is
	 * not called again and cannot start another wait.
	 */
	private void updateTitleDelayed(String title) {
		parentFrame.setTitle(title);
		if (titleListener != null) {
			titleListener.newTitle();
		}
	}

	/**
	 * Returns the click pad title at once. If the symbol lacks attribute 3852, a background wait
	 * is started that updates the frame title once the attribute shows up.
	 */
	public String getTitle() {
		SymbolData sd = getSymbolData();
		if (sd != null) {
			SymbolAttributeData companyNameAD = sd.getAttribute(3852);
			if (companyNameAD == null) {
				waitForCompany(sd); // we want the company and if company gets there, we will update
			}
		}
		return computeTitle();
	}

	// keeps more than one company name wait thread from running at a time
	private volatile boolean alreadyWaiting = false;
	private DepthTradingPrefs oldPrefs;

	/**
	 * Polls the symbol every 250 ms for at most 10 seconds, which is about 40 checks. When the
	 * attribute appears, the title is recomputed and pushed to the frame. On timeout the thread
	 * ends without updating. Either way the flag is cleared so a later getTitle can wait again.
	 * Interrupts are swallowed and polling continues.
	 */
	private void waitForCompany(final SymbolData symbolData) {
		if (!alreadyWaiting) {
			alreadyWaiting = true;
			Thread companyThread = new Thread() {
				@Override
				public void run() {
					long currentTime = System.currentTimeMillis();
					while (System.currentTimeMillis() - currentTime < 10000L) {
						SymbolAttributeData companyNameAD = symbolData.getAttribute(3852);
						if (companyNameAD == null) {
							try {
								Thread.sleep(250L);
							} catch (InterruptedException e) {
							}
							continue;
						}
						updateTitleDelayed(computeTitle());
						break;
					}
					alreadyWaiting = false;
				}
			};

			// The poll loop is low priority so it does not compete with UI and market data
			// threads.
			companyThread.setPriority(Thread.MIN_PRIORITY);
			companyThread.start();
		}

	}

	//============================================================/
	//--------------------- LinkedComponent ----------------------/
	//============================================================/
	public String getSymbol() {
		return symbol;
	}

	@Override
	public void setLinked(int linked) {
		// The link group belongs to the click pad, so setting and reading it both go through the
		// click pad.
		clickPad.setLinked(linked);
	}

	@Override
	public int getLinked() {
		return clickPad.getLinked();
	}

	@Override
	public void changeSymbol(String symbol, CycleEventManager.CycleWindowEvent event) {
	}

	@Override
	public SymbolData getSymbolData() {
		return symbolData;
	}

	//============================================================/
	//-------------------- Layout management ---------------------/
	//============================================================/
	@Override
	public void loadLayout(String name, SettingsData layout) {
		// Only loads while notFirstTime is false.
		if (!notFirstTime) {
			loadTheLayout(name, layout);
		}
	}

	/**
	 * Preferences are loaded before the subcomponents because the show flags decide which subviews
	 * are restored. A quick quote view or ticker that prefs mark as hidden is cleaned up and set
	 * to null. preferencesChanged runs at the end either way, so fonts, colors and button
	 * placement match what was loaded.
	 */
	public void loadTheLayout(String name, SettingsData layout) {
		prefs.loadFrom(name + ".prefs", layout);
		if (loggedIn) {
				// If the docking keys were saved under "<name>.docking" (for name "dt1", the key
				// "dt1.dockingDTabSelectedTabs" exists), docking is read from that prefix.
				// Otherwise it is read from the bare name.
				if (layout.containsKey(name + ".docking" + "DTabSelectedTabs")) {
					dockingManager.loadLayout(name + ".docking", layout);
				} else {
					dockingManager.loadLayout(name, layout);
				}
				actionsManager.loadLayout(name + ".actions", layout);
				if (qqView != null && prefs.isShowQuickQuote()) {
					qqView.loadLayout(name + ".quickquote", layout);
				} else if (qqView != null) {
					qqView.cleanup(true);
					qqView = null;
				}
				if (ticker != null && prefs.isShowTimeQuotes()) {
					ticker.loadLayout(name + ".ticker", layout);
				} else if (ticker != null) {
					ticker.cleanup();
					ticker = null;
				}
				depthTablePanel.loadLayout(name + ".depth", layout);
				clickPad.loadLayout(name + ".clickpad", layout);
				// Plugin layouts are restored only when plugins are shown, which matches
				// saveLayout, where they are saved only in that case.
				if (prefs.isShowPlugins()) {
					pluginManager.loadLayout(name + ".plugins", layout);
				}
		} else {
			super.loadLayout(name, layout);
		}
		preferencesChanged();
	}

	@Override
	public void saveLayout(String name, SettingsData layout) {
		// Every part writes under "<name>.<part>" keys. Docking always goes under ".docking", so
		// the next loadTheLayout finds the DTabSelectedTabs key and uses that prefix. Subviews
		// that are absent, and plugins while hidden, save nothing.
		dockingManager.saveLayout(name + ".docking", layout);
		actionsManager.saveLayout(name + ".actions", layout);
		if (qqView != null) {
			qqView.saveLayout(name + ".quickquote", layout);
		}
		if (ticker != null) {
			ticker.saveLayout(name + ".ticker", layout);
		}
		clickPad.saveLayout(name + ".clickpad", layout);
		depthTablePanel.saveLayout(name + ".depth", layout);
		if (prefs.isShowPlugins()) {
			pluginManager.saveLayout(name + ".plugins", layout);
		}
		// Prefs are written last, under "<name>.prefs", which is where loadTheLayout reads them
		// first.
		prefs.saveTo(name + ".prefs", layout);
	}

	public void saveDefaultLayout() {
	}

	public void removeDefaultLayout() {

	}

	/**
	 * Used for logins after the first. Only the logged-in flag changes: message IDs 7 and 61701
	 * clear it, 65 sets it, and any other ID leaves it as it is. Nothing is rebuilt.
	 */
	public void doReInit(OEMessage loginMessage) {
		if (self != null) {
			switch (loginMessage.getID()) {
			case 7:
			case 61701:
				loggedIn = false;
				break;
			case 65:
				loggedIn = true;
				break;
			}
		}
	}

	//============================================================/
	//-------------------------- Misc ----------------------------/
	//============================================================/
	// return the clickpad OE toolbar
	public OEToolBar getOEToolBar() {
		return clickPad.getToolBar();
	}
	
	@Override
	public void toggleToolBar(Object source) {
		clickPad.toggleToolBar(source);
	}

	@Override
	public void toggleToolBar() {
		clickPad.toggleToolBar();
	}

	@Override
	public QQView getQqView() {
		return this.qqView;
	}

	/**
	 * Each symbol change starts a fresh log, which also clears any error coloring. A null symbol
	 * just leaves the log empty.
	 */
	public void symbolDataChanged(SymbolData sd) {
		logMessageArea.clearLog();
		if (sd != null) {
			logMessageArea.logInfoMessage(MessageFormat.format(SETTING_SYMBOL_TO, sd.getDisplaySymbolString(false)));
		}
	}

	@Override
	public SymbolTextField getSymbolTextField() {
		return clickPad.getSymbolTextField();
	}

	/**
	 * The popup listener is only ever attached to the quick quote view, so with no view there is
	 * nothing to remove.
	 */
	public void removePopupMenuListener(MouseListener ml) {
		if (qqView != null) {
			qqView.removeMouseListener(ml);
		}
	}

	public void addPopupMenuListener(MouseListener ml) {
		if (qqView != null) {
			qqView.setMouseListener(ml);
		}
	}

	//============================================================/
	//------------------------ Printing --------------------------/
	//============================================================/
	@Override
	public void print(boolean showPreview) {
		// Prints the depth table in landscape through the shared PDF printer. The title is the
		// print prefix plus the symbol, or the prefix alone when no symbol is set. The showPreview
		// argument is not passed on.
		JTable table = depthTablePanel.getTable();

		// print the table on the view
		String symbolString = EMPTY_STRING;
		if (symbolData != null) {
			symbolString = symbolData.getRentazoSymbol();
		}
		PDFPrint.instance().printTable(table, MM_PRINT_TITLE + symbolString, PDFPrint.ORIENTATION.LANDSCAPE, true);
	}

	//============================================================/
	//------------------- OEViewBaseline methods -----------------/
	//============================================================/
	public void setToolBarVisible(boolean visible) {
		// Shows or hides the whole click pad view, not only its toolbar; isToolBarVisible asks the
		// click pad about the toolbar itself.
		clickPad.setVisible(visible);
	}

	/**
	 * Guarded because it can be called after dispose has cleared clickPad.
	 */
	public void requestSymbolFocus() {
		// symbol focus requests go to the clickPad
		if (clickPad != null) {
			clickPad.requestSymbolFocus();
		}
	}

	@Override
	public void commitSymbol() {
	}

	@Override
	public boolean isToolBarVisible() {
		return clickPad.isToolBarVisible();
	}

	@Override
	public void setBestFocus() {
		clickPad.setBestFocus();
	}

	/**
	 * Linked-window cycle events only change the click pad's linked fields.
	 */
	void handleCycleInEvent(CycleEventManager.CycleWindowEvent event) {
		clickPad.changeLinkedComponentFields(event);
	}

	//============================================================/
	//------------ OEMessageReceivedHandler methods --------------/
	//============================================================/
	@Override
	public void handleMessage(OEMessageReceivedEvent event) {
		// Messages are ignored while the frame is hidden. Only message ID 65 is acted on, and it
		// goes to doInit.
		if (parentFrame.isVisible()) {
			OEMessage message = event.getMessage();
			if (message != null) {
				int type = message.getID();

				if (type == 65) {
					doInit(message);
				}
			}
		}
	}

	public UIStyle getUIStyle() {
		return uiStyle;
	}
	
	//============================================================/
	//------------------- DepthTicketPrefs methods ---------------/
	//============================================================/
	public DepthTradingPrefs getPreferences() {
		return prefs;
	}

	/**
	 * Replaces the whole preferences object and reapplies it at once to every subcomponent.
	 */
	public void setPreferences(DepthTradingPrefs prefs) {
		this.prefs = prefs;
		preferencesChanged();
	}

	/**
	 * The general view font goes to the whole tree except the depth table, the quick quote view
	 * and the ticker, which each get their own font right after. The quick quote view or ticker
	 * may be null here, in which case they are skipped. Action prefs are set before the placement
	 * is applied, so the panels that get placed already reflect the new buttons. For example, a
	 * placement style of 1 moves the buttons around the depth table.
	 */
	private void preferencesChanged() {
		List<Component> excludes = new ArrayList<>();
		excludes.add(depthTablePanel);
		excludes.add(qqView);
		excludes.add(ticker);
		changeFontStatic(this, prefs.getViewFont(), excludes);
		changeFontStatic(depthTablePanel, prefs.getViewFontDepth());
		if (qqView != null) {
			changeFontStatic(qqView, prefs.getViewFontQQ());
		}
		if (ticker != null) {
			changeFontStatic(ticker, prefs.getViewFontTicker());
		}

		// update dockingManager color scheme
		dockingManager.depthTicketPrefsChanged(prefs);

		clickPad.depthTicketPrefsChanged(prefs); // update the clickPad color scheme and font

		depthTablePanel.depthTicketPrefsChanged(prefs);
		setCurrentColorSchemeQQ(prefs.getColorPrefs().getColorSchemeQQ());
		setCurrentColorSchemeTicker(prefs.getColorPrefs().getColorSchemeTicker());
		// update the action buttons and their placement
		actionsManager.setActionPrefs(prefs.getActionPrefs());
		updateActionPanelPlacement(prefs.getActionPrefs().getActionPlacementStyle());
	}

	/**
	 * Only creates things when showing. A missing quick quote view is rebuilt and gets the popup
	 * listener again, while a ticker is rebuilt every time it is shown. Hiding a view only hides
	 * the toolbar's fields item here; the docking manager takes care of removing the view.
	 */
	private void restoreView(boolean showView, DepthTradeDockingManager.RemovableView view) {
		switch (view) {
		case QUICK_QUOTE_VIEW:
			if (showView) {
				if (qqView == null) {
					initQQView();
					addPopupMenuListener(menuListener);
				}
				setFieldsMenuItemVisible(true);
			} else {
				setFieldsMenuItemVisible(false);
			}
			break;
		case TIME_AND_QUOTES_VIEW:
			if (showView) {
				initTicker();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Acts only when the toolbar's "fields" component is an NTBMenuItem. The item is hidden or
	 * shown, and it is also marked available or unavailable in the toolbar's hideable list.
	 */
	private void setFieldsMenuItemVisible(boolean shouldSetVisible) {
		// hide and show the "Fields..." button on the clickpad toolbar when quick
		// quote view is enabled or disabled
		OEToolBar clickpadToolbar = clickPad.getToolBar();
		Component toolButton = clickpadToolbar.getToolBarComponent("fields");
		if (toolButton instanceof NTBMenuItem) {
			((NTBMenuItem)toolButton).setVisible(shouldSetVisible);
			clickpadToolbar.findHideableComponent(toolButton).setAvailable(shouldSetVisible);
		}
	}

	/**
	 * Before forwarding, event types 6 and 2 update the action buttons. Type 6 sets the
	 * destination from an OEFieldDestination's display string or from a plain String. Type 2 sets
	 * the account from an OEMessageAccount's name or from a plain String. Any other object type
	 * passes null. Every non-null event then reaches the plugins.
	 */
	public void notifyPlugins(AutoPluginActionEvent event) {
		if (event == null) {
			return;
		}

		int eventType = event.getEventType();
		Object eventObject = event.getEventObject();
		if (eventType == 6) {
			String destDisName = null;
			if (eventObject instanceof OEFieldDestination) {
				OEFieldDestination destField = (OEFieldDestination) eventObject;
				destDisName = destField.getDisplayString();
			} else if (eventObject instanceof String) {
				destDisName = (String) eventObject;
			}
			setSwappableDestination(destDisName);
		} else if (eventType == 2) {
			String accountName = null;
			if (eventObject instanceof OEMessageAccount) {
				OEMessageAccount account = (OEMessageAccount) eventObject;
				// If the account name cannot be read, the stack trace is printed and a null name
				// is passed on.
				try {
					accountName = account.getAccountName();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (eventObject instanceof String) {
				accountName = (String) eventObject;
			}
			setSwappableAccount(accountName);
		}
		pluginManager.notifyPlugins(event);
	}

	public void performPluginConfirmAbilities(OEMessage message, SymbolData symbolData) {
		pluginManager.performPluginConfirmAbilities(message, symbolData);
	}

	public NeoPlugin[] getRegisteredPluginList() {
		return pluginManager.getRegisteredPluginList();
	}

	public boolean isPluginVisible(String pluginName) {
		return pluginManager.isPluginVisible(pluginName);
	}

	public void setPluginVisible(String pluginName, boolean visible, boolean loadingLayout) {
		// Passes false as the extra fourth flag of the plugin manager's call.
		pluginManager.setPluginVisible(pluginName, visible, loadingLayout, false);
	}

	public OrderAttributes getInitialOrderActionAttributes() {
		return pluginManager.getInitialOrderActionAttributes();
	}

	public void setIntitialOrderActionAttributes(OrderAttributes attributes) {
		pluginManager.setIntitialOrderActionAttributes(attributes);
	}

	public OrderAttributes getOrderActionAttributes() {
		return pluginManager.getOrderActionAttributes();
	}

	public void setOrderActionAttributes(OrderAttributes actionAttributes) {
		pluginManager.setOrderActionAttributes(actionAttributes);
	}

	public void setPluginPanelOrderAction(OrderAction orderAction) {
		pluginManager.setPluginPanelOrderAction(orderAction);
	}

	public NTarget getTargetPluginSelectedTarget() {
		return pluginManager.getTargetPluginSelectedTarget();
	}

	public TargetDetailPanel getTargetDetailPanel() {
		return pluginManager.getTargetDetailPanel();
	}

	public JComponent getOrderSizeComponent() {
		return clickPad.getOrderSizeComponent();
	}

	public AccountComboBox getAccountComboBox() {
		return clickPad.getAccountComboBox();
	}

	/**
	 * Mouse handling on the quick quote grid decides between a click trade and the context menu.
	 * With click trading enabled and Alt not held, the cell under the pointer is found, its column
	 * label is read, and the label and the current symbol decide whether that column trades.
	 * Holding Alt always bypasses trading.
	 */
	private class PopupMenuListener extends MouseAdapter {
		@Override
		public void mouseReleased(MouseEvent me) {
			boolean clickTradingEnabledForColumn = false;
			OrderEntryDefaults defaultsClone = OESettingsData.getClonedDefaults();

			if (ClickTradingUtil.isClickTradingEnabled(defaultsClone) && !me.isAltDown()) {
				Point point = me.getPoint();
				NGridTableComponent nGridTableComponent = qqView.getGridTableBody().findComponent(point);
				if (nGridTableComponent != null) {
					JComponent nameComp = nGridTableComponent.getNameComponent();
					if (nameComp instanceof JLabel) {
						String columnName = ((JLabel) nameComp).getText();
						clickTradingEnabledForColumn = ClickTradingLevelIUtil.isColumnEnabledForClickTrading(columnName, symbolData);
					}
				}
			}

			// On release the popup shows only over columns that do not trade, so a trade click
			// never also opens the menu.
			if (!clickTradingEnabledForColumn) {
				showPopup(me);
			}
		}

		@Override
		public void mousePressed(MouseEvent me) {
			boolean clickTradingEnabledForColumn = false;
			String columnName = null;
			OrderEntryDefaults defaultsClone = OESettingsData.getClonedDefaults();

			if (ClickTradingUtil.isClickTradingEnabled(defaultsClone) && !me.isAltDown()) {
				Point point = me.getPoint();
				NGridTableComponent nGridTableComponent = qqView.getGridTableBody().findComponent(point);
				if (nGridTableComponent != null) { 
					JComponent nameComp = nGridTableComponent.getNameComponent();
					if (nameComp instanceof JLabel) {
						columnName = ((JLabel) nameComp).getText();
						clickTradingEnabledForColumn = ClickTradingLevelIUtil.isColumnEnabledForClickTrading(columnName, symbolData);
					}
				}
			}

			// On a trading column a trade fires only when the click count matches an enabled mode.
			// For example, a double click with only single-click enabled trades on the first press
			// (count 1) and does nothing on the second (count 2), and shows no menu either.
			if (clickTradingEnabledForColumn && !me.isAltDown()) {
				int clickCount = me.getClickCount();
				if ((clickCount == 1 && ClickTradingUtil.isSingleClickEnabled(defaultsClone)) ||
					(clickCount == 2 && ClickTradingUtil.isDoubleClickEnabled(defaultsClone))) {
					ClickTradingUtil.performClickTrade(new ClickTradingData(getParentILFrame(), me, symbolData, defaultsClone, columnName));
				}
			} else {
				showPopup(me);
			}
		}

		/**
		 * Swing reports the popup trigger on press on some platforms and on release on others,
		 * which is why both handlers call this method.
		 */
		private void showPopup(MouseEvent me) {
			if (me.isPopupTrigger() && popupMenu != null) {
				popupMenu.show(me.getComponent(), me.getX(), me.getY());
			}
		}
	}
	/**
	 * Read-only log pane that keeps at most MAX_LINES timestamped lines. Errors turn the
	 * background dark red for three seconds through a Swing Timer whose action restores the normal
	 * colors. A right-click menu offers Clear Log.
	 */
	private static class LogMessageArea extends JTextArea implements ActionListener, MouseListener {
		private final static int MAX_LINES = 100;

		private JPopupMenu popup = new JPopupMenu();
		/**
		 * "hh" is a 12-hour clock and the pattern has no AM/PM marker, so 1 pm and 1 am both show
		 * as 01.
		 */
		private SimpleDateFormat timeFormatter = new SimpleDateFormat("hh:mm:ss");
		/**
		 * Each new error calls restart, so the three-second red period counts from the latest
		 * error. actionPerformed stops the timer, so it fires only once.
		 */
		private Timer errorTimer = new Timer(3000, this);
		private Color errorBg = new Color(180, 0, 0); // dark red
		/**
		 * Mirrors the document text line by line and in order, so removeOldMessages knows how many
		 * characters the oldest line takes.
		 */
		private ArrayList<String> lines = new ArrayList<>();

		public LogMessageArea() {
			super();
			setEditable(false);
			setColumns(20);

			JMenuItem clearLog = new JMenuItem("Clear Log");
			clearLog.addActionListener(l->clearLog());
			popup.add(clearLog);
			addMouseListener(this);
		}

		public void dispose() {
			errorTimer.stop();
			clearLog();
			removeMouseListener(this);
		}

		public void logInfoMessage(String info) {
			if (info != null) {
				logMessage(info);
			}
		}

		public void logErrorMessage(String error) {
			if (error != null) {
				logMessage(error);
				startErrorColor();
			}
		}

		/**
		 * The error color starts even when the list is empty.
		 */
		public void logErrorMessages(List<String> errorMessages) {
			for (String error : errorMessages) {
				logMessage(error);
			}
			startErrorColor();
		}

		// for messages with new lines
		private void logMessage(String message) {
			int newLineIndex = message.indexOf("\n");
			if (newLineIndex != -1) {
				String messageHead = message.substring(0, newLineIndex);
				String messageTail = message.substring(newLineIndex + 1);
				doLogMessageLine(messageHead);
				logMessage(messageTail);
			} else {
				doLogMessageLine(message);
			}
		}

		/**
		 * Each line is stored as "<time>\t <message>\n" in both the list and the document, and is
		 * also echoed to StringOut with a "DepthTrader: " prefix.
		 */
		private void doLogMessageLine(String message) {
			if (message != null) {
				long timestamp = System.currentTimeMillis();
				String timeStr = timeFormatter.format(new Date(timestamp));
				StringOut.println("DepthTrader: " + message);
				String line = timeStr + "\t " + message + "\n";
				lines.add(line);
				append(line);
				removeOldMessages();
			}
		}

		public void clearLog() {
			// Text, line list and error color are reset together so the list stays in step with
			// the document.
			setText(EMPTY_STRING);
			lines.clear();
			stopErrorColor();
		}

		/**
		 * Drops the oldest lines until at most 100 remain, deleting each one's exact length from
		 * the start of the document. With 101 lines, the first line's characters are cut from
		 * offset 0. This only works while the document begins with the oldest listed line.
		 */
		private void removeOldMessages() {
			if (lines.size() > MAX_LINES) {
				while (lines.size() > MAX_LINES) {
					String line = lines.remove(0);
					try {
						getDocument().remove(0, line.length());
					} catch (BadLocationException e) {
						e.printStackTrace();
					}
				}
			}
		}

		public void stopErrorColor() {
			errorTimer.stop();
			setBackground(LAFSettings.getTextBgColor());
			setForeground(LAFSettings.getTextFgColor());
		}

		public void startErrorColor() {
			setBackground(errorBg);
			setForeground(Color.WHITE);
			errorTimer.restart();
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			stopErrorColor();
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			checkPopupMenu(e);
		}

		@Override
		public void mousePressed(MouseEvent e) {
			checkPopupMenu(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			checkPopupMenu(e);
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			// no action
		}

		@Override
		public void mouseExited(MouseEvent e) {
			// no action
		}

		/**
		 * Called from clicked, pressed and released, since the platform may flag the popup trigger
		 * on any of them.
		 */
		private void checkPopupMenu(MouseEvent e) {
			if (e.isPopupTrigger()) {
				popup.show(this, e.getX(), e.getY());
			}
		}
	}

	/**
	 * Ignored when the quick quote view is absent; preferencesChanged applies the scheme again
	 * once the view exists.
	 */
	public void setCurrentColorSchemeQQ(ColorScheme scheme) {
		if (qqView != null) {
			qqView.setCurrentColorScheme(scheme);
		}
	}

	public void setCurrentColorSchemeTicker(ColorScheme scheme) {
		if (ticker != null) {
			ticker.setCurrentColorScheme(scheme);
		}
	}

	//============================================================/
	//------------------- Order Handling methods -----------------/
	//============================================================/
	public boolean cancelAllOrders() {
		// The "All" variants pass the depth table's order lists to cancelAll and the "My" variants
		// pass the same lists to cancelMy; each returns the handler's result.
		return orderEventHandler.cancelAll(depthTablePanel.getAllOrders());
	}

	public boolean cancelAllBuyOrders() {
		return orderEventHandler.cancelAll(depthTablePanel.getAllBuyOrders());
	}

	public boolean cancelAllSellOrders() {
		return orderEventHandler.cancelAll(depthTablePanel.getAllSellOrders());
	}

	public boolean cancelAllMyOrders() {
		return orderEventHandler.cancelMy(depthTablePanel.getAllOrders());
	}

	public boolean cancelMyBuyOrders() {
		return orderEventHandler.cancelMy(depthTablePanel.getAllBuyOrders());
	}

	public boolean cancelMySellOrders() {
		return orderEventHandler.cancelMy(depthTablePanel.getAllSellOrders());
	}

	/**
	 * Cancels one order, passing false as the handler's second argument.
	 */
	public boolean cancelOrder(OEMessage order) {
		return orderEventHandler.cancel(order, false);
	}

	public OEMessage getMostRecentOrder() {
		return depthTablePanel.getMostRecentOrder();
	}

	/**
	 * Two gates, both of which must pass. When the symbol's override settings require verification
	 * for check 4, the user confirms either the single order message or the given prompt text.
	 * When settings require a password, an owner check of -1 shows a not-authorized error and
	 * falls through to return false, 0 returns false quietly, and any other result lets the cancel
	 * go ahead.
	 */
	public boolean confirmCancel(String confirmCancelPrompt, OEMessage singleOrderCancelMessage) {
		if (DepthTradeOverideHelper.requireVerify(getSymbolData(), 4)) {
			if (singleOrderCancelMessage != null) {
				ArrayList<OEMessage> list = new ArrayList<>(1);
				list.add(singleOrderCancelMessage);
				if (!OEConfirmPane.confirmCancel(this, list)) {
					return false;
				}
			} else {
				if (!OEConfirmPane.confirmCancel(this, confirmCancelPrompt)) {
					return false;
				}
			}
		}

		// check config settings to see if we need a password
		if (OESettingsData.requirePass()) {
			switch (OEViewLogUtil.verifyOwner(getParentILFrame(this).getFrame(), "username.password.order.entry.dialog.title")) {
			case -1:
				OEViewLogUtil.showErrorMessage("message.error.not.authorized");
				//$FALL-THROUGH$
			case 0:
				return false;
			}
		}

		return true;
	}

	/**
	 * Starts from field 22 and takes field 37 instead when that field is a long. For example,
	 * 22=100 and 37=40 gives 40, while 22=100 with no 37 gives 100. If neither field is present,
	 * the result is -1.
	 */
	private static int getOrderLeaves(OEMessage oeMessage) {
		int shares = -1;
		int leaves = -1;
		OEField field = oeMessage.findField(22);
		if (field instanceof OEFieldLong) {
			shares = ((OEFieldLong)field).getInteger();
		}
		leaves = shares;

		field = oeMessage.findField(37);
		if (field instanceof OEFieldLong) {
			leaves = ((OEFieldLong)field).getInteger();
		}

		return leaves;
	}
	
	/**
	 * Reacts only to service-changed events whose service is the string "global.defaults.changed",
	 * and reapplies the current preferences on the Swing event thread.
	 */
	private class GlobalPrefsChangedListener extends EREventListener {
		public GlobalPrefsChangedListener(Object target) {
			super(target);
		}

		@Override
		public void doEvent(EventObject event) {
			if (event instanceof OEServiceChangedEvent) {
				OEServiceChangedEvent oeEvent = (OEServiceChangedEvent) event;
				Object service = oeEvent.getService();
				if (service instanceof String && ((String) service).equals("global.defaults.changed")) {
					SwingUtilities.invokeLater(() -> preferencesChanged());
				}
			}
		}
	}

	//============================================================/
	//--- methods for constructing display of actions buttons  ---/
	//============================================================/
	public SymbolData getActionButtonSymbolData() {
		// we use clickpad's symbolData here
		return clickPad.getActionButtonSymbolData();
	}

	/**
	 * Rebuilds the action buttons for the given symbol.
	 */
	public void updateActionsForSymbol(SymbolData symbolData) {
		actionsManager.updateActionsForSymbol(symbolData);
	}

	// we want to make the depth view blank
	public void clearSymbol() {
		// Blanks the depth table and asks the quick quote view and ticker to clean up while
		// keeping them in place (false). The symbolData field itself is left as it was.
		depthTablePanel.setSubscribedSymbolData(null);
		if (qqView != null) {
			qqView.cleanup(false);
		}
		if (ticker != null) {
			ticker.cleanup(false);
		}
		actionsManager.setSymbolData(null);
	}

	@Override
	public void setSwappableSymbol(SymbolData symbolData) {
		// Stores the symbol, then subscribes the depth table, quick quote view, ticker and click
		// pad to its subscribed symbol string, updates the action buttons, and finally sends the
		// plugins event type 11 carrying the new symbol.
		this.symbolData = symbolData;
		depthTablePanel.setSubscribedSymbolData(symbolData);
		if (qqView != null) {
			qqView.setSymbol(symbolData.getSubscribedSymbolString());
		}
		if (ticker != null) {
			ticker.setSymbol(symbolData.getSubscribedSymbolString());
		}
		clickPad.symbolChanged(symbolData.getSubscribedSymbolString());
		actionsManager.setSymbolData(symbolData);
		pluginManager.notifyPlugins(this, new AutoPluginActionEvent(this, 11, symbolData));
	}

	@Override
	public void setSwappableChangeMode(boolean changeMode) {
		// Do nothing
	}

	@Override
	public void setSwappableDestination(String destDisName) {
		// Destination and account changes only affect the action buttons, which receive the
		// display or account name as given.
		actionsManager.setSwappableDestination(destDisName);
	}

	@Override
	public void setSwappableAccount(String accountName) {
		actionsManager.setSwappableAccount(accountName);
	}

	/**
	 * Both overloads return false once dispose has cleared the click pad.
	 */
	public boolean isOptionsTradingEnabled(SymbolData sd) {
		if (clickPad != null) {
			return clickPad.isOptionsTradingEnabled(sd);
		}
		return false;
	}

	public boolean isOptionsTradingEnabled() {
		if (clickPad != null) {
			return clickPad.isOptionsTradingEnabled();
		}
		return false;
	}
}
