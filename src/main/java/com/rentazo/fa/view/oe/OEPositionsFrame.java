/*
 * A trading-positions window that shows the positions, history and summary of the accounts chosen
 * in an AccountModel, inside an InfoNode docking layout with an "Accounts" view and a "Positions"
 * view. The constructor only performs a synchronous login; the views, toolbar and docking windows
 * are built later by doInit, when handleMessage sees login message 65 and calls initComponents.
 * After login, server messages are copied and screened by allowMessage on the Swing thread.
 * Accepted messages are kept in oeServerMessagesStore and passed through the filter to the summary
 * header and history view. requestOrderData replays the store through a Processor, by default this
 * frame. saveLayout and loadTheLayout persist the frame's state as string keys built from the
 * layout name and FRAME_ID.
 */
package com.rentazo.fa.view.oe;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolStringList;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldSymbolPrice;
import com.rentazo.fa.data.oe.OEFilter;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEOvernightFilter;
import com.rentazo.fa.data.oe.OESearchCriteria;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerMessageStore;
import com.rentazo.fa.data.oe.OETargetMessage;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.OEUserCancelException;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.PosFilterData;
import com.rentazo.fa.data.oe.ToolBarFilterData;
import com.rentazo.fa.data.oe.account.AccountNode;
import com.rentazo.fa.data.oe.account.NeoAccountProvider;
import com.rentazo.fa.data.oe.account.filter.AccountAction;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.positions.PositionDataCollection;
import com.rentazo.fa.data.oe.positions.PositionDataListener;
import com.rentazo.fa.data.oe.positions.PositionQuery;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.oe.settings.ProfitAndLossSecurity;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.event.oe.PositionEvent;
import com.rentazo.fa.printing.PDFPrint;
import com.rentazo.fa.resources.oe.CurrencyBundle;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.FontDialog;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.NSplitPane;
import com.rentazo.fa.view.SymbolSettable;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.ActionButtonListPanel;
import com.rentazo.fa.view.action.defaultactions.account.OEAccountActionFrame;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.acct.AccountsLayerPinnable;
import com.rentazo.fa.view.oe.acct.AccountsLayerUI;
import com.rentazo.fa.view.oe.acct.data.AccountModel;
import com.rentazo.fa.view.oe.acct.data.AccountModelAdapter;
import com.rentazo.fa.view.oe.futures.FuturesChangeOrderDialog;
import com.rentazo.fa.view.oe.futures.FuturesChangeOrderTicket;
import com.rentazo.fa.view.oe.listeners.OEFrameKeyListener;
import com.rentazo.fa.view.oe.options.OptionChangeDialog;
import com.rentazo.fa.view.oe.preferences.OEAccountPrefs;
import com.rentazo.fa.view.pos.PosToolBar;
import com.rentazo.fa.view.position.properties.OEPositionsEditColumnsDialog;
import com.rentazo.fa.view.util.NeoPositionsWindowMenuUtil;
import com.rentazo.util.Processor;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.View;
import net.infonode.docking.properties.DockingWindowProperties;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.NShapedGradientDockingTheme;
import net.infonode.docking.util.DockingUtil;
import net.infonode.docking.util.PropertiesUtil;
import net.infonode.docking.util.StringViewMap;
import net.infonode.util.Direction;
import net.infonode.util.FilteredObjectInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements Processor so that requestOrderData can feed stored messages back through
 * processObject, and WindowListener so that windowClosing can announce the close before the
 * superclass handles it.
 */
@Deprecated
public class OEPositionsFrame extends OEAccountFrame
		implements LinkedComponent, SymbolSettable, Processor, WindowListener, OEAccountActionFrame, AccountsLayerPinnable, HasActiveSymbol {

	/**
	 * Receives summary messages through handleSummary and writeSummaryMessage, and is also the
	 * only entry of the grid table's savable vector. It is null until doInit runs and is reset to
	 * null by deInit.
	 */
	protected OEPositionHeaderView summaryHeader;
	/**
	 * Appended to a layout name to form this frame's key prefix; for example, name "L1" gives the
	 * prefix "L1.positions.frame".
	 */
	public static String FRAME_ID = ".positions.frame";
	/**
	 * Used both as the split pattern and as the join delimiter for column orders, column widths
	 * and the saved status ID list, so the same character must be used on both sides.
	 */
	protected static final String COMMA_STRING = ",";

	/**
	 * Initial size given to summaryHeader in doInit: 400 wide by 40 high.
	 */
	private static int frameWidth = 400;
	private static int summaryHeaderHeight = 40;

	/**
	 * The views that requestPositionData submits PositionQuery objects for; doInit registers only
	 * positionsView, and deInit removes every entry from the PositionDataCollection.
	 */
	private final List<PositionDataListener> positionDataListeners = new ArrayList<>();
	/**
	 * Vertical split with the summary grid above and the positions panel below; its divider
	 * position is saved under the SPLITPANE_ID key with suffix 1.
	 */
	private PosSplitPane horizSplitPane = null;
	private PosToolBar toolBar = null;
	private JPanel positionPanel = null;
	private JPanel contentPanel = null;
	/**
	 * Set to this frame on the first doInit call and used as a marker that the UI is already
	 * built, so later logins skip the rebuild.
	 */
	private OEPositionsFrame self = null;
	public static final String LAYOUT_ID = "OEPositionF";
	private static final String MINIMIZE_ACCOUNTS_LID = "MinimizeAccounts";
	public static final String DOCK_LID = "DockingWindows";
	private OEPositionsView positionsView = null;
	private OEHistoryView4DotOh historyView = null;
	private OESummaryNGridTable gridTable = null;
	private OEOrderTrackingFrame orderTrackingFrame = null;
	private OEExecutionTrackingFrame executionTrackingFrame = null;
	private JWindow statusPanel = null;
	@SuppressWarnings("unused")
	private final boolean userCanceled = false;
	/**
	 * Set to true by initComponents and back to false by disconnect messages; loadLayout applies a
	 * layout at once only while this is true and otherwise holds it in autoLoadLayout.
	 */
	private boolean loggedIn = false;
	/**
	 * Layout captured by loadLayout(String, SettingsData) while logged out; initComponents replays
	 * it through loadLayout() once the views exist.
	 */
	private AutoLoadLayoutData autoLoadLayout = null;
	/**
	 * This frame's own settings, taken from OESettingsData.getClonedDefaults in doInit, or a new
	 * OrderEntryDefaults if that throws. Layout loads and the preferences dialog change this
	 * object; the global defaults feed into it only through updateLocalDefaultsWithGlobalDefaults.
	 */
	private OrderEntryDefaults defaults = null;
	/**
	 * Set only by setLinkedSymbolName while linkSet is true; getRequestBySymbol uses it when the
	 * filter is in linked-symbol mode.
	 */
	private String linkedSymbolName = null;
	/**
	 * Time in milliseconds of the last accepted account request; doRefresh uses it to throttle
	 * repeated requests to one per second.
	 */
	private long lastRefreshSent = 0;
	/**
	 * Status IDs parsed from the "oe.key.order.entry.log" setting; saveLayoutGeneral writes them
	 * back as a comma-joined list.
	 */
	private List<Integer> statusIDs;
	/**
	 * Whether profit and loss colors cover the whole row; it defaults to true and is updated from
	 * settings and layouts.
	 */
	protected boolean colorWholeRow = true;
	protected Color rowFGColor;
	protected Color rowBGColor;
	protected Color positiveFGColor;
	protected Color negativeFGColor;
	protected Color positiveBGColor;
	protected Color negativeBGColor;
	protected OEAccountMenu accountMenu = null;
	protected ActionButtonListPanel leftActionPanel;
	protected ActionButtonListPanel rightActionPanel;
	protected ActionButtonListPanel topActionPanel;
	protected ActionButtonListPanel bottomActionPanel;
	private final JPanel mainPanel = new JPanel();
	/**
	 * The one filter object of this frame; getFilter returns it, and its search criteria are
	 * changed in place by history ranges, symbol lists and user lists.
	 */
	private final PosFilterData posFilterData = new PosFilterData();
	/**
	 * Outer tabbed view that holds the toolbar in NORTH and the accounts JLayer in CENTER; doInit
	 * installs it into the view container.
	 */
	private final OEAccountTabbedView mainView = new OEAccountTabbedView(this);
	/**
	 * Holds every message accepted by delegateToChildren; all reads and writes synchronize on the
	 * store itself. Message 55 clears it before storing itself, so after that message the store
	 * starts again with that message.
	 */
	private final OEServerMessageStore oeServerMessagesStore = new OEServerMessageStore();
	private final BuyPower buyPower = new BuyPower();
	private static Logger log = LoggerFactory.getLogger("oe.positions.frame.filter");
	private final AccountModel accountModel = new AccountModel();
	/**
	 * Registered with accountModel in doInit and removed in dispose; it refreshes all views
	 * whenever the queried account set changes.
	 */
	private final AccountModelHandler accountListener = new AccountModelHandler();
	private AccountsLayerUI accountsLayerUI;
	private RootWindow rootWindow;
	/**
	 * Keyed by the view titles "Positions" and "Accounts"; pinAccountsView, unPinAccountsView and
	 * the layout code look the accounts view up by that string.
	 */
	private StringViewMap viewMap;
	private SplitWindow acctsSplitWindow;
	/**
	 * Horizontal fraction used by pinAccountsView for the accounts split. It starts at 0.15 and is
	 * refreshed from the root's SplitWindow on every layout save and load; the first split that
	 * doInit builds uses 0.25 instead.
	 */
	private float acctsDividerLoc = 0.15f;
	/**
	 * Shown-filter-banner flag; it is updated from the preferences dialog and from the
	 * "oev.pref.views.show.banners.lid" layout key.
	 */
	private boolean showFilterBanner = true;
	/**
	 * Separates the sort column index from the ascending flag in the saved sort string, as in
	 * "3:true".
	 */
	private static final String SORT_DELIMITER = ":";

	/**
	 * Blocks on a synchronous login with a timeout argument of 15000 and builds no views. The UI
	 * is created only when the login message reaches handleMessage. If the user cancels, the
	 * window is disposed and the cancel exception is rethrown; if the login fails, it is disposed
	 * and a plain Exception("Not Connected") is thrown.
	 */
	public OEPositionsFrame() throws Exception {
		boolean connected = false;
		// show connection dialog
		try {
			connected = OEAuthenticator.synchronousLogin(AllApplet.getMainWindowContainer(), 15000);
		} catch (OEUserCancelException canceled) {
			// Calls the superclass dispose directly, so this class's override, which would also
			// detach and dispose accountModel, does not run here.
			super.dispose();
			throw canceled;
		}

		// If cannot connect to server, then exit
		if (!connected) {
			super.dispose();
			throw new Exception("Not Connected");
		}
	}

	/**
	 * Logs in as the no-argument constructor does, then selects the given account and pushes it to
	 * the views. handleAccountMessage dereferences summaryHeader, historyView, horizSplitPane,
	 * gridTable and positionsView, so doInit must already have created them when an account
	 * message comes back from getAccount.
	 */
	public OEPositionsFrame(OEMessage account) throws Exception {
		this();
		setAccount(account);
		handleAccountMessage(getAccount());
	}

	@Override
	public String getLayoutID() {
		return LAYOUT_ID;
	}

	/**
	 * Holds semaphore across the whole setup. loggedIn must become true before loadLayout(),
	 * because loadLayout(String, SettingsData) would otherwise store the deferred layout again
	 * instead of applying it. Any exception is printed and not rethrown, leaving the frame partly
	 * built.
	 */
	protected void initComponents(OEMessage p_message) {
		try {
			synchronized (semaphore) {
				doInit(p_message);
				initKeyListener();
				loggedIn = true;
				loadLayout();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void dispose() {
		if (toolBar != null) {
			toolBar.dispose();
		}
		if (accountModel != null) {
			accountModel.removeAccountModelListener(accountListener);
			accountModel.dispose();
		}
		if (accountsLayerUI != null) {
			accountsLayerUI.cleanup();
		}
		super.dispose();
	}

	@Override
	public void setInitialFocus() {
		if (toolBar != null) {
			toolBar.requestSymbolTextFocus();
		}
	}

	/**
	 * Prefers the message of the selected account group in the model and falls back to getAccount;
	 * updateTitle uses this value so that group names appear in the title.
	 */
	public OEMessageAccount getAccountForDisplay() {
		AccountNode grp = accountModel.getSelectedGroup();
		if (grp != null) {
			return grp.getMessage();
		}
		return getAccount();
	}

	@Override
	public OEMessageAccount getAccount() {
		int size = accountModel.getSubscribedAccountNames().size();
		if (size > 1) {
			return accountModel.getQueryAccountsAsMessage();
		} else if (size == 1) {
			Iterator iterator = accountModel.getQueryAccounts().iterator();
			if (iterator.hasNext()) {
				AccountNode node = (AccountNode) iterator.next();
				return node.getMessage();
			}
		}
		return null;
	}

	@Override
	public void setAccount(OEMessage message) {
		if (message instanceof OEMessageAccount) {
			accountModel.setQueryAccounts(this, (OEMessageAccount) message);
		}
	}

	/**
	 * Refreshes the positions view and then resubscribes the selected accounts; positionsView must
	 * exist, so this is valid only between doInit and deInit.
	 */
	public void refreshAccount() {
		positionsView.handleRefresh();
		accountModel.subscribeToSelectedAccounts(this, false);
	}

	/**
	 * Both views take their column setup from the same defaults; the grid uses the
	 * "position.view.summary.grid" prefix, which matches the ID that doInit sets on gridTable and
	 * the keys written by getCurrentColumnLayout.
	 */
	public void setCurrentColumnLayout(OrderEntryDefaults p_props) {
		positionsView.loadColumnDefaults(p_props);
		gridTable.loadColumnDefaults(p_props, "position.view.summary.grid");
	}

	/**
	 * Fills the given Properties with the current grid and positions column order and widths and
	 * returns the same object, so callers can pass in a new Properties and use the result
	 * directly.
	 */
	protected Properties getCurrentColumnLayout(Properties props) {
		// store the user preference for the column order
		props.setProperty("position.view.summary.grid.order", gridTable.getColumnOrderAsString());
		props.setProperty("position.view.summary.grid.widths", gridTable.getColumnWidthAsString());
		props.setProperty("position.view.order", getAccountWindowColumnOrder());
		props.setProperty("position.view.widths", getAccountWindowColumnLayout());

		return props;
	}

	/**
	 * Both views must exist; the positions view's edit menu and the grid's save-as and restore
	 * menus share one PosColMenuItemHandler, while the grid's edit menu gets a
	 * SummaryMenuItemHandler that preselects the grid.
	 */
	protected void initColumnMenuItemListener() {
		ActionListener listener = new PosColMenuItemHandler();
		positionsView.addEditMenuActionListener(listener);
		gridTable.addEditMenuActionListener(new SummaryMenuItemHandler());
		gridTable.addSaveAsMenuActionListener(listener);
		gridTable.addRestoreMenuActionListener(listener);
	}

	/**
	 * Routes a message to the history view by its ID. IDs 47, 55, 75 and 89 add a row. For ID 16,
	 * field 25 must be an OEFieldAction: values 99, 65315 and 65316 add a row, 13 and 15 cancel
	 * the matching row, and any other value does nothing. Other IDs are ignored.
	 */
	public void handleHistoryMessage(OEMessage p_message) {
		int id = p_message.getID();

		switch (id) {
		case 47: // add message to history
		case 55:
		case 75:
		case 89:
			historyView.writeMessage(new MessageTableRowAdaptor(p_message));
			break;

		case 16:
			OEField field = p_message.findField(25);

			if (field instanceof OEFieldAction) {
				switch (((OEFieldAction) field).getInteger()) {
				case 99:
				case 65315:
				case 65316:
					historyView.writeMessage(new MessageTableRowAdaptor(p_message));
					break;
				case 13:
				case 15:
					historyView.cancelMessage(p_message);
					break;

				default:
					break;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns an empty string when there are no defaults, or when "oe.currency.boolean.use" is
	 * anything other than "true" (a missing value counts as "true"). Otherwise it returns the
	 * currency name in angle brackets: the global currency key's name if a key exists, else the
	 * name for "usd_key".
	 */
	protected String getCurrencyClue() {
		StringBuffer p_viewClue = new StringBuffer();
		OrderEntryDefaults defaults = getDefaults();
		if (defaults != null) {
			boolean bAdjustCurrency = Boolean.valueOf(defaults.getProperty(null, "oe.currency.boolean.use", "true"));

			if (bAdjustCurrency) {
				String strCurrencyTo = CurrencyBundle.getCurrencyName("usd_key");
				String currencyKey = Currencies.getGlobalCurrencyKey(defaults);

				if (currencyKey != null) {
					strCurrencyTo = CurrencyBundle.getCurrencyName(currencyKey);
				}
				p_viewClue.append("<");
				p_viewClue.append(strCurrencyTo);
				p_viewClue.append(">");
			}
		}

		return p_viewClue.toString();
	}

	@Override
	public void updateTitle() {
		StringBuffer title = new StringBuffer();
		String formatString = OrderEntryStrings.resourceHandler.getString("label.positions.title");
		String accountName = OrderEntryStrings.EMPTY_STRING;
		OEMessageAccount account = getAccountForDisplay();
		String renamedFormatString = DockingLayout.getDockingWindowTitle(this, OrderEntryStrings.resourceHandler.getString("label.title.arguments"),
				2, true);

		if (account != null) {
			accountName = account.getDisplayName();
			// Multi-account selections display as "Group..."; the title shows them as
			// "Multi-Accounts" instead.
			if (accountName.equals("Group...")) {
				accountName = "Multi-Accounts";
			}
		}
		String currencyClue = getCurrencyClue();
		Object[] parameters = { accountName, currencyClue };
		title.append(MessageFormat.format(renamedFormatString != null ? renamedFormatString : formatString, parameters));

		ToolBarFilterData filterData = getFilter();
		if (filterData != null) {
			if (filterData.isFilterActive()) {
				title.append(OrderEntryStrings.resourceHandler.getString("account.view.label.filtering"));
			}
		}

		if (OEServerConnection.isConnected()) {
			formatString = OrderEntryStrings.resourceHandler.getString("label.status.connected");
		} else {
			formatString = OrderEntryStrings.resourceHandler.getString("label.status.not.connected");
		}

		String oeServer = OEServerConnection.getNServerConnectionName();
		Object[] connParameters = { oeServer, "" };

		// The simulated marker is set only when authenticated and the connected message allows
		// clearing the account; otherwise the second argument stays an empty string.
		if (OEServerConnection.isAuthenticated()) {
			if (OEServerConnection.getConnectedMessage().canClearAccount())
				connParameters[1] = "SIMULATED ";
		}

		title.append(MessageFormat.format(formatString, connParameters));
		this.setTitle(title.toString());
		if (positionsView != null) {
			positionsView.checkBanners();
		}
	}

	/**
	 * Non-account messages are ignored. The steps match AccountModelHandler.accountQueryChanged,
	 * except that this method also sets the account first and does not call
	 * positionsView.handleRefresh.
	 */
	public void handleAccountMessage(OEMessage p_message) {
		if (p_message instanceof OEMessageAccount) {
			setAccount(p_message);
			updateTitle();
			requestOrderData((OEMessageAccount) p_message);
			summaryHeader.updateAccountInfo(p_message);
			historyView.setAccountInfo(p_message);
			horizSplitPane.setVisible(true);
			gridTable.update();
			positionsView.adjustProfitMenu();
		}
	}

	@Override
	public void requestOrderData() {
		requestOrderData(false);
	}

	/**
	 * Goes through doRefresh, so a call within one second of the last request goes ahead only when
	 * the combined message's account number equals getAccount's.
	 */
	public void requestOrderDataCurrentAccount() {
		requestOrderData(accountModel.getQueryAccountsAsMessage());
	}

	public void requestOrderData(boolean doFilter) {
		requestOrderData(this, doFilter);
	}

	/**
	 * Iterates only the stored messages that match the symbol from getRequestBySymbol; null means
	 * no symbol restriction. The processor runs while the store lock is held, so
	 * delegateToChildren's clear and add wait until the replay ends. With doFilter, all history
	 * rows are marked dirty after the replay. Any exception is printed and ends the replay early.
	 */
	public void requestOrderData(Processor processor, boolean doFilter) {
		try {
			synchronized (oeServerMessagesStore) {
				Iterator<OEMessage> iterator = oeServerMessagesStore.iterator(getRequestBySymbol());
				while (iterator.hasNext()) {
					processor.processObject(iterator.next());
				}
				if (doFilter) {
					historyView.setAllRowsDirty();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the filter is disabled, the linked symbol in linked-symbol mode, and
	 * otherwise the filter's own symbol; getFilter returns posFilterData, which is never null.
	 */
	protected String getRequestBySymbol() {
		String symbol = null;
		ToolBarFilterData filter = getFilter();
		if (!filter.isFilterDisabled()) {
			if (filter.isLinkedSymbol()) {
				symbol = getLinkedSymbolName();
			} else {
				symbol = filter.getSymbol();
			}
		}
		return symbol;
	}

	public String getLinkedSymbolName() {
		return linkedSymbolName;
	}

	/**
	 * Prints every stored message that matches the current symbol; handleServiceMessage triggers
	 * it for the "DEBUG.show.message.store" service.
	 */
	public void dumpServerStore() {
		Processor stringOutProcessor = new Processor() {
			@Override
			public Object processObject(Object object) {
				StringOut.println(object);
				return object;
			}
		};
		requestOrderData(stringOutProcessor, false);
	}

	/**
	 * Clears the positions table when the account is null, when doRefresh refuses, or when the
	 * account carries no field 60 entries. Otherwise it builds an order message from the account's
	 * reference ID, the history start and end of the search criteria, the connection ID and each
	 * field 60 entry, then calls requestPositionData and records the time for doRefresh.
	 */
	protected void requestOrderData(OEMessageAccount p_accountInfo) {
		if (p_accountInfo != null && doRefresh(p_accountInfo)) {

			Collection<OEField> accountNumbers = p_accountInfo.findFieldsVector(60);
			if (accountNumbers.size() != 0) {
				OEFieldDateTime startTime = new OEFieldDateTime(posFilterData.getSearchCriteria().getHistoryStart());
				OEFieldDateTime endTime = new OEFieldDateTime(posFilterData.getSearchCriteria().getHistoryEnd());

				OEMessage orderMessage = OEMessageFactory.createOEMessage();
				// add message type field
				OEFieldLong typeRefID = new OEFieldLong(15, p_accountInfo.getRefID());
				orderMessage.setType(typeRefID);

				// add request id
				orderMessage.addField(OESettingsData.getIDNum());
				orderMessage.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
				// add start time
				orderMessage.addField(startTime);
				// add end time
				orderMessage.addField(endTime);
				// Field 248 holds the count of field 60 entries added right after it; for example,
				// two account numbers give 248 = 2 followed by both entries.
				orderMessage.addField(new OEFieldLong(248, accountNumbers.size()));
				for (OEField entry : accountNumbers) {
					orderMessage.addField(entry);
				}
				requestPositionData(p_accountInfo);
				lastRefreshSent = System.currentTimeMillis();
			} else {
				positionsView.getPositionsTableModel().clearTable();
			}
		} else {
			if (positionsView != null) {
				positionsView.getPositionsTableModel().clearTable();
			}
		}
	}

	/**
	 * Always false while disconnected. When connected, it is true once more than 1000 ms have
	 * passed since lastRefreshSent. For example, with the last request at 5000, a call at 5800
	 * fails the time test, since 6000 is not below 5800, and falls back to comparing account
	 * numbers; a call at 6001 passes. Any exception in that comparison, such as getAccount
	 * returning null, leaves the result false.
	 */
	protected boolean doRefresh(OEMessageAccount p_accountInfo) {
		boolean doRefresh = false;

		if (OEServerConnection.isConnected()) {
			if (lastRefreshSent + 1000 < System.currentTimeMillis()) {
				doRefresh = true;
			} else {
				try {
					if (p_accountInfo.getAccountNumber() == getAccount().getAccountNumber()) {
						doRefresh = true;
					}
				} catch (Exception e) {

				}
			}
		}

		return doRefresh;
	}

	public void handleSummary(OEMessage p_message) {
		summaryHeader.writeMessage(p_message);
	}

	/**
	 * Hides the positions table while a batch streams in; delegateToChildren calls this with false
	 * on message 55 and with true on message 47.
	 */
	protected void setRendered(boolean p_render) {
		positionsView.setRenderTable(p_render);
	}

	/**
	 * The two checks are separate: the summary header gets messages that match the filter as it
	 * stands, and the history view gets messages that match with the extra pending range from
	 * filteredPositionMessage.
	 */
	protected void delegateToViews(OEMessage p_message) {
		synchronized (semaphore) {

			boolean isAllowed = filteredMessage(p_message);
			if (isAllowed) {
				handleSummary(p_message);
			}
			isAllowed = filteredPositionMessage(p_message);
			if (isAllowed) {
				handleHistoryMessage(p_message);
			}
		}
	}

	/**
	 * The temporary range runs from 0 to the latest date of the search criteria, so every message
	 * dated up to that date passes the date test. Because the criteria object is shared by all
	 * filtering, the range is removed again right after the match. findLatestDate must not return
	 * null here.
	 */
	protected boolean filteredPositionMessage(OEMessage p_message) {
		boolean filtered = false;
		ToolBarFilterData filterData = getFilter();
		// Save all pending orders regardless of the history range of the filter.
		OESearchCriteria search = filterData.getSearchCriteria();
		Date historyEndDate = search.findLatestDate();
		search.addHistoryRange("pending.history.range.key", 0, historyEndDate.getTime());
		filtered = filterData.isMatch(new MessageTableRowAdaptor(p_message));
		search.removeHistoryRange("pending.history.range.key");
		return filtered;
	}

	@Override
	public void init() {
	}

	/**
	 * Installs a key listener on the views: Ctrl+F opens the account search and Ctrl+R
	 * resubscribes the selected accounts. Handled keys are consumed before super.keyPressed runs,
	 * and events that are already consumed are skipped.
	 */
	public void initKeyListener() {
		OEFrameKeyListener mmfkl = new OEFrameKeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {
				checkKeyEvent(e);
				super.keyPressed(e);
			}

			public void checkKeyEvent(KeyEvent e) {
				// Check to make sure that processing hasn't been consumed yet
				boolean consumed = e.isConsumed();
				if (!consumed) {
					switch (e.getKeyCode()) {
					case KeyEvent.VK_F:
						if ((e.getModifiers() & KeyEvent.CTRL_MASK) != 0) {
							e.consume();
							findAccountMenuActionPerformed();
						}
						break;
					case KeyEvent.VK_R:
						if ((e.getModifiers() & KeyEvent.CTRL_MASK) != 0) {
							e.consume();
							// Inside the anonymous listener, this refers to the listener object,
							// so the listener, not the frame, is passed as the source of the
							// subscription.
							accountModel.subscribeToSelectedAccounts(this, false);
						}
						break;
					}
				}
			}
		};

		addViewKeyListener(mmfkl);
	}

	/**
	 * The search dialog is owned by this frame; cameFromSearch relies on that owner so that
	 * handleUpdate accepts account selections from it even when the frame is not account-linked.
	 * Bringing it to the front is queued with invokeLater so it runs after the current event.
	 */
	public void findAccountMenuActionPerformed() {
		final OEAccountSearch searchAccounts = new OEAccountSearch(this);

		try {
			searchAccounts.initComponents();
			searchAccounts.setParentAccountLinked(accountsLayerUI.isLinked());
			ViewUtil.centerFrameOnParent(searchAccounts, this);
			searchAccounts.setVisible(true);

			javax.swing.SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					searchAccounts.toFront();
				}
			});
		} catch (Exception ex) {
			StringOut.printException(ex);
		}
	}

	/**
	 * Dispatches account menu commands by their command string. The font dialog's callback
	 * disposes the dialog and applies its font, and changeFont ignores a null font. Select All
	 * queries every account and Select None clears the query set; both pass this frame as the
	 * source. Dialog errors in the add-entry and done-away branches are caught so a failed dialog
	 * does not end the menu action.
	 */
	public void actionPerformed(ActionEvent p_e) {
		String cmd = p_e.getActionCommand();

		if (cmd.equals(OEAccountMenu.MENU_ITEM_FONT)) {
			new FontDialog(getFrame(), accountFont, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					FontDialog dialog = (FontDialog) e.getSource();
					dialog.dispose();
					changeFont(dialog.getNewFont());
				}
			});
		} else if (cmd.equals(OEAccountMenu.MENU_ITEM_REFRESH)) {
			accountModel.subscribeToSelectedAccounts(this, false);
		} else if (cmd.equals(OEAccountMenu.MENU_ITEM_SELECTALL)) {
			accountModel.setQueryAccounts(this, accountModel.getAllAccounts());
		} else if (cmd.equals(OEAccountMenu.MENU_ITEM_SELECTNONE)) {
			accountModel.clearQueryAccounts(this);
		} else if (cmd.equals(OEAccountMenu.MENU_ITEM_CREATE_GROUP)) {
		} else if (cmd.equals(OEAccountMenu.MENU_ITEM_PRINT)) {
			doPrintSelectedPanel();
		} else if (cmd.equals(OEAccountMenu.MENU_ITEM_EXPORT)) {
		} else if (cmd.equals(OEAccountMenu.MENU_ITEM_ADDENTRY)) {
			OEAccountAddEntry oeAddEntry = new OEAccountAddEntry(getJFrame());
			try {
				oeAddEntry.initComponents();
				oeAddEntry.setAccount(getAccount());
				oeAddEntry.setVisible(true);
			} catch (Exception e) {
			}
		} else if (cmd.equals(OEAccountMenu.MENU_ITEM_OPTIONSDONEAWAY)) {
			OEAccountOptionsDoneAway oeODoneAway = new OEAccountOptionsDoneAway(getContentPane());

			try {
				oeODoneAway.setVisible(true);
				oeODoneAway.setAccount(getAccount());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (cmd.equals(OEAccountMenu.MENU_ITEM_DONEAWAY)) {
			OEAccountDoneAway oeDoneAway = new OEAccountDoneAway(getContentPane());

			try {
				oeDoneAway.initComponents();
				oeDoneAway.setAccount(getAccount());
				oeDoneAway.setVisible(true);
			} catch (Exception e) {
			}
		} else if (cmd.equals(OEAccountMenu.MENU_ITEM_LOADDONEAWAY)) {
		} else if (cmd.equals(OEAccountMenu.MENU_ITEM_FILTER)) {
		}
	}

	/**
	 * This method will apply the currency selected from the Global Preferences to the local set. Usually will be called from handleServiceMessage()
	 */
	public void updateLocalDefaultsWithGlobalDefaults() {
		OrderEntryDefaults globalDefaults = OESettingsData.getDefaults();

		// Called before the null check because updateClosedPercentMenuDefaults checks for null
		// itself; only the two currency keys are copied afterwards.
		updateClosedPercentMenuDefaults(globalDefaults);

		if (globalDefaults != null) {
			String valueStr = globalDefaults.getProperty(null, "oe.currency.string.id");
			defaults.setProperty(null, "oe.currency.string.id", valueStr);

			valueStr = globalDefaults.getProperty(null, "oe.currency.boolean.use");
			defaults.setProperty(null, "oe.currency.boolean.use", valueStr);
		}
	}

	/*
	 * If the Global Defaults have changed, then make sure the closed position menu (10%, 50%...) are updated.
	 */
	protected void updateClosedPercentMenuDefaults(final OrderEntryDefaults globalDefaults) {
		// Copies the four closing-percentage keys, percent1 to percent4, from the global defaults
		// into this frame's defaults one by one; a null globalDefaults leaves them unchanged.
		if (globalDefaults != null) {

			String percentStr = globalDefaults.getProperty(null, "account.view.closePosition.percent1");
			defaults.setProperty(null, "account.view.closePosition.percent1", percentStr);
			percentStr = globalDefaults.getProperty(null, "account.view.closePosition.percent2");
			defaults.setProperty(null, "account.view.closePosition.percent2", percentStr);
			percentStr = globalDefaults.getProperty(null, "account.view.closePosition.percent3");
			defaults.setProperty(null, "account.view.closePosition.percent3", percentStr);
			percentStr = globalDefaults.getProperty(null, "account.view.closePosition.percent4");
			defaults.setProperty(null, "account.view.closePosition.percent4", percentStr);
		}

	}

	/**
	 * Answers only the "Select Fields..." command, opening the edit-columns dialog over both views
	 * with the positions view preselected; other commands from the shared menus do nothing here.
	 * Errors are printed with an "unable to read defaults" note.
	 */
	class PosColMenuItemHandler implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent p_e) {
			// get the command name
			String cmd = p_e.getActionCommand();
			try {
				if (cmd.equals("Select Fields...")) {
					Properties defaults = new Properties();
					defaults = getCurrentColumnLayout(defaults);
					OEFieldsView[] viewList = { gridTable, positionsView };
					OEPositionsEditColumnsDialog editFields = new OEPositionsEditColumnsDialog(viewList, OEPositionsFrame.this,
							getSettingsProperties());
					editFields.setSelectedView(positionsView.getViewName());
					editFields.setVisible(true);
				}

			} catch (Exception ex) {
				StringOut.println("unable to read defaults");
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Same dialog as PosColMenuItemHandler, but with the summary grid preselected; it is attached
	 * only to the grid's edit menu.
	 */
	class SummaryMenuItemHandler implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent p_e) {

			// get the command name
			String cmd = p_e.getActionCommand();
			try {
				if (cmd.equals("Select Fields...")) {
					Properties defaults = new Properties();
					defaults = getCurrentColumnLayout(defaults);
					OEFieldsView[] viewList = { gridTable, positionsView };
					OEPositionsEditColumnsDialog editFields = new OEPositionsEditColumnsDialog(viewList, OEPositionsFrame.this,
							getSettingsProperties());
					editFields.setSelectedView(gridTable.getViewName());
					editFields.setVisible(true);
				}
			} catch (Exception ex) {
				StringOut.println("unable to read defaults");
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Only refreshes the title, and only when the UI already exists; it is the reconnect path of
	 * doInit.
	 */
	public void doReInit(OEMessage p_loginMessage) {
		if (self != null) {
			updateTitle();
		}
	}

	/**
	 * Builds the whole UI once under semaphore. On a later login, self is already set, so only the
	 * title is refreshed while logged out and the method returns. A reconnect therefore reaches
	 * initComponents, which calls doInit, which calls doReInit, and then the deferred layout is
	 * reapplied.
	 */
	public void doInit(OEMessage p_loginMessage) {
		synchronized (semaphore) {
			// if already initialized, then don't do more work
			if (self != null) {
				if (!isLoggedIn()) {
					doReInit(p_loginMessage);
				}
				return;
			}
			self = this;

			try {
				// If the settings cannot be read, an empty OrderEntryDefaults is used and
				// accountFont keeps its earlier value.
				defaults = OESettingsData.getClonedDefaults();
				accountFont = getDefaultFont(defaults);
			} catch (Exception e) {
				defaults = new OrderEntryDefaults();
				StringOut.println("unable to read user settings - using default set");
				e.printStackTrace();
			}

			// Status IDs, the history range, number formats and the system currency must be set
			// before the views are created, because the views read these settings from defaults.
			statusIDs = parseStatus(defaults.getProperty(null, "oe.key.order.entry.log"));
			setHistoryRange(defaults);
			setNumericFormat(defaults);
			Currencies.setSystemCurrency(defaults);

			// set the window name
			String title = OrderEntryStrings.resourceHandler.getString("label.positions.title");
			// The account name argument is empty until an account is known; updateTitle rebuilds
			// the full title later.
			Object[] parameters = { OrderEntryStrings.EMPTY_STRING };

			setTitle(MessageFormat.format(title, parameters));

			loadColorStuff(defaults);
			historyView = new OEHistoryView4DotOh(this, getFrameID());
			positionsView = new OEPositionsView(this);
			positionsView.setDefaults(accountFont, defaults);

			// The positions view is the only listener that requestPositionData submits queries
			// for.
			positionDataListeners.add(positionsView);

			// Both tracking frames start hidden and use the account font; handleMessage shows them
			// for messages 61712 and 61765.
			executionTrackingFrame = new OEExecutionTrackingFrame(getJFrame());
			executionTrackingFrame.setVisible(false);
			executionTrackingFrame.setFont(accountFont);

			orderTrackingFrame = OEOrderTrackingFrame.getInstance(getJFrame());
			orderTrackingFrame.setVisible(false);
			orderTrackingFrame.setFont(accountFont);

			summaryHeader = new OEPositionHeaderView(this);
			summaryHeader.setSize(new Dimension(frameWidth, summaryHeaderHeight));
			Vector<OESummaryGridSavable> summaryGridVector = new Vector<OESummaryGridSavable>();
			summaryGridVector.add(summaryHeader);

			// The grid wraps the summary header, and historyView reports summaries to the grid
			// through the listener added below. The name and total widths of 105 and 185 are fixed
			// here.
			gridTable = new OESummaryNGridTable(summaryGridVector);
			gridTable.setViewID("position.view.summary.grid");
			gridTable.setFont(accountFont);
			gridTable.setNameWidth(105);
			gridTable.setTotalWidth(185);

			historyView.addSummaryListener(gridTable);

			positionPanel = new JPanel();
			positionPanel.setLayout(new BorderLayout());
			positionPanel.add(positionsView, BorderLayout.CENTER);

			// A borderless window with a disabled, read-only HTML text pane that says data is
			// being requested, sized 400 by 100.
			statusPanel = new JWindow();
			statusPanel.getContentPane().setLayout(new BorderLayout());
			JTextPane temp = new JTextPane();
			statusPanel.getContentPane().add(temp, BorderLayout.CENTER);
			statusPanel.setSize(new Dimension(400, 100));
			temp.setContentType("text/html");
			temp.setText("<html><center>Requesting data from server</html>");
			temp.setEnabled(false);
			temp.setEditable(false);

			temp.setFont(FontList.getDefaultFont().deriveFont((float) ScaleUtil.deriveSize(10)));

			// The summary grid never scrolls horizontally, so its columns must fit the width of
			// the split pane.
			JScrollPane summaryScroll = new JScrollPane(gridTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			summaryScroll.getViewport().setBackground(LAFSettings.getColorScheme().getBackgroundColor());

			// VERTICAL_SPLIT places the first component on top, so the summary sits above the
			// positions table.
			horizSplitPane = new PosSplitPane(JSplitPane.VERTICAL_SPLIT, summaryScroll, positionPanel);

			contentPanel = new JPanel();
			contentPanel.setLayout(new BorderLayout());
			contentPanel.add(horizSplitPane, BorderLayout.CENTER);

			// Must run after both positionsView and gridTable exist, because it attaches handlers
			// to their menus.
			initColumnMenuItemListener();

			// load defaults
			setCurrentColumnLayout(defaults);

			// This local shadows the field but holds the same value through the getter. The stored
			// default size and divider are applied only when no layout will be loaded
			// automatically, so an auto-loaded layout's size is not overwritten.
			AutoLoadLayoutData autoLoadLayout = getAutoLoadLayoutData();
			if (autoLoadLayout == null || (autoLoadLayout != null && !autoLoadLayout.autoLoad())) {
				getDefaultSizeAndDividers(defaults);
			}
			// The listener is registered before the provider is set and before the optional
			// select-all, so any notification those steps raise already reaches
			// AccountModelHandler, whose code needs the views created above.
			accountsLayerUI = new AccountsLayerUI(accountModel);
			accountModel.addAccountModelListener(accountListener);

			NeoAccountProvider accountProvider = new NeoAccountProvider();
			accountModel.setAccountProvider(accountProvider);
			if (AccountModel.isAccountsSelectionDisabled()) {
				accountModel.setQueryAccounts(this, accountModel.getAllAccounts());
			}

			// The main "Positions" view cannot be closed, minimized or maximized, so the positions
			// content always stays in the docking root.
			viewMap = new StringViewMap();
			View mainDockingView = new View("Positions", null, contentPanel);
			viewMap.addView("Positions", mainDockingView);
			mainDockingView.getWindowProperties().setCloseEnabled(false);
			mainDockingView.getWindowProperties().setMinimizeEnabled(false);
			mainDockingView.getWindowProperties().setMaximizeEnabled(false);
			View acctsView = new View("Accounts", null, accountsLayerUI.getPinnedPanel());
			acctsView.getWindowProperties().setCloseEnabled(true);
			acctsView.getWindowProperties().setUndockEnabled(true);
			// Closing the accounts view by hand unpins it, re-enables the toolbar account toggle
			// in its off state and resets the layer's edit state, matching what unPinAccountsView
			// does.
			acctsView.addListener(new DockingWindowAdapter() {
				@Override
				public void windowClosed(DockingWindow window) {
					accountsLayerUI.setPinned(false);
					toolBar.getAccountSelect().setEnabled(true);
					toolBar.getAccountSelect().setToggle(false);
					accountsLayerUI.resetEditState();
				}
			});
			viewMap.addView("Accounts", acctsView);

			// The properties are layered: gradient theme, then title-bar style, then floating
			// windows without frames, close enabled and undocking disabled at root level. They are
			// added to the root as a super object after creation.
			RootWindowProperties rootWindowProperties = new RootWindowProperties();
			NShapedGradientDockingTheme currentTheme = new NShapedGradientDockingTheme();
			rootWindowProperties.addSuperObject(currentTheme.getRootWindowProperties());
			RootWindowProperties titleBarStyleProperties = PropertiesUtil.createTitleBarStyleRootWindowProperties();
			rootWindowProperties.addSuperObject(titleBarStyleProperties);
			rootWindowProperties.getFloatingWindowProperties().setUseFrame(false);
			rootWindowProperties.getDockingWindowProperties().setCloseEnabled(true);
			rootWindowProperties.getDockingWindowProperties().setUndockEnabled(false);
			rootWindow = DockingUtil.createRootWindow(viewMap, true);
			rootWindow.getRootWindowProperties().addSuperObject(rootWindowProperties);

			// Enables the right, left and bottom window bars so that views can be minimized to
			// those edges; layouts saved with a minimized accounts view rely on this.
			rootWindow.getWindowBar(Direction.RIGHT).setEnabled(true);
			rootWindow.getWindowBar(Direction.LEFT).setEnabled(true);
			rootWindow.getWindowBar(Direction.DOWN).setEnabled(true);
			// Initial layout: accounts on the left with 25 percent of the width and positions on
			// the right.
			SplitWindow splitWindow = new SplitWindow(true, 0.25f, acctsView, mainDockingView);
			rootWindow.setWindow(splitWindow);
			mainPanel.setLayout(new BorderLayout());
			mainPanel.add(rootWindow, BorderLayout.CENTER);
			mainView.setLayout(new BorderLayout());
			mainView.add(mainPanel, BorderLayout.CENTER);
			// Frames that are not docked get their own ViewContainer before mainView is placed in
			// it.
			if (!isDockingFrame()) {
				setViewContainer(new ViewContainer());
			}
			getViewContainer().setView(mainView);
			// addToolbar must run before loadSearchFilterViews and before the popup factory and
			// register calls below, since each of them uses toolBar.
			addToolbar();
			createActionButtons(defaults);
			loadSearchFilterViews(defaults);
			// Constructing the JLayer makes mainPanel the layer's child, which removes it from
			// mainView, so adding the layer to mainView's CENTER later puts it in mainPanel's
			// former place under the account overlay UI.
			JLayer<JComponent> layer = new JLayer<JComponent>(mainPanel);
			rootWindow.setPopupMenuFactory(
					NeoPositionsWindowMenuUtil.createWindowMenuFactory(this, rootWindow, toolBar, accountsLayerUI, true));
			accountsLayerUI.setPinnedParent(this);
			accountsLayerUI.setView(mainView);
			layer.setUI(accountsLayerUI);
			accountsLayerUI.setPinned(true);

			accountsLayerUI.register(toolBar.getAccountSelect());
			mainView.add(layer, BorderLayout.CENTER);
		}
	}

	@Override
	public void clearRowSelections() {
		positionsView.clearSelectedRows();
	}

	public AutoLoadLayoutData getAutoLoadLayoutData() {
		return autoLoadLayout;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * The toolbar shares positionsView and accountModel, so it must be created after both and
	 * before anything that reads toolBar.
	 */
	protected void addToolbar() {
		toolBar = new PosToolBar(positionsView, accountModel, false, true);
		toolBar.updateFont();
		mainView.add(toolBar, BorderLayout.NORTH);

	}

	@Override
	public void setIsLockedWindow(boolean b) {
		super.setIsLockedWindow(b);
	}

	@Override
	public void deInit() {
		if (positionsView != null) {
			positionsView.dispose();
			positionsView = null;
		}

		if (executionTrackingFrame != null) {
			executionTrackingFrame.dispose();
			executionTrackingFrame = null;
		}
		if (orderTrackingFrame != null) {
			orderTrackingFrame.dispose();
			orderTrackingFrame = null;
		}
		autoLoadLayout = null;

		if (historyView != null) {
			historyView.dispose();
			historyView = null;
		}
		if (summaryHeader != null) {
			summaryHeader.dispose();
			summaryHeader = null;
		}
		PositionDataCollection.getInstance().removeListeners(positionDataListeners);
		buyPower.dispose();
	}

	public void setRowFGColor(Color p_fgColor) {
		rowFGColor = p_fgColor;
	}

	@Override
	public Color getRowFGColor() {
		return rowFGColor;
	}

	public void setRowBGColor(Color p_bgColor) {
		rowBGColor = p_bgColor;
	}

	@Override
	public Color getRowBGColor() {
		return rowBGColor;
	}

	public Color getPositiveFGColor() {
		return positiveFGColor;
	}

	public void setPositiveFGColor(Color p_color) {
		positiveFGColor = p_color;
	}

	public Color getNegativeFGColor() {
		return negativeFGColor;
	}

	public void setNegativeFGColor(Color p_color) {
		negativeFGColor = p_color;
	}

	public Color getPositiveBGColor() {
		return positiveBGColor;
	}

	public void setPositiveBGColor(Color p_color) {
		positiveBGColor = p_color;
	}

	public Color getNegativeBGColor() {
		return negativeBGColor;
	}

	public void setNegativeBGColor(Color p_color) {
		negativeBGColor = p_color;
	}

	/**
	 * Reads the global defaults, not this frame's copy. A missing key keeps true, and any value
	 * other than "true" (case-insensitive) gives false.
	 */
	protected void loadColorWholeRow() {
		// defaults to true
		boolean colorWholeRow = true;
		OrderEntryDefaults defaults = OESettingsData.getDefaults();
		String tempString = defaults.getProperty(null, "account.view.colorWholeRow");

		if (tempString != null) {
			colorWholeRow = Boolean.valueOf(tempString);
		}
		setColorWholeRow(colorWholeRow);
	}

	public void setColorWholeRow(boolean colorRow) {
		colorWholeRow = colorRow;
	}

	@Override
	public boolean getColorWholeRow() {
		return colorWholeRow;
	}

	/**
	 * Pulls all six row and profit/loss colors plus the whole-row flag from the given defaults;
	 * saveLayoutColor expects every color to be set afterwards, since it calls getRGB on each one.
	 */
	protected void loadColorStuff(OrderEntryDefaults defaults) {
		// set the color values
		setRowFGColor(defaults.getFGRowColor());
		setRowBGColor(defaults.getBGRowColor());
		setPositiveFGColor(defaults.getPositivePandLFGColor());
		setNegativeFGColor(defaults.getNegativePandLFGColor());
		setPositiveBGColor(defaults.getPositivePandLBGColor());
		setNegativeBGColor(defaults.getNegativePandLBGColor());

		boolean colorWholeRow = defaults.getBooleanProperty(null, "account.view.colorWholeRow", true);
		setColorWholeRow(colorWholeRow);
	}

	/**
	 * Both components default to visible when the keys are missing; toolBar must already exist.
	 */
	protected void loadSearchFilterViews(OrderEntryDefaults p_defaults) {
		boolean isUserName = p_defaults.getBooleanProperty(null, "positions.view.filter.show.username", true);
		boolean isOther = p_defaults.getBooleanProperty(null, "positions.view.filter.show.other", true);
		toolBar.setVisibleFilterComponents(isUserName, isOther);
	}

	/**
	 * A null font is ignored. Otherwise the field is updated and the font is applied recursively
	 * through the content pane.
	 */
	private void changeFont(Font p_newFont) {
		if (p_newFont != null) {
			accountFont = p_newFont;

			com.rentazo.fa.view.View.changeFontStatic(getContentPane(), p_newFont);
		}
	}

	/**
	 * Reads the window width, window height and summary divider position from defaults and applies
	 * them directly; horizSplitPane must already exist.
	 */
	protected void getDefaultSizeAndDividers(OrderEntryDefaults p_default) {
		String strValue = p_default.getProperty(null, "account.view.width");
		int width = USNumberFormatUtil.parseInt(strValue);

		strValue = p_default.getProperty(null, "account.view.height");

		int height = USNumberFormatUtil.parseInt(strValue);

		setSize(width, height);

		strValue = p_default.getProperty(null, "account.view.divider.summary");
		int value = USNumberFormatUtil.parseInt(strValue);
		horizSplitPane.setDividerLocation(value);
	}

	@Override
	public void doPreferences() {
		// Opens the preferences with no preselected panel and with account refresh requested.
		doPreferences(null);
	}

	@Override
	public void doPreferences(String defaultPanel) {
		doPreferences(defaultPanel, true);
	}

	@Override
	public void doPreferences(String defaultPanel, boolean refreshAccount) {
		OEAccountPrefs prefsView = new OEAccountPrefs(this);
		try {
			defaults.putAccountFont(accountFont);
			prefsView.initComponents(defaults);
			prefsView.setTitle("Positions Preferences");
			SettingsDialog aDialog = new SettingsDialog(getJFrame(), getContentPane(), prefsView);
			aDialog.setVisible(true);

			if (prefsView.getButtonAction() == 1) {
				prefsView.saveDefaults(defaults);
				loadColorStuff(defaults);
				loadSearchFilterViews(defaults);
				changeFont(getDefaultFont(defaults));
				statusIDs = parseStatus(defaults.getProperty(null, "oe.key.order.entry.log"));
				setHistoryRange(defaults);
				doActionPanels(defaults);
				positionsView.setDefaults(accountFont, defaults);
				showFilterBanner = prefsView.getShowFilterBanner();
				positionsView.checkBanners();
			}
			prefsView.dispose();
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}

	@Override
	public void saveLayout(String name, SettingsData layout) {

		if (positionsView != null) {
			super.saveLayout(name, layout);
			String layoutName = name + FRAME_ID;
			View accountView = viewMap.getView("Accounts");
			if (accountView != null) {
				// Saved so that loadTheLayout can minimize the accounts view again.
				layout.putBoolean(layoutName + MINIMIZE_ACCOUNTS_LID, accountView.isMinimized());
			}
			accountModel.saveLayout(layoutName, layout);
			accountsLayerUI.saveLayout(layoutName, layout);
			if (horizSplitPane != null) {
				// The key ends with the digit 1 appended to SPLITPANE_ID, and the value is the
				// divider position in pixels as a decimal string.
				layout.put(layoutName + SPLITPANE_ID + 1, String.valueOf(horizSplitPane.getDividerLocation()));
			}
			if (accountFont != null) {
				layout.putFont(layoutName, accountFont);
			}

			if (posFilterData != null) {
				String tempStr = posFilterData.getSymbol();
				if (tempStr != null) {
					layout.put(layoutName + FILTER_SYMBOL, tempStr);
				}

				tempStr = posFilterData.getUsername();
				if (tempStr != null) {
					layout.put(layoutName + FILTER_USERNAME, tempStr);
				}

				tempStr = posFilterData.getReferenceID();
				if (tempStr != null) {
					layout.put(layoutName + FILTER_REFID, tempStr);
				}
				layout.put(layoutName + FILTER_LINKED_SYMBOL, String.valueOf(posFilterData.isLinkedSymbol()));
				layout.put(layoutName + FILTER_DISABLED, String.valueOf(posFilterData.isFilterDisabled()));

			}
			layout.putBoolean(layoutName + "show_toolbar", toolBar.isVisible());
			boolean hideTools = toolBar.isToolsHidden();
			// Saved under the bare name, not layoutName; loadTheLayout reads name + "HideTools" to
			// match.
			layout.put(name + "HideTools", hideTools ? "true" : "false");
			toolBar.saveLayout(layoutName, layout);

			layout.put(layoutName + ACCOUNT_LINKED, String.valueOf(isAccountLinked()));
			layout.putInt(layoutName + WINDOW_LINKED, getLinked());
			// Column widths, order and sort share the positions view's ID in their keys, so
			// loadTheLayout finds them only when the view ID is unchanged.
			layout.put(layoutName + positionsView.getViewID() + COLWIDTH_ID, getAccountWindowColumnLayout());
			layout.put(layoutName + positionsView.getViewID() + COLPOSNEW_ID, getAccountWindowColumnOrder());
			layout.put(layoutName + positionsView.getViewID() + COLSORTING_ID, getAccountWindowColumnSort());

			if (gridTable != null) {
				gridTable.saveLayout(name, layout);
			}
			saveActionButtonPanels(name, layout);
			saveLayoutColor(layoutName, layout);
			saveLayoutGeneral(layoutName, layout);
			saveProfitAndLoss(layoutName, layout);
			accountModel.saveLayout(name, layout);
			// If the root holds several split windows, the last one's divider wins; the value
			// becomes acctsDividerLoc for later pinning.
			for (int r = 0; r < rootWindow.getChildWindowCount(); r++) {
				DockingWindow win = rootWindow.getChildWindow(r);
				if (win instanceof SplitWindow) {
					SplitWindow sWin = (SplitWindow) win;
					acctsDividerLoc = sWin.getDividerLocation();
				}
			}
			// The docking state is serialized by RootWindow.write into a byte stream and stored as
			// MIME Base64 text. The MIME encoder inserts line breaks, and loadTheLayout decodes
			// with the MIME decoder, which accepts them.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bos);) {
				rootWindow.write(out);
				out.flush();
				String dockingLayout = Base64.getMimeEncoder().encodeToString(bos.toByteArray());

				if (dockingLayout != null) {
					layout.put(name + DOCK_LID, dockingLayout);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Creates four edge panels that accept only AccountAction buttons, all hidden at first. They
	 * are added to mainPanel's edges only when the master user has feature 19 enabled;
	 * doActionPanels then shows or hides them from defaults either way.
	 */
	protected void createActionButtons(OrderEntryDefaults defaults) {
		leftActionPanel = new ActionButtonListPanel(SwingConstants.VERTICAL);
		rightActionPanel = new ActionButtonListPanel(SwingConstants.VERTICAL);
		topActionPanel = new ActionButtonListPanel(SwingConstants.HORIZONTAL);
		bottomActionPanel = new ActionButtonListPanel(SwingConstants.HORIZONTAL);
		leftActionPanel.addButtonType(AccountAction.class);
		rightActionPanel.addButtonType(AccountAction.class);
		topActionPanel.addButtonType(AccountAction.class);
		bottomActionPanel.addButtonType(AccountAction.class);
		leftActionPanel.setVisible(false);
		rightActionPanel.setVisible(false);
		topActionPanel.setVisible(false);
		bottomActionPanel.setVisible(false);

		if (UserData.getMasterUser().isFeatureEnabled(19)) {
			mainPanel.add(leftActionPanel, BorderLayout.WEST);
			mainPanel.add(rightActionPanel, BorderLayout.EAST);
			mainPanel.add(topActionPanel, BorderLayout.NORTH);
			mainPanel.add(bottomActionPanel, BorderLayout.SOUTH);
		}
		doActionPanels(defaults);

	}

	/**
	 * Visibility keys default to false, and both fonts fall back to the default font. The
	 * invalidate and validate pair relays out the frame after panels appear or disappear.
	 */
	public void doActionPanels(OrderEntryDefaults defaults) {
		boolean showLeft = defaults.getBooleanProperty(null, "account.view.action.show.left", false);
		boolean showRight = defaults.getBooleanProperty(null, "account.view.action.show.right", false);
		boolean showTop = defaults.getBooleanProperty(null, "account.view.action.show.top", false);
		boolean showBottom = defaults.getBooleanProperty(null, "account.view.action.show.bottom", false);

		Font actionFont = defaults.getFont("account.view.action.font", "account.view.action.font.style",
				"account.view.action.font.size", FontList.getDefaultFont(), true);

		Font actionListFont = defaults.getFont("account.view.action.font.list", "account.view.action.font.list.style",
				"account.view.action.font.list.size", FontList.getDefaultFont(), true);

		leftActionPanel.setVisible(showLeft);
		rightActionPanel.setVisible(showRight);
		topActionPanel.setVisible(showTop);
		bottomActionPanel.setVisible(showBottom);
		leftActionPanel.setFont(actionFont);
		rightActionPanel.setFont(actionFont);
		topActionPanel.setFont(actionFont);
		bottomActionPanel.setFont(actionFont);
		leftActionPanel.setListButtonFont(actionListFont);
		rightActionPanel.setListButtonFont(actionListFont);
		topActionPanel.setListButtonFont(actionListFont);
		bottomActionPanel.setListButtonFont(actionListFont);
		invalidate();
		validate();
	}

	/**
	 * Panel contents are saved under name + "LeftA", "RightA", "TopA" and "BottomA". The show
	 * flags and fonts are then read from defaults, so defaults must be non-null here.
	 */
	protected void saveActionButtonPanels(String name, SettingsData layout) {
		if (leftActionPanel != null) {
			leftActionPanel.saveLayout(name + "LeftA", layout);
		}
		if (rightActionPanel != null) {
			rightActionPanel.saveLayout(name + "RightA", layout);
		}
		if (topActionPanel != null) {
			topActionPanel.saveLayout(name + "TopA", layout);
		}
		if (bottomActionPanel != null) {
			bottomActionPanel.saveLayout(name + "BottomA", layout);
		}

		// we always need these values written to the LAYOUT regardless of what is in the DEFAULTS map
		boolean showLeft = defaults.getBooleanProperty(null, "account.view.action.show.left", false);
		boolean showRight = defaults.getBooleanProperty(null, "account.view.action.show.right", false);
		boolean showTop = defaults.getBooleanProperty(null, "account.view.action.show.top", false);
		boolean showBottom = defaults.getBooleanProperty(null, "account.view.action.show.bottom", false);
		Font actionFont = defaults.getFont("account.view.action.font", "account.view.action.font.style",
				"account.view.action.font.size", FontList.getDefaultFont(), true);
		Font actionListFont = defaults.getFont("account.view.action.font.list", "account.view.action.font.list.style",
				"account.view.action.font.list.size", FontList.getDefaultFont(), true);
		layout.putBoolean(name + "LeftA" + ".show", showLeft);
		layout.putBoolean(name + "RightA" + ".show", showRight);
		layout.putBoolean(name + "TopA" + ".show", showTop);
		layout.putBoolean(name + "BottomA" + ".show", showBottom);
		layout.putFont(name + ACTION_FONT_ID, name + ACTION_FONT_STYLE, name + ACTION_FONT_SIZE, actionFont);
		layout.putFont(name + ACTION_FONT_LIST_ID, name + ACTION_FONT_LIST_STYLE, name + ACTION_FONT_LIST_SIZE, actionListFont);
	}

	/**
	 * Mirrors saveActionButtonPanels and copies the loaded fonts and show flags back into
	 * defaults, so a later save or doActionPanels keeps them. Missing show flags count as false
	 * and hide the panels. All four panels must already exist.
	 */
	protected void loadActionButtonPanels(String name, SettingsData layout) {
		leftActionPanel.loadLayout(name + "LeftA", layout);
		rightActionPanel.loadLayout(name + "RightA", layout);
		topActionPanel.loadLayout(name + "TopA", layout);
		bottomActionPanel.loadLayout(name + "BottomA", layout);

		Font actionFont = layout.getFont(name + ACTION_FONT_ID, name + ACTION_FONT_STYLE, name + ACTION_FONT_SIZE, FontList.getDefaultFont(), true);
		defaults.putFont("account.view.action.font", "account.view.action.font.style",
				"account.view.action.font.size", actionFont);
		Font actionListFont = layout.getFont(name + ACTION_FONT_LIST_ID, name + ACTION_FONT_LIST_STYLE, name + ACTION_FONT_LIST_SIZE,
				FontList.getDefaultFont(), true);
		defaults.putFont("account.view.action.font.list", "account.view.action.font.list.style",
				"account.view.action.font.list.size", actionListFont);

		leftActionPanel.setFont(actionFont);
		rightActionPanel.setFont(actionFont);
		topActionPanel.setFont(actionFont);
		bottomActionPanel.setFont(actionFont);
		leftActionPanel.setListButtonFont(actionListFont);
		rightActionPanel.setListButtonFont(actionListFont);
		topActionPanel.setListButtonFont(actionListFont);
		bottomActionPanel.setListButtonFont(actionListFont);

		boolean showL = layout.getBoolean(name + "LeftA" + ".show", false);
		boolean showR = layout.getBoolean(name + "RightA" + ".show", false);
		boolean showT = layout.getBoolean(name + "TopA" + ".show", false);
		boolean showB = layout.getBoolean(name + "BottomA" + ".show", false);

		leftActionPanel.setVisible(showL);
		defaults.setBooleanProperty(null, "account.view.action.show.left", showL);
		rightActionPanel.setVisible(showR);
		defaults.setBooleanProperty(null, "account.view.action.show.right", showR);
		topActionPanel.setVisible(showT);
		defaults.setBooleanProperty(null, "account.view.action.show.top", showT);
		bottomActionPanel.setVisible(showB);
		defaults.setBooleanProperty(null, "account.view.action.show.bottom", showB);
	}

	/**
	 * Numeric tokens become Integers and other tokens stay Strings; for example, "3,Symbol,5"
	 * becomes [3, "Symbol", 5]. An empty string gives a single empty String entry.
	 */
	public void setAccountWindowNewColumnOrder(String p_str) {

		List<Object> order = new Vector<Object>();

		String[] orderStrings = p_str.split(COMMA_STRING);

		for (String orderString : orderStrings) {
			try {
				order.add(Integer.valueOf(orderString));

			} catch (NumberFormatException e) {
				order.add(orderString);
			}
		}

		setTableColumnNewOrder(order);
	}

	private void setTableColumnNewOrder(List<Object> p_order) {
		positionsView.setColumnNewOrder(p_order);
	}

	/**
	 * Applies the layout saved while the frame was logged out, if any.
	 */
	private void loadLayout() {
		loadLayout(autoLoadLayout);
	}

	/**
	 * A present layout is applied only when it is marked for automatic loading, and is then marked
	 * as already loaded. A null layout unpins the accounts view instead. In all cases the toolbar
	 * lock matches the frame's locked state.
	 */
	private void loadLayout(AutoLoadLayoutData p_alld) {
		if (p_alld != null) {
			if (p_alld.autoLoad()) {
				loadLayout(p_alld.getName(), p_alld.getLayout());
				p_alld.setNeedsLoading(false);
			}
		} else {
			unPinAccountsView();
		}
		if (toolBar != null) {
			toolBar.setWindowLayoutLocked(getIsLockedWindow());
		}
	}

	@Override
	public void loadLayout(String name, SettingsData p_layout) {
		if (loggedIn) {
			loadTheLayout(name, p_layout);
		} else {
			autoLoadLayout = new AutoLoadLayoutData(name, p_layout);
			super.loadLayout(name, p_layout);
		}
	}

	/**
	 * Loads the account selection stored by older layouts
	 */
	public void loadLegacyLayoutAccount(String p_name, SettingsData p_layout) {
		// Reads a single account number under p_name + ACCOUNT_ID. A missing key or an unknown
		// account gives an empty set, and passing that set clears the queried accounts.
		Set<AccountNode> selectedAccounts = Sets.newHashSet();
		String layoutItem = p_layout.get(p_name + ACCOUNT_ID);
		if (layoutItem != null) {

			int layoutAcctNum = USNumberFormatUtil.parseInt(layoutItem);
			AccountNode node = accountModel.findNodeByAccountNumber(layoutAcctNum);

			if (node != null) {
				selectedAccounts.add(node);
			}
		}
		accountModel.setQueryAccounts(this, ImmutableList.copyOf(selectedAccounts));
	}

	protected void loadTheLayout(String name, SettingsData p_layout) {
		// The order matters: superclass state, then the account model with the layer's tree
		// listeners detached, then panes, font, toolbar, columns, grid, filter, linking, action
		// panels and settings. The views and docking layout come last, after defaults hold every
		// loaded value.
		super.loadLayout(name, p_layout);
		String layoutName = name + FRAME_ID;

		this.accountModel.setFrameLID(layoutName);
		accountsLayerUI.removeTreeListeners();
		this.accountModel.loadLayout(p_layout);
		// Layouts that restore no subscribed account numbers fall back to the single-account key
		// of earlier layouts.
		if (accountModel.getSubscribedAccountNumbers().size() == 0) {
			loadLegacyLayoutAccount(layoutName, p_layout);
		}
		accountsLayerUI.loadLayout(layoutName, p_layout);
		accountsLayerUI.addTreeListeners();

		View accountView = viewMap.getView("Accounts");
		if (accountView != null && p_layout.getBoolean(layoutName + "MinimizeAccounts", false)) {
			accountView.minimize();
		}

		String layoutItem = p_layout.get(layoutName + SPLITPANE_ID + 1);

		if (layoutItem != null) {
			horizSplitPane.setDividerLocation(USNumberFormatUtil.parseInt(layoutItem));
		}

		// Without a saved font, the default font is used at the size that ScaleUtil.revertSize
		// gives for 10.
		accountFont = p_layout.getFont(layoutName, FontList.getDefaultFont().deriveFont((float) ScaleUtil.revertSize(10)));
		defaults.putAccountFont(accountFont);

		// The saved link value may be "true" (1), "false" (0) or an integer; anything else is read
		// with getInt, which falls back to the current getLinked value.
		int linkedValue = 1;
		String linkedValueString = p_layout.get(layoutName + WINDOW_LINKED);

		if (Boolean.TRUE.toString().equalsIgnoreCase(linkedValueString)) {
			linkedValue = 1;
		} else if (Boolean.FALSE.toString().equalsIgnoreCase(linkedValueString)) {
			linkedValue = 0;
		} else {
			linkedValue = p_layout.getInt(layoutName + WINDOW_LINKED, getLinked());
		}
		if (toolBar != null) {
			LinkButton linkbutton = toolBar.getLinkButton();

			if (linkbutton != null) {
				linkbutton.setLinked(linkedValue);
			}
			boolean visible = p_layout.getBoolean(layoutName + "show_toolbar", true);
			toolBar.setVisible(visible);
			toolBar.loadLayout(layoutName, p_layout);
		}
		String hideToolsStr = p_layout.get(name + "HideTools");
		if (hideToolsStr != null) {
			// Only a trimmed, case-insensitive "true" hides the tools; any other present value
			// shows them.
			boolean hideTools = hideToolsStr.trim().compareToIgnoreCase("true") == 0;
			toolBar.setToolsHidden(hideTools);
		}
		// The column order is applied before the widths because the width list is matched against
		// the new column order.
		layoutItem = p_layout.get(layoutName + positionsView.getViewID() + COLPOSNEW_ID);
		if (layoutItem != null) {
			setAccountWindowNewColumnOrder(layoutItem);
		}

		layoutItem = p_layout.get(layoutName + positionsView.getViewID() + COLWIDTH_ID);
		if (layoutItem != null) {
			setAccountWindowColumnLayout(layoutItem);
		}

		layoutItem = p_layout.get(layoutName + positionsView.getViewID() + COLSORTING_ID);
		if (layoutItem != null) {
			setAccountWindowColumnSort(layoutItem);
		}
		// The grid uses the bare name, as gridTable.saveLayout does in saveLayout.
		gridTable.loadLayout(name, p_layout);
		layoutItem = p_layout.get(layoutName + FILTER_SYMBOL);
		if (layoutItem != null) {
			posFilterData.setSymbol(layoutItem);
		}

		layoutItem = p_layout.get(layoutName + FILTER_REFID);
		if (layoutItem != null) {
			posFilterData.setReferenceID(layoutItem);
		}

		layoutItem = p_layout.get(layoutName + FILTER_USERNAME);
		if (layoutItem != null) {
			posFilterData.setUsername(layoutItem);
		}

		layoutItem = p_layout.get(layoutName + FILTER_LINKED_SYMBOL);

		if (layoutItem != null) {
			// Boolean.valueOf gives true only for "true" in any case, so any other stored text
			// turns linked-symbol mode off.
			posFilterData.setLinkedSymbol(Boolean.valueOf(layoutItem).booleanValue());
		}

		layoutItem = p_layout.get(layoutName + ACCOUNT_LINKED);

		if (layoutItem != null) {
			boolean linked = Boolean.valueOf(layoutItem);
			setAccountLinked(linked);
			if (accountMenu != null) {
				accountMenu.setSelectedLinkAccountItem(linked);
			}
		}
		// The font, title and action panels are applied before colors, general settings and P&L
		// settings are read into defaults. The filter visibility and view defaults come after
		// those, because they read keys that loadLayoutGeneral has just written.
		changeFont(accountFont);
		updateTitle();
		loadActionButtonPanels(name, p_layout);

		loadLayoutColor(layoutName, p_layout);
		loadLayoutGeneral(layoutName, p_layout);
		loadProfitAndLoss(layoutName, p_layout);
		loadSearchFilterViews(defaults);
		positionsView.checkBanners();
		positionsView.setDefaults(accountFont, defaults);

		String dockingLayout = p_layout.get(name + DOCK_LID);
		if (dockingLayout != null) {
			// Decodes the MIME Base64 text from saveLayout and restores the docking windows
			// through FilteredObjectInputStream, then adds the gradient theme properties again on
			// top of the root's properties. Exceptions from decoding or reading are caught here.
			ByteArrayInputStream bis = new ByteArrayInputStream(Base64.getMimeDecoder().decode(dockingLayout));

			try {
				rootWindow.read(FilteredObjectInputStream.create(bis));
				RootWindowProperties properties = new RootWindowProperties();
				NShapedGradientDockingTheme currentTheme = new NShapedGradientDockingTheme();
				properties.addSuperObject(currentTheme.getRootWindowProperties());
				rootWindow.getRootWindowProperties().addSuperObject(properties);
			} catch (Exception e) {

			}
			// Takes the divider of the restored split window so that pinAccountsView reuses the
			// saved proportion.
			for (int r = 0; r < rootWindow.getChildWindowCount(); r++) {
				DockingWindow win = rootWindow.getChildWindow(r);
				if (win instanceof SplitWindow) {
					SplitWindow sWin = (SplitWindow) win;
					acctsDividerLoc = sWin.getDividerLocation();
				}
			}
		}
		// Disabled account selection always unpins. Otherwise the pinned state restored by
		// accountsLayerUI.loadLayout decides which docking arrangement is rebuilt.
		if (AccountModel.isAccountsSelectionDisabled()) {
			unPinAccountsView();
		} else if (accountsLayerUI.isPinned()) {
			pinAccountsView();
		} else {
			unPinAccountsView();
		}

	}

	/**
	 * Each key present in the layout overwrites the same setting in defaults, and absent keys
	 * leave defaults unchanged. The status key has a leading dot and the others do not, as
	 * saveLayoutGeneral writes them.
	 */
	protected void loadLayoutGeneral(String name, SettingsData p_layout) {
		String layoutItem = p_layout.get(name + ".account.log.status");
		if (layoutItem != null) {
			statusIDs = parseStatus(layoutItem);
			defaults.setProperty(null, "oe.key.order.entry.log", layoutItem);
		}

		layoutItem = p_layout.get(name + "account.view.pandl.lastPrePostBidAskDuring");
		if (layoutItem != null) {
			defaults.setProperty(null, "account.view.pandl.lastPrePostBidAskDuring", layoutItem);
		}

		layoutItem = p_layout.get(name + "account.view.pandl.bidShortAskLong");
		if (layoutItem != null) {
			defaults.setProperty(null, "account.view.pandl.bidShortAskLong", layoutItem);
		}

		layoutItem = p_layout.get(name + "account.view.pandl.last");
		if (layoutItem != null) {
			defaults.setProperty(null, "account.view.pandl.last", layoutItem);
		}
		layoutItem = p_layout.get(name + "account.view.pandl.last+");
		if (layoutItem != null) {
			defaults.setProperty(null, "account.view.pandl.last+", layoutItem);
		}
		// The layout key ends in "as.sort" while the defaults key ends in "as.short";
		// saveLayoutGeneral writes under the same "as.sort" key, so both names must stay paired.
		layoutItem = p_layout.get(name + "position.view.treat.sell.without.as.sort");
		if (layoutItem != null) {
			defaults.setProperty(null, "position.view.treat.sell.without.as.short", layoutItem);
		}
		layoutItem = p_layout.get(name + "oev.pref.views.show.banners.lid");
		if (layoutItem != null) {
			defaults.setProperty(null, "oev.pref.views.show.banners.lid", layoutItem);
			// Only "true" in any case turns the banner on; any other stored value turns it off.
			showFilterBanner = "true".equalsIgnoreCase(layoutItem);
		}
		layoutItem = p_layout.get(name + "positions.view.filter.show.username");
		if (layoutItem != null) {
			defaults.setProperty(null, "positions.view.filter.show.username", layoutItem);
		}
		layoutItem = p_layout.get(name + "positions.view.filter.show.other");
		if (layoutItem != null) {
			defaults.setProperty(null, "positions.view.filter.show.other", layoutItem);
		}

	}

	/**
	 * For each P&L security, five keys under name + id are copied to id-prefixed keys in defaults:
	 * lastPrePostBidAskDuring, bidShortAskLong, last, last+ and mid; saveProfitAndLoss writes the
	 * same five.
	 */
	protected void loadProfitAndLoss(String name, SettingsData p_layout) {
		List<ProfitAndLossSecurity> securities = defaults.getProfitAndLossSecurities();
		for (ProfitAndLossSecurity security : securities) {
			String id = security.getId();
			String layoutItem = p_layout.get(name + id + "account.view.pandl.lastPrePostBidAskDuring");
			if (layoutItem != null) {
				defaults.setProperty(null, id + "account.view.pandl.lastPrePostBidAskDuring", layoutItem);
			}

			layoutItem = p_layout.get(name + id + "account.view.pandl.bidShortAskLong");
			if (layoutItem != null) {
				defaults.setProperty(null, id + "account.view.pandl.bidShortAskLong", layoutItem);
			}

			layoutItem = p_layout.get(name + id + "account.view.pandl.last");
			if (layoutItem != null) {
				defaults.setProperty(null, id + "account.view.pandl.last", layoutItem);
			}

			layoutItem = p_layout.get(name + id + "account.view.pandl.last+");

			if (layoutItem != null) {
				defaults.setProperty(null, id + "account.view.pandl.last+", layoutItem);
			}

			layoutItem = p_layout.get(name + id + "account.view.pandl.mid");
			if (layoutItem != null) {
				defaults.setProperty(null, id + "account.view.pandl.mid", layoutItem);
			}
		}
	}

	/**
	 * Each present layout color is parsed with a fallback (black for foregrounds, white for
	 * backgrounds), applied, and stored in defaults as its RGB integer. The layout key names
	 * differ from the defaults key names.
	 */
	protected void loadLayoutColor(String p_name, SettingsData p_layout) {
		String layoutItem = p_layout.get(p_name + ".account.row.foreground.color");
		if (layoutItem != null) {
			setRowFGColor(OrderEntryDefaults.parseColorProperty(layoutItem, Color.BLACK));
			defaults.setProperty(null, "account.view.foregroundColor", String.valueOf(getRowFGColor().getRGB()));
		}
		// The key spelling "backgrolund" must match saveLayoutColor exactly, or saved row
		// background colors are not found.
		layoutItem = p_layout.get(p_name + ".account.row.backgrolund.color");
		if (layoutItem != null) {
			setRowBGColor(OrderEntryDefaults.parseColorProperty(layoutItem, Color.WHITE));
			defaults.setProperty(null, "account.view.backgroundColor", String.valueOf(getRowBGColor().getRGB()));
		}
		layoutItem = p_layout.get(p_name + ".account.row.color.all");
		if (layoutItem != null) {
			setColorWholeRow(Boolean.valueOf(layoutItem));
			defaults.setProperty(null, "account.view.colorWholeRow", String.valueOf(getColorWholeRow()));
		}

		layoutItem = p_layout.get(p_name + ".account.row.foreground.pos.pl.color");
		if (layoutItem != null) {
			setPositiveFGColor(OrderEntryDefaults.parseColorProperty(layoutItem, Color.BLACK));
			defaults.setProperty(null, "account.view.foregroundColor.pos.pl", String.valueOf(getPositiveFGColor().getRGB()));
		}

		layoutItem = p_layout.get(p_name + ".account.row.foreground.neg.pl.color");
		if (layoutItem != null) {
			setNegativeFGColor(OrderEntryDefaults.parseColorProperty(layoutItem, Color.BLACK));
			defaults.setProperty(null, "account.view.foregroundColor.neg.pl", String.valueOf(getNegativeFGColor().getRGB()));
		}

		layoutItem = p_layout.get(p_name + ".account.row.background.neg.pl.color");
		if (layoutItem != null) {
			setNegativeBGColor(OrderEntryDefaults.parseColorProperty(layoutItem, Color.WHITE));
			defaults.setProperty(null, "account.view.backgroundColor.neg.pl", String.valueOf(getNegativeBGColor().getRGB()));
		}
		layoutItem = p_layout.get(p_name + ".account.row.background.pos.pl.color");
		if (layoutItem != null) {
			setPositiveBGColor(OrderEntryDefaults.parseColorProperty(layoutItem, Color.WHITE));
			defaults.setProperty(null, "account.view.backgroundColor.pos.pl", String.valueOf(getPositiveBGColor().getRGB()));
		}
	}

	/**
	 * Writes each color as its packed ARGB integer from Color.getRGB, so opaque black is stored as
	 * "-16777216". Every color must be non-null.
	 */
	protected void saveLayoutColor(String p_name, SettingsData p_layout) {
		Color color = getRowFGColor();
		p_layout.put(p_name + ".account.row.foreground.color", String.valueOf(color.getRGB()));
		color = getRowBGColor();
		p_layout.put(p_name + ".account.row.backgrolund.color", String.valueOf(color.getRGB()));
		p_layout.put(p_name + ".account.row.color.all", String.valueOf(getColorWholeRow()));

		color = getPositiveFGColor();
		p_layout.put(p_name + ".account.row.foreground.pos.pl.color", String.valueOf(color.getRGB()));
		color = getNegativeFGColor();
		p_layout.put(p_name + ".account.row.foreground.neg.pl.color", String.valueOf(color.getRGB()));
		color = getPositiveBGColor();
		p_layout.put(p_name + ".account.row.background.pos.pl.color", String.valueOf(color.getRGB()));
		color = getNegativeBGColor();
		p_layout.put(p_name + ".account.row.background.neg.pl.color", String.valueOf(color.getRGB()));
	}

	/**
	 * Each status ID is followed by a comma, so [3, 7] is saved as "3,7,". The booleans are
	 * normalized to "true" or "false"; the banner and filter-visibility flags default to true and
	 * the rest to false.
	 */
	protected void saveLayoutGeneral(String p_name, SettingsData p_layout) {
		StringBuffer statusBuff = new StringBuffer();

		for (Integer entry : statusIDs) {
			statusBuff.append(entry.toString());
			statusBuff.append(COMMA_STRING);
		}

		p_layout.put(p_name + ".account.log.status", statusBuff.toString());

		boolean boolValue = defaults.getBooleanProperty(null, "account.view.pandl.lastPrePostBidAskDuring", false);
		p_layout.put(p_name + "account.view.pandl.lastPrePostBidAskDuring", String.valueOf(boolValue));

		boolValue = defaults.getBooleanProperty(null, "account.view.pandl.bidShortAskLong", false);
		p_layout.put(p_name + "account.view.pandl.bidShortAskLong", String.valueOf(boolValue));

		boolValue = defaults.getBooleanProperty(null, "account.view.pandl.last", false);
		p_layout.put(p_name + "account.view.pandl.last", String.valueOf(boolValue));
		boolValue = defaults.getBooleanProperty(null, "account.view.pandl.last+", false);
		p_layout.put(p_name + "account.view.pandl.last+", String.valueOf(boolValue));
		boolValue = defaults.getBooleanProperty(null, "position.view.treat.sell.without.as.short", false);
		p_layout.put(p_name + "position.view.treat.sell.without.as.sort", String.valueOf(boolValue));

		boolValue = defaults.getBooleanProperty(null, "oev.pref.views.show.banners.lid", true);
		p_layout.put(p_name + "oev.pref.views.show.banners.lid", String.valueOf(boolValue));

		boolValue = defaults.getBooleanProperty(null, "positions.view.filter.show.username", true);
		p_layout.put(p_name + "positions.view.filter.show.username", String.valueOf(boolValue));
		boolValue = defaults.getBooleanProperty(null, "positions.view.filter.show.other", true);
		p_layout.put(p_name + "positions.view.filter.show.other", String.valueOf(boolValue));

	}

	/**
	 * Writes the same five id-prefixed P&L keys that loadProfitAndLoss reads, each defaulting to
	 * false.
	 */
	protected void saveProfitAndLoss(String name, SettingsData p_layout) {
		List<ProfitAndLossSecurity> securities = defaults.getProfitAndLossSecurities();
		for (ProfitAndLossSecurity security : securities) {
			String id = security.getId();
			boolean boolValue = defaults.getBooleanProperty(null, id + "account.view.pandl.lastPrePostBidAskDuring", false);
			p_layout.put(name + id + "account.view.pandl.lastPrePostBidAskDuring", String.valueOf(boolValue));

			boolValue = defaults.getBooleanProperty(null, id + "account.view.pandl.bidShortAskLong", false);
			p_layout.put(name + id + "account.view.pandl.bidShortAskLong", String.valueOf(boolValue));

			boolValue = defaults.getBooleanProperty(null, id + "account.view.pandl.last", false);
			p_layout.put(name + id + "account.view.pandl.last", String.valueOf(boolValue));
			boolValue = defaults.getBooleanProperty(null, id + "account.view.pandl.last+", false);
			p_layout.put(name + id + "account.view.pandl.last+", String.valueOf(boolValue));

			boolValue = defaults.getBooleanProperty(null, id + "account.view.pandl.mid", false);
			p_layout.put(name + id + "account.view.pandl.mid", String.valueOf(boolValue));
		}
	}

	/**
	 * Joins the positions view's column widths with commas and no trailing comma; for example,
	 * [80, 120] gives "80,120", and an empty list gives "".
	 */
	public String getAccountWindowColumnLayout() {
		String retStr = "";
		String num;

		List<Integer> widths = positionsView.getColumnWidths();
		for (Iterator<Integer> iterator = widths.iterator(); iterator.hasNext();) {
			num = iterator.next().toString();
			retStr = retStr.concat(num);
			if (iterator.hasNext()) {
				retStr = retStr.concat(COMMA_STRING);
			}
		}
		return retStr;
	}

	/**
	 * Returns "" when there is no column model or no sort column (index -1); otherwise it returns
	 * index and direction, as in "2:false".
	 */
	public String getAccountWindowColumnSort() {
		String columnSortReturnString = "";

		OESortTableColumnModel columnModel = positionsView.getColumnModel();
		if (columnModel != null) {
			int sortColumnIndex = columnModel.getSortColumnIndex();
			if (sortColumnIndex != -1) {
				boolean ascending = columnModel.getAscending();
				columnSortReturnString = sortColumnIndex + SORT_DELIMITER + Boolean.toString(ascending);
			}
		}

		return columnSortReturnString;
	}

	/**
	 * Integers are written as plain numbers and any other entry through toString, which is the
	 * form setAccountWindowNewColumnOrder parses back.
	 */
	public String getAccountWindowColumnOrder() {
		StringBuilder retStr = new StringBuilder();

		boolean doDelimit = false;
		for (Object value : positionsView.getColumnNewOrder()) {
			if (doDelimit) {
				retStr.append(COMMA_STRING);
			} else {
				doDelimit = true;
			}
			if (value instanceof Integer) {
				retStr.append(((Integer) value).intValue());
			} else {
				retStr.append(value.toString());
			}
		}

		return retStr.toString();
	}

	/**
	 * Uses field 60 directly when present. Otherwise it looks up the account whose display name
	 * equals the message's field 24 string and takes that account's field 60. It returns 0 for a
	 * null message or when neither lookup finds a value.
	 */
	public int getAccountNumberFromMessage(OEMessage message) {
		int returnVal = 0;
		if (message != null) {
			OEFieldLong acctNum = (OEFieldLong) message.findField(60);
			if (acctNum != null) {
				returnVal = acctNum.getInteger();
			} else {
				String accountString = message.getString(24);
				OEAccountCollection collection = OEServerConnection.getAccountCollection();

				if (collection != null && accountString != null) {
					OEMessageAccount account = collection.getAccountByDisplayName(accountString);
					if (account != null) {
						OEFieldLong acctNum2 = (OEFieldLong) account.findField(60);
						if (acctNum2 != null) {
							returnVal = acctNum2.getInteger();
						}
					}
				}
			}
		}

		return returnVal;
	}

	/**
	 * Unlike the column order parser, non-numeric tokens are dropped; for example, "80,Symbol,120"
	 * gives [80, 120].
	 */
	public void setAccountWindowColumnLayout(String str) {

		List<Integer> widths = new Vector<Integer>();

		String[] widthStrings = str.split(COMMA_STRING);

		for (String widthString : widthStrings) {
			try {
				widths.add(Integer.valueOf(widthString));
			} catch (NumberFormatException e) {
				// Ignore - May occur because there is a value in the new Column location
			}
		}
		setTableColumnWidths(widths);
	}

	/**
	 * Expects "index:ascending"; text without the delimiter changes nothing. A non-numeric index
	 * throws and is printed, and any direction other than "true" counts as descending. The table
	 * model gets the new sort state before the column model announces the change.
	 */
	public void setAccountWindowColumnSort(String p_str) {

		try {
			int delimeterIndex = p_str.indexOf(SORT_DELIMITER);
			if (delimeterIndex != -1) {
				String sortIndexString = p_str.substring(0, delimeterIndex);
				String ascendingString = p_str.substring(delimeterIndex + 1);

				int sortIndex = Integer.parseInt(sortIndexString);
				boolean ascending = Boolean.parseBoolean(ascendingString);

				OESortTableColumnModel columnModel = positionsView.getColumnModel();
				OELogTableModel tableModel = positionsView.getTableModel();
				if ((columnModel != null) && (tableModel != null)) {
					tableModel.setSortAscending(ascending);
					tableModel.setSortColumnIndex(sortIndex);
					tableModel.setNeedsSorting(true);
					columnModel.setSortColumnAscending(sortIndex, ascending);
					columnModel.notifySortChanged();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean getShowFilterBanner() {
		return showFilterBanner;
	}

	// Widths are in a list to match the columnNewOrder
	private void setTableColumnWidths(List<Integer> widths) {
		positionsView.setColumnWidths(widths);
	}

	/**
	 * Ignored entirely when the frame is not symbol-linked; otherwise it stores the symbol, puts
	 * it in the search criteria's toolbar symbol and shows it in the toolbar.
	 */
	public void setLinkedSymbolName(String linkedSymbolName) {
		if (linkSet) {
			this.linkedSymbolName = linkedSymbolName;
			OESearchCriteria searchCriterea = getFilter().getSearchCriteria();
			searchCriterea.setToolBarSymbol(linkedSymbolName);
			if (toolBar != null) {
				toolBar.setSymbolText(linkedSymbolName);
			}
		}
	}

	/**
	 * Message 47 is checked first, so it updates buy power and sends a change notice even if it is
	 * also a trade message; other trade messages update buy power without a notice.
	 */
	protected void setBuyPower(OEMessage p_message) {
		if (p_message.getID() == 47) {
			buyPower.setBuyPower(p_message);
			buyPower.sendBuyPowerChanged();
		} else if (p_message instanceof OETradeMessage) {
			buyPower.setBuyPower(p_message);
		}
	}

	/**
	 * Options open an OptionChangeDialog. For futures and stock tickets, the focus field defaults
	 * to 22; if the message carries field 84 as an OEFieldLong, its value becomes the focus field
	 * ID and field 84 is deleted before the ticket receives the message.
	 */
	private void handleChangeParentLater(OEMessage p_message) { // it's already been copied
		ILFrame frame = this;
		if (isOption(p_message)) {
			new OptionChangeDialog(frame.getFrame(), p_message);
		} else if (isFutures(p_message)) {
			int focusFieldID = 22;
			OEField focusField = p_message.findField(84);

			if (focusField instanceof OEFieldLong) {
				focusFieldID = ((OEFieldLong) focusField).getInteger();
				p_message.deleteField(84);
			}

			try {
				FuturesChangeOrderDialog futuresDialog = new FuturesChangeOrderDialog(frame.getFrame(), null,
						new FuturesChangeOrderTicket(this, p_message, focusFieldID), Dialog.ModalityType.DOCUMENT_MODAL);

				if (futuresDialog != null) {
					futuresDialog.pack();
					futuresDialog.setDefaultLocation(frame.getFrame());
				}
				futuresDialog.initDefaultButtons();
				futuresDialog.setVisible(true);
			} catch (Exception ex) {
				StringOut.println("Error creating Futures Change Order dialog.");
				StringOut.printException(ex);
			}

		} else {
			int focusFieldID = 22;
			OEField focusField = p_message.findField(84);

			if (focusField instanceof OEFieldLong) {
				focusFieldID = ((OEFieldLong) focusField).getInteger();
				p_message.deleteField(84);
			}

			try {
				StockChangeTicketDialog changeDialog = new StockChangeTicketDialog(frame.getFrame(), null,
						StockChangeTicket.createStockChangeOrderTicket(this, p_message, focusFieldID), Dialog.ModalityType.DOCUMENT_MODAL);
				changeDialog.pack();
				changeDialog.setDefaultLocation(frame.getFrame());
				changeDialog.setVisible(true);
			} catch (Exception eParent) {
				StringOut.println("Change Dialog not able to be implemented.");
				StringOut.printException(eParent);
			}
		}
	}

	/**
	 * Defers the ticket dialog through InvokeMessageLater, which passes the message on to
	 * handleChangeParentLater.
	 */
	protected void handleChangeParent(OEMessage p_message) {
		new InvokeMessageLater(p_message) {
			@Override
			public void run() {
				handleChangeParentLater(getMessage());
			}
		}.invoke();
	}

	/**
	 * All work is queued on the Swing thread and skipped when no accounts are queried. For an
	 * allowed message, 55 empties the store and hides the table and 47 shows it. The message is
	 * then stored, so a 55 becomes the first entry of the emptied store, and it is passed on to
	 * buy power and the views.
	 */
	private void delegateToChildren(OEMessage p_message) {
		// for filtering to work, we avoid looking to close the
		// message at this level, and ask each window to filter

		SwingUtilities.invokeLater(() -> {
			if (accountModel.getQueryAccountsAsMessage() != null) {
				if (allowMessage(p_message)) {
					switch (p_message.getID()) {
					case 47: // batch complete - show our data
						setRendered(true);
						break;
					case 55: // batch begins - hide our data and stop changes
						synchronized (oeServerMessagesStore) {
							oeServerMessagesStore.clear();
						}
						setRendered(false);
						break;
					default:
						break;
					}
					synchronized (oeServerMessagesStore) {
						oeServerMessagesStore.add(p_message);
					}
					setBuyPower(p_message);
					delegateToViews(p_message);
				}
			}
		});

		return;
	}

	/**
	 * The first chain of checks stops at the first branch that applies. When the type field is an
	 * OEFieldLong other than -2, the strategy-child, keep-alive and order-tracking checks are not
	 * reached. Marker IDs skip the account check; every other message also needs isForAccount, and
	 * getAccount must not be null at that point.
	 */
	private boolean allowMessage(OEMessage p_message) {
		boolean allowMessage = true;
		int messageID = p_message.getID();
		OEField messageTypeField = p_message.getType();
		// strategy main status messages have a subtype of -2 -
		// we don't want those in the account window
		if (messageTypeField instanceof OEFieldLong) {
			if (((OEFieldLong) messageTypeField).getInteger() == -2) {
				allowMessage = false;
			}
		} else if (p_message.isStrategyChild() && !p_message.isStrategyChildEcho()) {
			if (!OEServerConnection.debugEchoStrategyChild) {
				allowMessage = false;
			}
		} else if (isKeepAlive(p_message)) {
			allowMessage = false;
		} else if (isOrderTracking(p_message)) {
			allowMessage = false;
		} else if (isDataChange(messageID)) {
			allowMessage = true;
		}

		// Marker IDs are always allowed, and every other message must pass both the checks above
		// and isForAccount. Messages 47 and 55 also switch the cursor on the way.
		if (isMessageMarker(messageID)) {
			allowMessage = true;
		} else {
			int refID = getAccount().getRefID();

			switch (messageID) {
			case 47:
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				break;

			case 55:
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				break;
			}

			// The account sub-ID comes from the type field when it is an OEFieldLong; otherwise it
			// is the hash of the account number from getAccountNumberFromMessage, which is 0 when
			// none is found.
			int messageSubID = 0;
			if (messageTypeField instanceof OEFieldLong) {
				messageSubID = ((OEFieldLong) messageTypeField).getInteger();
			} else {
				messageSubID = OEMessageAccount.hashRefID(getAccountNumberFromMessage(p_message));
			}
			allowMessage = allowMessage && isForAccount(refID, messageSubID, p_message);
		}

		return allowMessage;
	}

	@Override
	public void handleUpdate(UpdateReceivedEvent evt) {
		Object source = evt.getSource();
		if ((isAccountLinked() && !cameFromUs(source)) || cameFromSearch(source)) {
			Object obj = evt.getUpdate();

			if (obj instanceof OEMessage) {
				OEMessage message = (OEMessage) obj;
				if (message.getID() == 61716) {
					accountModel.handleCycledAccountSelect(message, source);
				}
			}
		}
	}

	private boolean cameFromSearch(Object p_source) {
		boolean fromUs = false;
		if (p_source instanceof OEAccountSearch) {
			Object owner = ((OEAccountSearch) p_source).getOwner();
			fromUs = (owner == this);
		}
		return fromUs;
	}

	/**
	 * A source counts as this frame's when it is this frame's AccountModel, or a Component whose
	 * enclosing ILFrame is this frame; anything else, including null, does not count.
	 */
	private boolean cameFromUs(Object p_source) {
		boolean fromUs = false;
		if (p_source instanceof AccountModel) {
			AccountModel srcAccountModel = (AccountModel) p_source;
			if (srcAccountModel == accountModel) {
				fromUs = true;
			}
		} else if (p_source instanceof Component) {
			ILFrame parentILFrame = ViewUtil.getILFrame((Component) p_source);
			if (parentILFrame == this) {
				fromUs = true;
			}
		}
		return fromUs;
	}

	@Override
	public void handleMessage(OEMessageReceivedEvent oemre) {
		final OEMessage message = oemre.getMessage().copy();

		if (!loggedIn) {
			switch (message.getID()) {
			case 7:
			case 61701: // if disconnected - refresh the title
				loggedIn = false;
				SwingUtilities.invokeLater(() -> updateTitle());
				break;

			// invokeAndWait(false) runs initComponents through InvokeMessageLater; once it sets
			// loggedIn, the next messages take the logged-in branch.
			case 65: // login received - initialize the frame
				new InvokeMessageLater(message) {
					@Override
					public void run() {
						initComponents(getMessage());
					}
				}.invokeAndWait(false);
				break;

			case 61700:
				// Each such message sets the title to the plain title followed by a single period.
				this.setTitle(getPlainTitle() + ".");
				break;
			default:
				break;
			}
		} else {
			switch (message.getID()) {
			case 7:
			case 61701: // if disconnected - refresh the title
				loggedIn = false;
				SwingUtilities.invokeLater(() -> updateTitle());
				break;

			// For messages 499 to 496, a present field 73 means the server rejected the edit, so a
			// severity-30 error is logged and the store is left unchanged.
			case 499:
				if (message.findField(73) != null) {
					logMessage("message.error.edit.position.failed", 30);
				} else {
					updatePosition(message);
				}
				break;
			case 498:
				if (message.findField(73) != null) {
					logMessage("message.error.edit.position.failed", 30);
				} else {
					removePosition(message);
				}
				break;

			case 497:
				if (message.findField(73) != null) {
					logMessage("message.error.edit.away.failed", 30);
				} else {
					updateDoneAway(message);
				}
				break;

			case 496:
				if (message.findField(73) != null) {
					logMessage("message.error.edit.away.failed", 30);
				} else {
					removeDoneAway(message);
				}
				break;

			case 589:
				updateManagedAssets(message);
				break;

			case 61712:
				orderTrackingFrame.setViewFont(mainView.getFont());
				orderTrackingFrame.show(message);
				break;

			case 61717:
				handleChangeParent(message);
				break;

			case 61765:
				executionTrackingFrame.show(message);
				break;

			// Each field 504 in the message is an OEFieldSymbolPrice, and each one sends a
			// PositionEvent for its symbol to the positions view.
			case 503:
				Iterator<OEField> iterator = message.findFieldsIterator(504);
				while (iterator.hasNext()) {
					OEFieldSymbolPrice symPrice = (OEFieldSymbolPrice) iterator.next();
					PositionEvent positionEvent = new PositionEvent(symPrice.getSymbol());
					positionsView.dataUpdate(positionEvent);
				}
				break;
			// all other messages
			default:
				// Target messages are wrapped in OETargetMessage before delegation;
				// delegateToChildren then queues the actual work again with invokeLater.
				InvokeSwing.now(() -> {
					if (message.isTarget()) {
						delegateToChildren(new OETargetMessage(message));
					} else {
						delegateToChildren(message);
					}
				});
				break;
			}
		}
	}

	/**
	 * Marks every position row dirty and posts a new summary when the message's field 60 equals
	 * any field 60 of this frame's account message, stopping at the first match. Without an
	 * account or without field 60 in the message, nothing changes.
	 */
	private void updateManagedAssets(OEMessage message) {
		Iterator<OEField> iterator;
		// figure out which account info to use for this frame
		OEMessageAccount accountMessage = getAccount();
		if (accountMessage != null) {
			// figure out am I in the subscribed account list?
			OEFieldLong accountNumberField = (OEFieldLong) message.findField(60);
			if (accountNumberField != null) {
				int accountNumberBeingUpdated = accountNumberField.getInteger();

				iterator = accountMessage.findFieldsIterator(60);

				while (iterator.hasNext()) {
					OEFieldLong tmpAccountNumberField = (OEFieldLong) iterator.next();
					if (accountNumberBeingUpdated == tmpAccountNumberField.getInteger()) {
						if (positionsView != null) {
							positionsView.getPositionsTableModel().setAllDirty();
							positionsView.postSummaryMessage();
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Logs a resource message with no arguments.
	 */
	protected void logMessage(String messageKey, int severityLevel) {
		Object[] parameters = {};
		logMessage(messageKey, severityLevel, parameters);
	}

	/**
	 * The resource text is formatted with MessageFormat and posted as a server message event of
	 * type 8 with the given severity.
	 */
	protected void logMessage(String messageKey, int severityLevel, Object[] parameters) {
		String errorString = OrderEntryStrings.resourceHandler.getString(messageKey);
		String message = MessageFormat.format(errorString, parameters);
		OEServerConnection.postServerMessageEvent(8, severityLevel, message);
	}

	/**
	 * Under the store lock, trade messages whose symbol matches field 19 are collected first and
	 * removed after the loop, so the store is not changed while its iterator is in use. The change
	 * is then logged and the store replayed; requestOrderData locks the store again, which the
	 * same thread can do. Without field 19, nothing happens.
	 */
	protected void removePosition(OEMessage p_removeMessage) {
		synchronized (oeServerMessagesStore) {
			OEOvernightFilter filter = new OEOvernightFilter();

			OEField symbolField = p_removeMessage.findField(19);
			if (symbolField != null) {
				filter.addField(symbolField);

				List<Object> tobeRemoved = new ArrayList<Object>();

				Iterator<OEMessage> iter = oeServerMessagesStore.iterator(filter);

				while (iter.hasNext()) {
					Object obj = iter.next();
					if (obj instanceof OETradeMessage) {
						tobeRemoved.add(obj);
					}
				}

				oeServerMessagesStore.removeAll(tobeRemoved);
				logMessage("message.information.position.remove", 20, new Object[] { symbolField.getDisplayString() });
				requestOrderData();
			}
		}
	}

	/**
	 * For each matching trade message, the update's field 22 value is written to field 36 and
	 * field 22 is replaced. Its field 61 price is written as both 62 and 61 with the update's
	 * symbol and field 348 currency, and fields 110 and 348 are copied. The log arguments are the
	 * symbol, shares and price, and absent values stay null.
	 */
	protected void updatePosition(OEMessage p_updateMessage) {
		synchronized (oeServerMessagesStore) {
			OEOvernightFilter filter = new OEOvernightFilter();

			OEField symbolField = p_updateMessage.findField(19);
			if (symbolField != null) {
				Object[] parameters = { symbolField.getDisplayString(), null, null };
				filter.addField(symbolField);

				Iterator<OEMessage> iter = oeServerMessagesStore.iterator(filter);

				while (iter.hasNext()) {
					Object obj = iter.next();
					if (obj instanceof OETradeMessage) {
						OETradeMessage message = (OETradeMessage) obj;

						OEFieldLong sharesTradeField = p_updateMessage.getLong(22);
						if (sharesTradeField != null) {
							message.replaceField(new OEFieldLong(36, sharesTradeField.getInteger()));
							message.replaceField(p_updateMessage.findField(22));
							parameters[1] = sharesTradeField.getDisplayString();
						}
						OEFieldDouble priceField = p_updateMessage.getDouble(61);
						if (priceField != null) {
							String symbol = p_updateMessage.getSymbol();
							String currency = p_updateMessage.getString(348);
							message.replaceField(new OEFieldPrice(62, priceField.getDouble(), symbol, currency));
							message.replaceField(new OEFieldPrice(61, priceField.getDouble(), symbol, currency));
							parameters[2] = priceField.getDisplayString();
						}
						message.replaceField(p_updateMessage.findField(110));
						message.replaceField(p_updateMessage.findField(348));

					}
				}

				logMessage("message.information.position.adjust", 20, parameters);
				requestOrderData();
			}
		}
	}

	/**
	 * Works like removePosition, but matches stored trade messages on the order ID in field 17 and
	 * logs the symbol together with that ID.
	 */
	protected void removeDoneAway(OEMessage p_removeMessage) {
		synchronized (oeServerMessagesStore) {
			// filter on order ID
			OEFilter filter = new OEFilter();

			OEField orderIDClient = p_removeMessage.findField(17);
			if (orderIDClient != null) {
				filter.addField(orderIDClient);

				List<Object> tobeRemoved = new ArrayList<Object>();

				Iterator<OEMessage> iter = oeServerMessagesStore.iterator(filter);

				while (iter.hasNext()) {
					Object obj = iter.next();
					if (obj instanceof OETradeMessage) {
						tobeRemoved.add(obj);
					}
				}

				oeServerMessagesStore.removeAll(tobeRemoved);
				logMessage("message.information.done.away.remove", 20,
						new Object[] { p_removeMessage.getSymbol(), orderIDClient.getDisplayString() });
				requestOrderData();
			}
		}
	}

	/**
	 * Matches stored trade messages on field 17 and copies the update's shares, price, other
	 * fields and fees into them. The log arguments are symbol, order ID, shares and price, with
	 * absent values left null. The store is replayed once every match is updated.
	 */
	protected void updateDoneAway(OEMessage p_updateMessage) {
		synchronized (oeServerMessagesStore) {
			OEFilter filter = new OEFilter();

			OEField orderIDClient = p_updateMessage.findField(17);
			if (orderIDClient != null) {
				Object[] parameters = { p_updateMessage.getSymbol(), orderIDClient.getDisplayString(), null, null };

				filter.addField(orderIDClient);

				Iterator<OEMessage> iter = oeServerMessagesStore.iterator(filter);

				while (iter.hasNext()) {
					Object obj = iter.next();
					if (obj instanceof OETradeMessage) {
						OETradeMessage message = (OETradeMessage) obj;

						// there is a difference in the way that an order handles shares and a
						// trade (away done)
						// for orders the field is ShareToTrade
						// for trades (DoneAway) the field is Shares
						OEFieldLong sharesTradeField = p_updateMessage.getLong(36);
						if (sharesTradeField != null) {
							parameters[2] = sharesTradeField.getDisplayString();
							// The update's field 36 value always becomes field 22; trades also get
							// field 36 replaced, other messages get field 37.
							message.replaceField(new OEFieldLong(22, sharesTradeField.getInteger()));
							if (message.isATrade()) {
								message.replaceField(p_updateMessage.findField(36));
							} else {
								message.replaceField(
										new OEFieldLong(37, sharesTradeField.getInteger()));
							}
						}
						OEFieldDouble priceField = p_updateMessage.getDouble(62);
						if (priceField != null) {

							String symbol = p_updateMessage.getSymbol();
							String currency = p_updateMessage.getString(348);
							message.replaceField(
									new OEFieldPrice(62, priceField.getDouble(), symbol, currency));
							parameters[3] = priceField.getDisplayString();
						}
						message.replaceField(p_updateMessage.findField(42));
						message.replaceField(p_updateMessage.findField(104));
						message.replaceField(p_updateMessage.findField(226));
						// When the update has field 93, it replaces 93 and every field 92 is
						// deleted; otherwise 92 is replaced and every 93 is deleted. The
						// commission is recomputed only after this, so it uses the new fee fields.
						OEField flatFee = p_updateMessage.findField(93);
						if (flatFee != null) {
							message.replaceField(p_updateMessage.findField(93));
							message.deleteAllField(92);
						} else {
							message.replaceField(p_updateMessage.findField(92));
							message.deleteAllField(93);
						}
						message.replaceField(message.computeCommission());
						message.replaceField(p_updateMessage.findField(348));
						// These extra fields are copied only when the stored message is an option.
						if (message.isOption()) {
							message.replaceField(p_updateMessage.findField(388));
							message.replaceField(p_updateMessage.findField(694));
							message.replaceField(p_updateMessage.findField(377));
							message.replaceField(p_updateMessage.findField(836));
							message.replaceField(p_updateMessage.findField(379));
							message.replaceField(p_updateMessage.findField(378));
							message.replaceField(p_updateMessage.findField(376));
							message.replaceField(p_updateMessage.findField(1397));
						}
					}
				}
				logMessage("message.information.done.away.adjust", 20, parameters);
				requestOrderData();
			}
		}
	}

	@Override
	public void handleServiceMessage(OEServiceChangedEvent serviceRef) {
		String service = (String) serviceRef.getService();
		if (service.equalsIgnoreCase("global.defaults.changed")) {
			updateLocalDefaultsWithGlobalDefaults();
			updateTitle();
			gridTable.update();
			requestOrderData();
		} else if (service.equalsIgnoreCase("DEBUG.show.message.store")) {
			dumpServerStore();
		}
	}

	// Set the symbol on the toolbar
	@Override
	public void setSymbol(String p_symbol) {
		setLinkedSymbolName(p_symbol);
	}

	@Override
	public Object processObject(Object object) {
		if (object instanceof OEMessage) {
			delegateToViews((OEMessage) object);
		}
		return object;
	}

	public Font getAccountFont() {
		return accountFont;
	}

	@Override
	public OrderEntryDefaults getDefaults() {
		return defaults;
	}

	@Override
	public Properties getSettingsProperties() {
		Properties properties = new Properties();
		return getCurrentColumnLayout(properties);
	}

	@Override
	public ToolBarFilterData getFilter() {
		return posFilterData;
	}

	@Override
	public void doPrintSelectedPanel() {
		if (positionsView != null) {
			PDFPrint.instance().printOEAccountView(positionsView.getTableView(), gridTable, positionsView.getViewName(), true);
		}
	}

	/**
	 * Split pane with an 8-pixel divider and one-touch expand buttons; with continuous layout off,
	 * the components are resized only when the divider is released.
	 */
	private static class PosSplitPane extends NSplitPane {
		public PosSplitPane(int p_newOrientation, java.awt.Component p_newLeftComponent, java.awt.Component p_newRightComponent) {
			super(p_newOrientation, p_newLeftComponent, p_newRightComponent);
			setContinuousLayout(false);
			setOneTouchExpandable(true);
			setDividerSize(8);
		}
	}

	@Override
	public void writeSummaryMessage(OEMessage p_message) {
		summaryHeader.putSummary(p_message);
	}

	@Override
	public OEFieldsView[] getFieldViewList() {
		OEFieldsView[] viewList = { positionsView, gridTable };
		return viewList;
	}

	@Override
	public void addHistoryRange(String name, Date p_start, Date p_end) {
		getFilter().getSearchCriteria().addHistoryRange(name, p_start.getTime(), p_end.getTime());
	}

	@Override
	public void removeHistoryRange(String name) {
		OrderEntryDefaults defaults = getDefaults();
		ToolBarFilterData posFilterData = getFilter();
		posFilterData.getSearchCriteria().removeHistoryRange(name);

		if (posFilterData.getSearchCriteria().getNumberOfRanges() == 0) {
			try {
				setHistoryRange(defaults);
			} catch (Exception e) {
				StringOut.printException(e);
			}
		}
	}

	@Override
	public boolean filteredMessage(OEMessage p_message) {
		ToolBarFilterData filterData = getFilter();
		return filterData.isMatch(new MessageTableRowAdaptor(p_message));
	}

	@Override
	public void windowClosing(WindowEvent p_windowEvent) {
		ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);
		EventRegistry.postEvent("ClosedWindow", cWindowEvent);
		super.windowClosing(p_windowEvent);
	}

	/**
	 * Works on a copy of the account message and adds field 24580 = 1. Account numbers are
	 * collected into a HashSet, so equal fields count once in the field 248 total. Each account
	 * found in the collection adds its field 24. The listeners are then removed from
	 * PositionDataCollection and each is sent a new query of its own type, so earlier queries stop
	 * reaching them.
	 */
	protected void requestPositionData(OEMessageAccount p_accountInfo) {
		OEMessage sourceMessage = p_accountInfo.copy();
		sourceMessage.addField(new OEFieldLong(24580, 1));
		Set<OEField> accountNumbers = new HashSet<OEField>(sourceMessage.findFieldsVector(60));
		sourceMessage.addField(new OEFieldLong(248, accountNumbers.size()));
		OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
		for (OEField field : accountNumbers) {
			OEMessageAccount anotherMessageAccount = accountCollection.getAccount(field.getDataAsInt());
			if (anotherMessageAccount != null) {
				sourceMessage.addField(anotherMessageAccount.findField(24));
			}
		}

		PositionDataCollection positionDataCollection = PositionDataCollection.getInstance();
		positionDataCollection.removeListeners(positionDataListeners);
		for (PositionDataListener listener : positionDataListeners) {
			PositionQuery query = new PositionQuery(sourceMessage, listener.getQueryType());
			positionDataCollection.submitQuery(query, listener);
		}
	}

	@Override
	public void addSymbolList(String name, SymbolStringList list) {
		posFilterData.getSearchCriteria().addSymbolList(name, list);
		positionsView.filterRows();
	}

	@Override
	public void removeSymbolList(String name) {
		posFilterData.getSearchCriteria().removeSymbolList(name);
		positionsView.filterRows();
	}

	@Override
	public void addDestinationList(String name, Collection<String> list) {
	}

	@Override
	public void removeDestinationList(String name) {
	}

	@Override
	public void addUserList(String name, Collection<String> list) {
		posFilterData.getSearchCriteria().addUserList(name, list);
	}

	@Override
	public void removeUserList(String name) {
		posFilterData.getSearchCriteria().removeUserList(name);
	}

	@Override
	public OEAccountTreeView getTreeView() {
		return null;
	}

	@Override
	public void toggleToolBar() {
		if (toolBar != null) {
			toolBar.setVisible(!toolBar.isVisible());
		}
	}

	public void exportSummaryValues(String fileName) {
		gridTable.exportSummaryValues(fileName);
	}

	/**
	 * False until doInit creates the layer UI.
	 */
	public boolean isAccountsViewVisible() {
		if (accountsLayerUI != null) {
			return accountsLayerUI.isVisible();
		}
		return false;
	}

	/**
	 * Only an unpinned accounts panel toggles as an overlay; when pinned, it lives in the docking
	 * split instead.
	 */
	public void toggleAccountOverlay() {
		if (accountsLayerUI != null && !accountsLayerUI.isPinned()) {
			accountsLayerUI.toggleDisplay();
		}
	}

	@Override
	public void unPinAccountsView() {
		View view = viewMap.getView("Accounts");
		if (view != null) {
			toolBar.getAccountSelect().setEnabled(true);
			toolBar.getAccountSelect().setToggle(false);
			view.close();
			accountsLayerUI.setPinned(false);
		}
	}

	@Override
	public void pinAccountsView() {
		View view = viewMap.getView("Accounts");
		if (view != null) {
			DockingWindowProperties props = view.getWindowProperties();
			props.setMinimizeEnabled(false);
			props.setMaximizeEnabled(false);
			toolBar.getAccountSelect().setEnabled(false);

			SplitWindow splitWindow = new SplitWindow(true, acctsDividerLoc, view, rootWindow.getWindow());
			rootWindow.setWindow(splitWindow);
		}
	}

	@Override
	public boolean getPinned() {
		return accountsLayerUI.isPinned();
	}

	/**
	 * Refreshes everything whenever the queried account set changes. The combined query message is
	 * cast to OEMessageAccount; a null message makes requestOrderData clear the table. A server
	 * connection name change only refreshes the title and the positions view.
	 */
	private class AccountModelHandler extends AccountModelAdapter {

		@Override
		public void accountQueryChanged(Collection<AccountNode> queryAccountNodes, Object p_source) {

			updateTitle();
			positionsView.handleRefresh();

			OEMessage message = accountModel.getQueryAccountsAsMessage();

			requestOrderData((OEMessageAccount) message);
			summaryHeader.updateAccountInfo(message);
			historyView.setAccountInfo(message);
			horizSplitPane.setVisible(true);
			gridTable.update();
			positionsView.adjustProfitMenu();
		}

		@Override
		public void serverConnectionName(String serverConnectionName) {
			updateTitle();
			positionsView.handleRefresh();
		}
	}

	@Override
	public boolean isAccountLinked() {
		return accountsLayerUI.isLinked();
	}

	@Override
	public void setAccountLinked(boolean linked) {
		super.setAccountLinked(linked);
		accountsLayerUI.setLinked(linked);

	}

	@Override
	public List<String> getActiveSymbolList() {
		ArrayList<String> retval = null;
		SymbolData sd = toolBar == null ? null : toolBar.getActiveSymbolData();
		String sdStr = sd == null ? null : sd.getSubscribedSymbolString();
		if (sdStr != null) {
			retval = new ArrayList<String>(1);
			retval.add(sdStr);
		}
		return retval;
	}

	@Override
	public void setActiveSymbol(String subscribeStr) {
		if (toolBar != null) {
			if (subscribeStr != null) {
				toolBar.setSymbolText(subscribeStr);
			}
		}
	}

	@Override
	public void addAccountList(String name, Collection<String> list) {

	}

	@Override
	public void removeAcountList(String name, Collection<String> list) {

	}

}
