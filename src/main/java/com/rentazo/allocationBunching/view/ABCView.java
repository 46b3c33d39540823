/*
 * Swing view for allocating and bunching trades: a table of trades to allocate sits above a table
 * of allocated rows, each with its own button bar, under a bannered panel and a toolbar. Server
 * messages arrive through the event registry in handleMessage, are checked by message ID, account
 * and filter, and are then handled here or written into one of the tables. User actions either
 * build bunch, unbunch, break and data-request messages for OEServerConnection or open child
 * frames. The midRequest and isRefreshing flags and pendingRequests track outstanding requests, so
 * the buttons are only recomputed once the replies finish. init must run first, and layouts loaded
 * before logon are replayed after logon completes.
 */
package com.rentazo.allocationBunching.view;

import com.rentazo.allocationBunching.ABCMainFrame;
import com.rentazo.allocationBunching.ABCViewBunch;
import com.rentazo.allocationBunching.ABCViewSingleAllocation;
import com.rentazo.allocationBunching.ABConstants;
import com.rentazo.allocationBunching.ABEditAllocationAccounts;
import com.rentazo.allocationBunching.AllocateTradeFrame;
import com.rentazo.allocationBunching.data.commission.ABCommissionInfo;
import com.rentazo.allocationBunching.data.commission.ABCommissionMap;
import com.rentazo.allocationBunching.resources.AllocationBunchingBundle;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldExchange;
import com.rentazo.fa.data.oe.OEFieldFactory;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOptionOpenClosed;
import com.rentazo.fa.data.oe.OEFieldOrderFlag;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFilterData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageAccountGroup;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OESearchCriteria;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.account.AccountNode;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.printing.NPrintable;
import com.rentazo.fa.printing.PDFPrint;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ExportableComponentWithTotals;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.ActionButtonListPanel;
import com.rentazo.fa.view.banner.BanneredPanel;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.AutoLoadLayoutData;
import com.rentazo.fa.view.oe.InvokeMessageLater;
import com.rentazo.fa.view.oe.OEAccountSearch;
import com.rentazo.fa.view.oe.acct.data.AccountModel;
import com.rentazo.fa.view.oe.helpers.OEViewUpdateHandler;
import com.rentazo.fa.view.oe.listeners.OEViewUpdateListener;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.NCalendar;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableModel;

public class ABCView extends View implements OEMessageReceivedHandler<OEMessageReceivedEvent>, NPrintable, OEViewUpdateHandler, ExportableComponentWithTotals
{

	/**
	 * Suffix added to a view ID to form a layout key. saveLayout stores the column widths under
	 * it, while LAYOUTWIDTH holds the column field IDs, so the two names are the other way round
	 * from what they hold.
	 */
	public static final String LAYOUTORDER = "LayoutOrder";
	public static final String LAYOUTWIDTH = "LayoutWidth";

	private static final long serialVersionUID = 2986182710895719283L;

	private final javax.swing.JPanel jpTop = new javax.swing.JPanel();
	private final JPanel jpAllocation = new JPanel();
	private final JSplitPane jSplitAllocation = new JSplitPane();
	/**
	 * Divider position, in pixels, of the split between the two tables. A loaded layout can
	 * override it, and saveLayout writes the current divider back.
	 */
	private int lastBAVertSplitPaneLocation = 250;
	private final JPanel jpHistory = new JPanel();
	private final JPanel jpHistoryTable = new JPanel();
	private final ButtonPanel jpHistoryButtons = new ButtonPanel();
	private final javax.swing.JButton jbSendIAP = new javax.swing.JButton();
	private final javax.swing.JButton jbAllocate = new javax.swing.JButton();
	private final javax.swing.JButton jbBunch = new javax.swing.JButton();
	private final javax.swing.JButton jbBunchAll = new javax.swing.JButton();
	private final javax.swing.JButton jbBunchAllByRefID = new javax.swing.JButton();
	private final javax.swing.JButton jbBunchAllByTargetID = new javax.swing.JButton();
	private final javax.swing.JButton jbViewBunched = new javax.swing.JButton();
	private final javax.swing.JButton jbUnBunch = new javax.swing.JButton();
	private final JPanel jpAllocated = new JPanel();
	private final JPanel jpAllocatedTable = new JPanel();
	private final ButtonPanel jpAllocatedButtons = new ButtonPanel();
	private final javax.swing.JButton jbUnallocate = new javax.swing.JButton();
	private final javax.swing.JButton jbUnallocateAll = new javax.swing.JButton();
	private final javax.swing.JButton jbView = new javax.swing.JButton();
	private final javax.swing.JButton jbChange = new javax.swing.JButton();
	private OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;
	/**
	 * Made unique per instance from the creation time in milliseconds and passed to both table
	 * views when they are built. Declaration order makes sure it is set before those two field
	 * initializers run.
	 */
	private String frameID = "OEMessageReceivedEvent" + String.valueOf(System.currentTimeMillis());

	private final TradeView tradeView = new TradeView(frameID);
	private AllocatedView allocatedView = new AllocatedView(frameID);
	private AllocateTradeFrame allocateTradeFrame = null;
	private ABCViewBunch viewBunchFrame = null;
	private ABCViewSingleAllocation allocateSingleView = null;
	private ABEditAllocationAccounts editAccounts = null;
	/**
	 * Number of allocation-done replies handleReqAllocDone waits for before it ends a refresh. It
	 * starts at 0 and is set to 1 by bunch; numReceivedAccounts counts the replies and is reset to
	 * 0 once it reaches this number.
	 */
	private int numDisplayAccounts = 0;
	private int numReceivedAccounts = 0;
	/**
	 * True from the refresh-start message until the final allocation-done reply. While it is set,
	 * updateListSelection leaves the buttons as they are.
	 */
	private boolean isRefreshing = false;
	/**
	 * Shared by every instance: allocation account names and commission data, filled from server
	 * messages and, at logon, from the trading account list.
	 */
	private static final ABCommissionMap abCommissionMap;

	public static final ResourceHandler resourceHandler;
	private static final String ALLOCATED_STATUS;
	private static final String COMMA_STRING = ",";
	private static final String EMPTY_STRING = "";
	private static final String ALLOCATE_STRING;
	private static final String BUNCH_STRING;
	private static final String BUNCH_ALL_STRING;
	private static final String BUNCH_ALL_REFID_STRING;
	private static final String BUNCH_ALL_TARGETID_STRING;
	private static final String VIEW_BUNCH_STRING;
	private static final String SPLIT_STRING;
	private static final String BREAK_STRING;
	private static final String BREAK_ALL_STRING;
	private static final String VIEW_STRING;
	private static final String CHANGE_STRING;
	private static final String TRADES_TO_ALLOCATE_STRING;
	private static final String ALLOCATED_TRADES_STRING;
	private static final String ALLOCATE_CHANGE_WARNING;
	private static final String SEND_TO_IAP_STRING;
	private static final String ALLOCATE_CHANGE_MSG;

	/**
	 * Runs once when the class loads. AllocateFeeCodes is initialized before the commission map is
	 * built, and all button and label texts are read from the resource bundle here, so they stay
	 * fixed for the life of the class.
	 */
	static
	{
		AllocateFeeCodes.getInstance();
		abCommissionMap = new ABCommissionMap();
		resourceHandler = ResourceManager.getResourceHandler(AllocationBunchingBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
		ALLOCATED_STATUS = resourceHandler.getResourceString("StatusAllocated");
		ALLOCATE_STRING = resourceHandler.getResourceString("MF_Allocate");
		BUNCH_STRING = resourceHandler.getResourceString("MF_Bunch");
		BUNCH_ALL_STRING = resourceHandler.getResourceString("MF_BunchAll");
		BUNCH_ALL_REFID_STRING = resourceHandler.getResourceString("MF_BunchAllRefID");
		BUNCH_ALL_TARGETID_STRING = resourceHandler.getResourceString("MF_BunchAllTargetID");
		VIEW_BUNCH_STRING = resourceHandler.getResourceString("MF_ViewBunch");
		SPLIT_STRING = resourceHandler.getResourceString("MF_Split");
		BREAK_STRING = resourceHandler.getResourceString("MF_Break");
		BREAK_ALL_STRING = resourceHandler.getResourceString("MF_BreakAll");
		VIEW_STRING = resourceHandler.getResourceString("MF_View");
		CHANGE_STRING = resourceHandler.getResourceString("MF_Change");
		TRADES_TO_ALLOCATE_STRING = resourceHandler.getResourceString("MF_TradeToAllocate");
		ALLOCATED_TRADES_STRING = resourceHandler.getResourceString("MF_AllocatedTrades");
		ALLOCATE_CHANGE_WARNING = resourceHandler.getResourceString("Allocate_Change_Warning");
		SEND_TO_IAP_STRING = resourceHandler.getResourceString("MF_SendIAP");
		ALLOCATE_CHANGE_MSG = resourceHandler.getResourceString("Allocate_Change_Msg");
	}
	private static final char REFRESH_SHORTCUT = 'R';
	/**
	 * Type value put on the order request in requestOrderData. allowMessage lets any message
	 * carrying it through without the account check, so replies to that request reach the tables.
	 */
	private static final int ACCOUNT_NUMBER_TRADES_ONLY = -4;
	/**
	 * True while an order or allocation request is outstanding. It is set in requestOrderData and
	 * by some incoming message types, cleared by the done messages, and read by
	 * updateListSelection and handleAllocatedData.
	 */
	private boolean midRequest;
	/**
	 * Handler whose listener add and remove calls also add and remove this view's own event
	 * listeners; see MyActionABCommissionMapHandler.
	 */
	private transient ActionABCommissionMapHandler actionABCommissionMapHandler = new MyActionABCommissionMapHandler();
	/**
	 * Filter applied to trade messages in filteredMessage. Its search criteria also hold the
	 * history range from setHistoryRange and the toolbar search values.
	 */
	private OEFilterData oeFilterData = new OEFilterData();
	private ABCMainFrame parent;
	/**
	 * Set from OEServerConnection.isAuthenticated when logon completes and cleared on disconnect
	 * or logon failure. It decides whether loadLayout applies a layout now or holds it until
	 * logon.
	 */
	private boolean loggedIn = false;


	/**
	 * @return the accountModel
	 */
	public AccountModel getAccountModel()
	{
		return accountModel;
	}


	/**
	 * Builds the whole UI and must be called once before the view is used. It stores the account
	 * model and parent frame, lays out both table panels in the split, adds the buttons, wraps
	 * everything in the bannered panel, creates the toolbar, sets the default history range and
	 * wires the listeners. The toolbar has to exist before setEnabledEditAccount runs inside
	 * addToolbar. The two selection-change calls at the end give the buttons their starting
	 * enabled state.
	 */
	public void init(ABCMainFrame parentFrame, AccountModel accountModel)
	{
		this.accountModel = accountModel;
		parent = parentFrame;

		jpTop.setLayout(new java.awt.BorderLayout(0, 0));

		jpAllocation.setLayout(new java.awt.BorderLayout(0, 0));

		jpTop.add(jpAllocation, java.awt.BorderLayout.CENTER);

		jSplitAllocation.setDividerLocation(lastBAVertSplitPaneLocation);
		if (LookAndFeelUtil.isLookAndFeelSystem()) jSplitAllocation.setDividerSize(8);
		jSplitAllocation.setOrientation(JSplitPane.VERTICAL_SPLIT);
		jSplitAllocation.setOneTouchExpandable(true);
		jSplitAllocation.add(jpHistory, JSplitPane.TOP);
		jSplitAllocation.add(jpAllocated, JSplitPane.BOTTOM);


		jpAllocation.add(jSplitAllocation, java.awt.BorderLayout.CENTER);

		jpHistory.setLayout(new java.awt.BorderLayout(0, 0));

		final NLabel historyLabel = new NLabel(TRADES_TO_ALLOCATE_STRING);
		historyLabel.setFontBold();
		historyLabel.setBorder(BorderFactory.createEmptyBorder(4, 5, 4, 5));

		jpHistory.add(historyLabel, java.awt.BorderLayout.NORTH);
		jpHistory.add(jpHistoryTable, java.awt.BorderLayout.CENTER);
		jpHistory.add(jpHistoryButtons, java.awt.BorderLayout.SOUTH);
		jpHistoryTable.setLayout(new java.awt.BorderLayout(0, 0));

		jpHistoryButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 2));

		jbSendIAP.setText(SEND_TO_IAP_STRING);
		jbSendIAP.setName("button.send.to.iap");
		// Send to IAP is added to the bar only when user feature 95 is enabled. The button is
		// configured and wired whether or not it is shown.
		if (isIAPEnabled())
		{
			jpHistoryButtons.addButton(jbSendIAP);
		}

		jbAllocate.setText(ALLOCATE_STRING);
		jbAllocate.setName("button.allocate");
		jpHistoryButtons.addButton(jbAllocate);
		jbBunch.setText(BUNCH_STRING);
		jbBunch.setName("button.bunch");
		// Bunch, Bunch All and Bunch All by target ID are each left off the bar when their own
		// user feature (134, 135 or 136) is enabled. Bunch All by ref ID, View Bunched and Split
		// are always added.
		if (!(UserData.getMasterUser().isFeatureEnabled(134))) jpHistoryButtons.addButton(jbBunch);
		jbBunchAll.setText(BUNCH_ALL_STRING);
		jbBunchAll.setName("button.bunch.all");
		if (!(UserData.getMasterUser().isFeatureEnabled(135))) jpHistoryButtons.addButton(jbBunchAll);
		jbBunchAllByRefID.setText(BUNCH_ALL_REFID_STRING);
		jbBunchAllByRefID.setName("button.bunch.all.refid");
		jpHistoryButtons.addButton(jbBunchAllByRefID);
		jbBunchAllByTargetID.setText(BUNCH_ALL_TARGETID_STRING);
		jbBunchAllByTargetID.setName("button.bunch.all.targetid");
		if (!(UserData.getMasterUser().isFeatureEnabled(136))) jpHistoryButtons.addButton(jbBunchAllByTargetID);
		jbViewBunched.setText(VIEW_BUNCH_STRING);
		jbViewBunched.setName("button.view.bunched");
		jpHistoryButtons.addButton(jbViewBunched);
		jbUnBunch.setText(SPLIT_STRING);
		jbUnBunch.setName("button.unbunch");
		jpHistoryButtons.addButton(jbUnBunch);

		jpAllocated.setLayout(new java.awt.BorderLayout(0, 0));

		final NLabel allocatedLabel = new NLabel(ALLOCATED_TRADES_STRING);
		allocatedLabel.setFontBold();
		allocatedLabel.setBorder(BorderFactory.createEmptyBorder(4, 5, 4, 5));

		jpAllocated.add(allocatedLabel, java.awt.BorderLayout.NORTH);
		jpAllocated.add(jpAllocatedTable, java.awt.BorderLayout.CENTER);
		jpAllocated.add(jpAllocatedButtons, java.awt.BorderLayout.SOUTH);

		jpAllocatedTable.setLayout(new java.awt.BorderLayout(0, 0));

		jpAllocatedButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 2));

		jbUnallocate.setText(BREAK_STRING);
		jbUnallocate.setName("button.unallocate");
		jpAllocatedButtons.addButton(jbUnallocate);
		jbUnallocateAll.setText(BREAK_ALL_STRING);
		jbUnallocateAll.setName("button.unallocate.all");
		// Break All is added to the bar but kept hidden, while its action listener is still wired
		// in initListeners.
		jbUnallocateAll.setVisible(false);
		jpAllocatedButtons.addButton(jbUnallocateAll);
		jbView.setText(VIEW_STRING);
		jbView.setName("button.view");
		jbView.setVisible(true);
		jpAllocatedButtons.addButton(jbView);
		jbChange.setText(CHANGE_STRING);
		jbChange.setName("button.change");
		jbChange.setVisible(true);

		jpAllocatedButtons.addButton(jbChange);
		// set min size for top panel
		Dimension min2 = jpTop.getMinimumSize();
		// Only the width is forced, to 100 pixels; the minimum height stays as the panel computed
		// it.
		min2.width = 100;
		jpTop.setMinimumSize(min2);

		setLayout(new java.awt.BorderLayout(0, 0));

		// Clicking the bannered panel toggles the parent frame's account overlay. With no parent
		// the click does nothing.
		MouseAdapter maUser = new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (parent != null)
				{
					parent.toggleAccountOverlay();
				}
			}
		};
		banneredPanel = new BanneredPanel(jpTop, maUser, null);
		// top panel fills entire area
		add(banneredPanel, java.awt.BorderLayout.CENTER);
		addToolbar();
		// Has to run after the filter object exists and before any request goes out, because the
		// range is stored in the filter's search criteria.
		setHistoryRange();

		initListeners();

		// Both selection handlers run once with nothing selected, so the buttons start out
		// disabled.
		avListSelectionChange();
		tvListSelectionChange();
		changeFont(currentFont);
	}

	private boolean isIAPEnabled()
	{
		return UserData.getMasterUser().isFeatureEnabled(95);
	}
	
	/**
	 * Opens the account search dialog owned by this view. cameFromSearch later recognizes updates
	 * posted by this dialog as coming from here. A failure while building the dialog is printed,
	 * and the dialog is then not shown.
	 */
	public void findAccountMenuActionPerformed()
	{
		final OEAccountSearch searchAccounts = new OEAccountSearch(this);
		try
		{
			searchAccounts.initComponents();
			searchAccounts.setParentAccountLinked(parent.isAccountLinked());
			ViewUtil.centerFrameOnParent(searchAccounts, parent);
			searchAccounts.setVisible(true);
		} catch (Exception ex)
		{
			StringOut.printException(ex);
		}
	}
	/**
	 * Puts a default history range into the filter, running from 00:00:00 of the previous day to
	 * 23:59:59 of the next day in the NCalendar's time zone. Called at 14:30 on any day, the start
	 * is midnight yesterday and the end is one second before midnight tomorrow, which covers about
	 * three days.
	 */
	private void setHistoryRange()
	{
		Date historyStart = null;
		Date historyEnd = null;

		final GregorianCalendar startGC = new NCalendar();
		startGC.set(Calendar.HOUR_OF_DAY, 0);
		startGC.set(Calendar.MINUTE, 0);
		startGC.set(Calendar.SECOND, 0);
		startGC.add(Calendar.DAY_OF_YEAR, -1);
		historyStart = startGC.getTime();

		final GregorianCalendar endGC = new NCalendar();
		endGC.set(Calendar.HOUR_OF_DAY, 23);
		endGC.set(Calendar.MINUTE, 59);
		endGC.set(Calendar.SECOND, 59);
		endGC.add(Calendar.DAY_OF_YEAR, 1);
		historyEnd = endGC.getTime();
		oeFilterData.getSearchCriteria().addHistoryRange("DefaultHistoryRange", historyStart.getTime(), historyEnd.getTime());
	}
	/**
	 * Creates the toolbar and then sets the edit button from the current connection, a step that
	 * needs the toolbar to exist.
	 */
	private void addToolbar()
	{
		toolBar = new AllocationToolBar(this, accountModel);
		setEnabledEditAccount();
	}
	@Override
	public void toggleToolBar()
	{
		boolean showBar = !toolBar.isVisible();
		toolBar.setVisible(showBar);
	}
	public String getFrameID()
	{
		return frameID;
	}
	public ABCMainFrame getABCMainFrame()
	{
		return parent;
	}
	/**
	 * Connects each button to its action method, both table selections to their handlers and a
	 * Ctrl+R key handler to both tables. It then places the tables into their panels and registers
	 * with the event registry. The trade table reacts only once a selection has stopped adjusting,
	 * while the allocated table reacts to every change.
	 */
	private void initListeners()
	{
		jbSendIAP.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				jbSendIAPActionPerformed();
			}
		});
		jbAllocate.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				jbAllocateActionPerformed();
			}
		});
		jbBunch.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				jbBunchActionPerformed();
			}
		});
		jbBunchAll.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				jbBunchAllActionPerformed();
			}
		});
		jbBunchAllByRefID.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				jbBunchAllByRefIDActionPerformed();
			}
		});
		jbBunchAllByTargetID.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				jbBunchAllByTargetIDActionPerformed();
			}
		});

		jbViewBunched.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				jbViewBunchedActionPerformed();
			}
		});
		jbUnBunch.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				jbUnBunchActionPerformed();
			}
		});
		jbUnallocate.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				jbUnallocateActionPerformed();
			}
		});
		jbUnallocateAll.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				jbUnallocateAllActionPerformed();
			}
		});
		jbView.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				jbViewActionPerformed();
			}
		});
		jbChange.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				jbChangeActionPerformed();
			}
		});
		tradeView.addListSelectionListener(new javax.swing.event.ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				if (!e.getValueIsAdjusting()) tvListSelectionChange();
			}
		});
		allocatedView.addListSelectionListener(new javax.swing.event.ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				avListSelectionChange();
			}
		});
		KeyListener keyListener = new KeyListener()
		{

			@Override
			public void keyTyped(KeyEvent e)
			{ //nothing
			}

			@Override
			public void keyPressed(KeyEvent e)
			{
				// A key already consumed by another listener is ignored. Ctrl+R is consumed here
				// so that it is not handled twice.
				if (e.isConsumed()) return;
				if (e.isControlDown())
				{
					int keyCode = e.getKeyCode();
					if (keyCode == KeyEvent.VK_R)
					{
						e.consume();
						// Ctrl+R refreshes the data by resubscribing to the accounts selected in
						// the account model, the same call refreshAccounts makes.
						accountModel.subscribeToSelectedAccounts(this, true);
					}
				}
			}

			@Override
			public void keyReleased(KeyEvent e)
			{ //nothing
			}
		};

		View.addViewKeyListener(allocatedView, keyListener);
		View.addViewKeyListener(tradeView, keyListener);

		jpHistoryTable.add(tradeView, BorderLayout.CENTER);
		jpAllocatedTable.add(allocatedView, java.awt.BorderLayout.CENTER);

		jSplitAllocation.setBorder(BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));
		addListeners();
		// No request is outstanding when the view starts.
		midRequest = false;
	}
	/**
	 * Tears the view down in order. It first unregisters the listeners so no further messages
	 * arrive, then closes and disposes any child frames that were opened. It posts a ClosedWindow
	 * event with this view as source and finally cleans up the allocation toolbar.
	 */
	@Override
	public void dispose()
	{
		removeListeners();
		if (allocateSingleView != null)
		{
			if (allocateSingleView.isVisible())
			{
				allocateSingleView.closeFrame();
			}
			allocateSingleView.dispose();
		}
		if (editAccounts != null)
		{
			editAccounts.closeFrame();
			editAccounts.dispose();
		}
		if (viewBunchFrame != null)
		{
			viewBunchFrame.closeFrame();
			viewBunchFrame.dispose();
		}
		ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, null);
		EventRegistry.postEvent("ClosedWindow", cWindowEvent);

		if (toolBar instanceof AllocationToolBar)
		{
			((AllocationToolBar) toolBar).cleanup(true);
		}
	}
	private boolean isListener = false;
	private AccountModel accountModel;
	private BanneredPanel banneredPanel;

	/**
	 * Registers the message listener, the select-account update listener and the color-change
	 * listener. isListener stops repeated calls, such as those from the commission map handler,
	 * from registering them twice.
	 */
	private void addListeners()
	{
		if (!isListener)
		{
			messageListener = OEMessageReceivedListener.newListener(this, this);
			EventRegistry.addListener("OEMessageReceivedEvent", messageListener);

			updateListener = new OEViewUpdateListener(this, this);
			EventRegistry.addListener(OEViewUpdateListener.SELECT_ACCOUNT, updateListener);

			EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, new OEColorsChanged(this));
			isListener = true;
		}
	}
	/**
	 * Acts only while the listeners are registered, and resets isListener so that addListeners can
	 * register them again.
	 */
	private void removeListeners()
	{
		if (isListener)
		{
			EventRegistry.removeListener("OEMessageReceivedEvent", this);
			messageListener = null;

			EventRegistry.removeListener(OEViewUpdateListener.SELECT_ACCOUNT, this);
			EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
			updateListener = null;

			isListener = false;
		}
	}

	/**
	 * Returns the one shared map, so edits made through any instance are seen by all of them.
	 */
	public static ABCommissionMap getCommissionMap()
	{
		return abCommissionMap;
	}
	public OEMessage getSelectedTrade()
	{
		return tradeView.getSelectedRow();
	}
	public List<OEMessage> getSelectedTrades()
	{
		return tradeView.getSelectedRows();
	}

	/**
	 * Gets the account to query for, if any.
	 */
	public OEMessageAccount getAccount()
	{
		// Built from the account model's query accounts. allowMessage treats a null result as no
		// account selected and then rejects every message it does not let through otherwise.
		return accountModel.getQueryAccountsAsMessage();
	}
	public ABEditAllocationAccounts getEditAccounts()
	{
		return editAccounts;
	}
	/**
	 * Enables every non-null action button panel of the parent frame. It does nothing when there
	 * is no parent or no panel array.
	 */
	public void enableActionButtons()
	{
		if (parent != null)
		{
			ActionButtonListPanel[] actionButtonListPanels = parent.getActionButtonPanels();
			if (actionButtonListPanels != null)
			{
				for (ActionButtonListPanel actionButtonListPanel : actionButtonListPanels)
				{
					if (actionButtonListPanel != null)
					{
						actionButtonListPanel.enableButtons();
					}
				}
			}
		}
	}
	/**
	 * Counterpart of enableActionButtons. updateListSelection calls it when the selected trades
	 * mix security type groups.
	 */
	public void disableActionButtons()
	{
		if (parent != null)
		{
			ActionButtonListPanel[] actionButtonListPanels = parent.getActionButtonPanels();
			if (actionButtonListPanels != null)
			{
				for (ActionButtonListPanel actionButtonListPanel : actionButtonListPanels)
				{
					if (actionButtonListPanel != null)
					{
						actionButtonListPanel.disableButtons();
					}
				}
			}
		}
	}
	/**
	 * The edit toolbar button and menu item follow the server's connected message. When connected,
	 * they are enabled only if that message allows editing allocation accounts; when disconnected,
	 * they are disabled. If the connection is up but no connected message is available yet, their
	 * state is left unchanged.
	 */
	private void setEnabledEditAccount()
	{
		if (OEServerConnection.isConnected())
		{
			OEConnected connectedMsg = OEServerConnection.getConnectedMessage();
			if (connectedMsg != null)
			{
				boolean allowAllocationEdit = connectedMsg.canEditAllocationAccounts();
				setEnabledToolBarButton("edit", allowAllocationEdit);
			}
		} else
		{
			setEnabledToolBarButton("edit", false);
		}
	}
	@Override
	public void updateTitle()
	{
		parent.updateTitle(parent.getAccountForDisplay(), getFilter());
	}
	/**
	 * Runs after logon completes. It records the authentication state, sets the edit button,
	 * copies the bunching rules from the connected message, loads the trading accounts into the
	 * commission map and replays any layout loaded before logon. An exception is printed, and the
	 * steps after it are skipped.
	 */
	private void initComponents(OEMessage message)
	{
		try
		{
			loggedIn = OEServerConnection.isAuthenticated();
			setEnabledEditAccount();
			setClientMessageFlags();
			addTradingAccounts();
			loadLayout(autoLoadLayout);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * FX messages are never relevant. The listed message IDs are handled by this view directly,
	 * whatever their account. Any other ID is relevant only if it passes both the account check in
	 * allowMessage and the filter.
	 */
	private boolean isMessageRelavant(OEMessage message)
	{
		boolean messageRelavant = false;
		if (!message.isFx())
		{
			int type = message.getID();
			// message types handled directly by this view
			switch (type)
			{
				case 7:
				case 65:
				case 72:
				case 73:
				case 337:
				case 338:
				case 339:
				case 369:
				case 1292:
				case 4864:
				case 61700:
				case 61701:
					messageRelavant = true;
					break;
				default:
					messageRelavant = isMessageRelavantToChildren(message);
					break;
			}
		}

		return messageRelavant;
	}


	/**
	 * The same test that delegateToChildren applies before it writes a trade message into a table.
	 */
	private boolean isMessageRelavantToChildren(OEMessage message)
	{
		boolean relavant = false;
		if (allowMessage(message))
		{
			boolean isFiltered = filteredMessage(message);
			if (isFiltered)
			{
				relavant = true;
			}
		}

		return relavant;
	}

	/**
	 * Called by the event registry. The relevance check and the handling are wrapped together in
	 * one InvokeSwing.now call, with the event captured for it.
	 */
	@Override
	public void handleMessage(final OEMessageReceivedEvent e)
	{
		final OEMessage message = e.getMessage();
		InvokeSwing.now(() -> {
			if (isMessageRelavant(message))
			{
				handleMessageNow(e);
			}
		});
	}

	/**
	 * Dispatches on the message ID. The list of IDs matches the one in isMessageRelavant, and
	 * every other ID goes to delegateToChildren, which repeats the account and filter check before
	 * writing into a table.
	 */
	private void handleMessageNow(OEMessageReceivedEvent e)
	{
		OEMessage message = e.getMessage();
		if (!message.isFx())
		{
			int type = message.getID();
			switch (type)
			{
				case 7:
					handleDisconnected(message);
					break;
				case 65:
					handleLogonDone(message);
					break;
				case 72:
					handleDataChange(e);
					break;
				case 73:
					handleDataChangeFailed(message);
					break;
				case 337:
					handleClearAllocAccounts(e);
					break;
				case 338:
					handleReqAllocAccountsDone(e);
					break;
				case 339:
					handleAllocationAccountInfo(message);
					break;
				case 369:
					handleModAllocationAccount(e);
					break;
				case 1292:
					handleGetPayRepList(e);
					break;
				case 4864:
					handleGetCompaniesTag(e);
					break;
				case 61700:
					handleLogonPhase(message);
					break;
				case 61701:
					handleLogonFail(message);
					break;
				default:
					delegateToChildren(message);
					break;
			}
		}
	}

	/**
	 * Like the other handlers that forward to editAccounts, the message is passed on only when the
	 * edit accounts window has been opened; otherwise it is dropped.
	 */
	private void handleGetCompaniesTag(OEMessageReceivedEvent e)
	{
		if (editAccounts != null)
		{
			editAccounts.handleMessage(e);
		}
	}

	private void handleDataChange(OEMessageReceivedEvent e)
	{
		if (editAccounts != null)
		{
			editAccounts.handleMessage(e);
		}
	}

	private void handleModAllocationAccount(OEMessageReceivedEvent e)
	{
		if (editAccounts != null)
		{
			editAccounts.handleMessage(e);
		}
	}

	/**
	 * Turns Allocate and Send to IAP back on, since allocate disables both until a reply arrives.
	 */
	private void handleDataChangeFailed(OEMessage message)
	{
		jbAllocate.setEnabled(true);
		jbSendIAP.setEnabled(true);
	}

	/**
	 * Marks the accounts part of every pending request as done, not just one account's, because
	 * this reply is not matched to an account here. The message then goes on to the edit window if
	 * it is open.
	 */
	private void handleReqAllocAccountsDone(OEMessageReceivedEvent e)
	{
		Collection<RequestTracking> collection = pendingRequests.values();

		for (RequestTracking tracking : collection)
		{
			if (tracking != null) tracking.clearAccountsRequest();
		}

		if (editAccounts != null)
		{
			editAccounts.handleMessage(e);
		}
	}

	/**
	 * Adds or updates the allocation account carried by the message; false marks it as not a
	 * trading account.
	 */
	private void handleAllocationAccountInfo(OEMessage message)
	{
		abCommissionMap.addNamePair(message, false);
	}

	private void handleGetPayRepList(OEMessageReceivedEvent e)
	{
		if (editAccounts != null)
		{
			editAccounts.handleMessage(e);
		}
	}

	private void handleClearAllocAccounts(OEMessageReceivedEvent e)
	{
		if (editAccounts != null)
		{
			editAccounts.handleMessage(e);
		}
	}

	/**
	 * Only the title and the logged-in flag change. The tables and the selected accounts are left
	 * as they are.
	 */
	private void handleLogonFail(OEMessage message)
	{
		updateTitle();
		loggedIn = false;
		StringOut.println("login failed or disconnected");
	}

	/**
	 * On disconnect, the selected query accounts are cleared and both tables are emptied, so old
	 * rows are not shown after reconnecting. The edit button is disabled because the connection is
	 * gone.
	 */
	private void handleDisconnected(OEMessage message)
	{
		updateTitle();
		setEnabledEditAccount();
		accountModel.clearQueryAccounts(this);
		loggedIn = false;
		clearTables();
	}

	/**
	 * initComponents and the title update run through InvokeMessageLater, which hands the logon
	 * message back through getMessage.
	 */
	private void handleLogonDone(OEMessage message)
	{
		new InvokeMessageLater(message)
		{
			@Override
			public void run()
			{
				initComponents(getMessage());
				updateTitle();
			}
		}.invoke();
	}
	/**
	 * When the integer in field 65310 is zero or less, the title is reset to the connecting text.
	 * Each later value appends one dot, so values 0, 1 and 2 give that text followed by one, two
	 * and three dots.
	 */
	private void handleLogonPhase(OEMessage message)
	{
		OEFieldLong field = (OEFieldLong) message.findField(65310);
		if (field.getInteger() <= 0)
		{
			parent.setTitle("Order Entry : Connecting.");
		} else
		{
			parent.setTitle(parent.getTitle() + ".");
		}
	}

	/**
	 * Refreshes the trading accounts in the shared commission map. Entries flagged as trading
	 * accounts are first collected and removed, then every account in the current collection is
	 * added with the trading flag set. Removal goes through a separate key list so the map is not
	 * changed while it is being iterated. A failure on one account is printed, and the remaining
	 * accounts are still added.
	 */
	private void addTradingAccounts()
	{
		if ((OEServerConnection.isAuthenticated()))
		{
			OEAccountCollection tradingAccounts = OEServerConnection.getAccountCollection();
			if (tradingAccounts != null)
			{
				ArrayList<String> toRemove = new ArrayList<String>();

				for (ABCommissionInfo abInfo : abCommissionMap.getValues())
				{
					if (abInfo.getTradingAccount())
					{
						String keyNode = abInfo.getRefNode();
						toRemove.add(keyNode);
					}
				}
				for (String key : toRemove)
				{
					abCommissionMap.delNamePair(key);
				}
				Iterator<OEMessageAccount> iterator = tradingAccounts.iterator();
				while (iterator.hasNext())
				{
					OEMessageAccount tradingAccount = iterator.next();
					try
					{
						abCommissionMap.addNamePair(tradingAccount, true);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Same as Allocate but with the IAP flag. Both actions call setRow on the allocated view
	 * afterwards.
	 */
	public void jbSendIAPActionPerformed()
	{
		allocate(true);
		allocatedView.setRow();
	}

	public void jbAllocateActionPerformed()
	{
		allocate(false);
		allocatedView.setRow();
	}

	public void jbBunchActionPerformed()
	{
		bunch();
	}

	/**
	 * Each Bunch All variant first closes the open allocate frame. It then groups trades by fields
	 * 826 and 1302 on top of the fixed criteria; the ref ID and target ID variants also add field
	 * 104 or 194.
	 */
	public void jbBunchAllActionPerformed()
	{
		closeAllocateTradeScreen(allocateTradeScreenId);
		bunchAll(826, 1302);
	}
	public void jbBunchAllByTargetIDActionPerformed()
	{
		closeAllocateTradeScreen(allocateTradeScreenId);
		bunchAll(194, 826, 1302);
	}
	public void jbBunchAllByRefIDActionPerformed()
	{
		closeAllocateTradeScreen(allocateTradeScreenId);
		bunchAll(104, 826, 1302);
	}
	public void jbViewBunchedActionPerformed()
	{
		viewBunch();
	}
	public void jbUnBunchActionPerformed()
	{
		// The allocate frame is closed before unbunching so that it does not keep showing a row
		// that is about to change.
		closeAllocateTradeScreen(allocateTradeScreenId);
		unBunch();
	}
	public void jbUnallocateActionPerformed()
	{
		// Break acts on the selected allocated rows and Break All on all of them. Both count as a
		// user click, so the trade table selection is cleared.
		unAllocate(allocatedView.getSelectedRows(), true);
	}
	public void jbUnallocateAllActionPerformed()
	{
		unAllocate(allocatedView.getAllRows(), true);
	}
	public void jbViewActionPerformed()
	{
		viewAllocated();
	}
	public void jbChangeActionPerformed()
	{
		changeAllocated();
	}
	private boolean warnIfAutoBunchAllocateNotComplete(OEMessage message)
	{
		List<OEMessage> list = new ArrayList<OEMessage>();
		list.add(message);

		return warnIfAutoBunchAllocateNotComplete(this, list);
	}
	/**
	 * Warn the user that allocating against a "working" auto-bunched order can cause errors
	 * 
	 * @param parentComponent
	 * @param trades
	 * 
	 * @return whether or not allocation should occur
	 */
	public static boolean warnIfAutoBunchAllocateNotComplete(Component parentComponent, List<OEMessage> trades)
	{
		// An empty or null list returns false, so callers treat it as a request not to allocate.
		if ((null == trades) || trades.isEmpty()) return false;

		// only show 1 warning message if applicable
		boolean continueAllocate = true;
		// Counts the auto-bunched rows that are not complete. One dialog is shown however many
		// there are, and its wording depends on how many trades were passed in, not on how many
		// matched. Only a Yes answer lets the allocation go ahead.
		int warningCount = 0;
		for (OEMessage message : trades)
		{
			if (isAutoBunchAndNotComplete(message))
			{
				warningCount++;
			}
		}

		if (warningCount > 0)
		{
			String msg = null;
			if (trades.size() > 1)
			{
				msg = "<html>" + "You are trying to allocate one or more \"working\" auto-bunched Orders. <br>This can cause errors if a fill happens while you are allocating."
						+ "<br><br>Did you want to continue?";
			} else
			{
				msg = "<html>" + "You are trying to allocate an auto-bunched Order while it is working. <br>This can cause errors if a fill happens while you are allocating."
						+ "<br><br>Did you want to continue?";
			}
			int selection = JOptionPane.showConfirmDialog(parentComponent, msg, "Allocate Order Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (selection != JOptionPane.YES_OPTION)
			{
				continueAllocate = false;
			}
		}

		return continueAllocate;
	}
	private static boolean isAutoBunchAndNotComplete(OEMessage message)
	{
		// True only for a non-null auto-bunched single order whose field 223 is missing or false;
		// a missing value counts as not complete.
		boolean autoBunchAndNotComplete = false;

		if ((null != message) && AllocateAccountPanel.isAutoBunchedSingleOrder(message))
		{
			Boolean filled = message.getBooleanValue(223);
			if ((null == filled) || (!filled.booleanValue()))
			{
				autoBunchAndNotComplete = true;
			}
		}
		return autoBunchAndNotComplete;
	}
	public boolean validateDisableUntilComplete(OEMessage message)
	{
		// When the server does not require completion, every message passes. Otherwise a message
		// passes if field 223 is a boolean field holding true, or, failing that, if field 397 is
		// present with the value 1. For example, a message with field 223 false and field 397
		// equal to 1 passes, while one with neither field fails.
		boolean retBool = false;

		if (!disableUntilComplete())
		{
			// if the user and the client setting tell us
			// not to require order completion, we are good to go.
			retBool = true;
		} else
		{
			OEField obj = message.findField(223);

			if (obj instanceof OEFieldBoolean)
			{
				OEFieldBoolean isComplete = (OEFieldBoolean) obj;
				retBool = isComplete.getBoolean();
			}

			if (!retBool)
			{
				OEFieldLong allocationOverride = message.getLong(397);
				if (allocationOverride != null)
				{
					retBool = allocationOverride.getInteger() == 1;
				}
			}
		}

		return retBool;
	}
	public Point getActionConfirmDialogLocation()
	{
		return actionConfirmDialogLocation;
	}
	public void setActionConfirmDialogLocation(Point pt)
	{
		this.actionConfirmDialogLocation = pt;
	}
	public boolean isActionConfirmDialogExpanded()
	{
		return actionConfirmDialogExpanded;
	}
	public void setActionConfirmDialogExpanded(boolean b)
	{
		this.actionConfirmDialogExpanded = b;
	}
	/**
	 * Opens the allocate frame for the single selected trade. It does nothing when no trade is
	 * selected, when completion is required and not met, or when the user declines the auto-bunch
	 * warning. Allocate and Send to IAP are disabled before the frame opens and come back on after
	 * a failed data change or at the next selection update. The frame is built in the completion
	 * callback of beginRefreshAllocationAccounts, so for NACS trading accounts it waits for the
	 * allocation account refresh or its timeout.
	 */
	public void allocate(boolean iapPressed)
	{
		OEMessage message = tradeView.getSelectedRow();
		if (message == null || !validateDisableUntilComplete(message) || !warnIfAutoBunchAllocateNotComplete(message)) return;
		jbAllocate.setEnabled(false); // disable the allocate until after fill
		jbSendIAP.setEnabled(false);
		try
		{
			int accountNum = getAccountNumberFromMessage(message);
			
			beginRefreshAllocationAccounts(accountNum, new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						if (iapPressed)
						{
							// The IAP flag is added to the selected row's message object itself,
							// before the frame is built from it.
							message.addField(new OEFieldBoolean(1248, true));
							allocateTradeFrame = new AllocateTradeFrame(ABCView.this, accountNum, message, abCommissionMap, String.valueOf(System.currentTimeMillis()), iapPressed, getFont());
						} else
						{
							allocateTradeFrame = new AllocateTradeFrame(ABCView.this, accountNum, message, abCommissionMap, String.valueOf(System.currentTimeMillis()), getFont());
						}
						// The screen ID lets closeAllocateTradeScreen and
						// isAllocateTradeFrameShowing tell whether the frame they are asked about
						// is the one still held here.
						allocateTradeScreenId = allocateTradeFrame.getScreenId();
						allocateTradeFrame.addComponentListener(new ComponentAdapter()
						{
							@Override
							public void componentMoved(ComponentEvent e)
							{
								Component c = e.getComponent();
								// The last screen position is kept and pushed back to the frame
								// each time it moves.
								allocateTradeLocation = c.getLocationOnScreen();
								allocateTradeFrame.setAllocateFrameLocation(allocateTradeLocation);
							}
						});

						allocateTradeFrame.addWindowListener(new WindowAdapter()
						{
							@Override
							public void windowClosed(WindowEvent e)
							{
								// Once the frame has closed, the buttons are recomputed from the
								// current selection.
								updateListSelection();
							}
							@Override
							public void windowClosing(WindowEvent event)
							{

								// On closing, the allocated rows for the symbol of the trade
								// selected at that moment are written into the closing frame.
								OEMessage message = tradeView.getSelectedRow();
								if (message != null) finishupAllocate(((AllocateTradeFrame) event.getSource()), message);
								allocateTradeFrame.setAllocateFrameLocation(allocateTradeLocation);
							}
						});

						// The allocated view's preferences are saved into the parent's settings
						// first, so the new frame loads the current ones.
						allocatedView.savePreferences(parent.getSettingsData());
						allocateTradeFrame.loadPreferences(parent.getSettingsData());
						allocateTradeFrame.setVisible(true);
					} catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * For each allocated row whose field 19 equals that of the selected message, builds a type 236
	 * message from the row's fields and sets the status text to the allocated status. It adds the
	 * account type text and, when the commission map knows the account, the long and display
	 * names, then writes the message into the frame. Rows for other symbols are skipped, and with
	 * no allocated rows nothing is written.
	 */
	private void finishupAllocate(AllocateTradeFrame allocateTradeFrame, OEMessage selectedMessage)
	{
		Collection<OEMessage> allocatedItems = allocatedView.getAllRows();
		if ((allocatedItems != null) && !allocatedItems.isEmpty())
		{
			for (OEMessage allocatedRow : allocatedItems)
			{
				OEField oefSymbol = allocatedRow.findField(19);
				OEField oefSelectedSymbol = selectedMessage.findField(19);
				if (oefSymbol.equals(oefSelectedSymbol))
				{
					OEMessage allocMessage = OEMessageFactory.createOEMessage(236);
					OEFieldString fieldAccountName = (OEFieldString) allocatedRow.findField(24);
					allocMessage.addField(fieldAccountName);
					allocMessage.addField(oefSymbol);
					allocMessage.addField(allocatedRow.findField(26));
					allocMessage.addField(allocatedRow.findField(68));
					allocMessage.addField(allocatedRow.findField(1222));

					allocMessage.addField(allocatedRow.findField(84));
					allocMessage.addField(allocatedRow.findField(86));
					allocMessage.addField(new OEFieldString(65325, ALLOCATED_STATUS));
					allocMessage.addField(allocatedRow.findField(508));
					allocMessage.addField(allocatedRow.findField(383));
					allocMessage.addField(allocatedRow.findField(1232));
					allocMessage.addField(allocatedRow.findField(348));
					allocMessage.addField(allocatedRow.findField(29));
					allocMessage.addField(allocatedRow.findField(42));
					allocMessage.addField(allocatedRow.findField(885));
					allocMessage.addField(allocatedRow.findField(1213));
					allocMessage.addField(allocatedRow.findField(1216));
					allocMessage.addField(allocatedRow.findField(1217));
					allocMessage.addField(allocatedRow.findField(1212));
					allocMessage.addField(allocatedRow.findField(1215));
					allocMessage.addField(allocatedRow.findField(1214));
					allocMessage.addField(allocatedRow.findField(1221));
					OEFieldString fieldAccountType = getAccountTypeField(allocatedRow);
					allocMessage.addField(fieldAccountType);

					ABCommissionInfo abInfo = abCommissionMap.getCommissionInfo(allocatedRow);
					if (abInfo != null)
					{
						allocMessage.addField(new OEFieldString(65345, abInfo.getLongName()));
						allocMessage.addField(new OEFieldString(65346, abInfo.getDisplayName()));
					}
					OEFieldOrderFlag orderFlag = (OEFieldOrderFlag) allocatedRow.findField(127);
					if (orderFlag != null)
					{
						allocMessage.addField(orderFlag.getSolicitedField());
					}
					allocateTradeFrame.writeMessage(allocMessage);
				}
			}
		}
	}

	/**
	 * Sends one bunch message (type 230) for the selected trades. The exchange field comes from
	 * the first selected row. Each row that passes the completion check adds its field 247, or
	 * field 85 when 247 is missing; rows with neither are left out. The selection is cleared
	 * before sending, and numDisplayAccounts is set to 1. Nothing is sent when nothing is
	 * selected.
	 */
	public void bunch()
	{
		List<OEMessage> rows = tradeView.getSelectedRows();
		if (!rows.isEmpty())
		{

			final OEMessage bunchMessage = OEMessageFactory.createOEMessage(230);
			bunchMessage.addField(OESettingsData.getIDNum());
			bunchMessage.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));

			final OEField exchangeField = rows.get(0).findField(29);
			bunchMessage.addField(exchangeField);
			for (OEMessage message : rows)
			{
				if (validateDisableUntilComplete(message))
				{
					OEField oeField = message.findField(247);
					if (oeField == null)
					{
						oeField = message.findField(85);
					}
					if (oeField != null)
					{
						bunchMessage.addField(oeField);
					}
				}
			}
			tradeView.clearSelection();
			OEServerConnection.sendMessage(bunchMessage);
			numDisplayAccounts = 1;
			final OEMessage message = rows.get(0);
		}
	}

	/**
	 * One candidate bunch in bunchAll. It holds the key values the slot was opened with, the bunch
	 * message being built, and whether a second trade has joined it.
	 */
	private static class BunchSlots
	{               

		public String symbol;
		public String headSymbol;
		public int side;
		public String destination;
		public int exchange;
		public String currency;
		public int accountNum;
		public OEMessage message;
		/**
		 * Set once another trade matches the slot. A slot that stays single is never sent.
		 */
		private boolean multiple;
		public String execBroker;
		public String primeBroker;
		public int optionOpenCloseField;

		BunchSlots(OEMessage inMessage, String inSymbol, String inHeadSymbol, int inSide, String destination, int inAccount, int inExchange, String inCurrency, String execBroker, String primeBroker,
				int optionOpenCloseField, int[] additionalFields)
		{
			message = inMessage;
			symbol = inSymbol;
			headSymbol = inHeadSymbol;
			side = inSide;
			exchange = inExchange;
			currency = inCurrency;
			this.destination = destination;
			accountNum = inAccount;
			multiple = false;
			this.execBroker = execBroker;
			this.primeBroker = primeBroker;
			this.optionOpenCloseField = optionOpenCloseField;
		}

		public boolean isMultiple()
		{
			return multiple;
		}

		public void setMultiple(boolean multiple)
		{
			this.multiple = multiple;
		}

	}
	
	/**
	 * bunch all requests.
	 *
	 */
	public void bunchAll(int... additionalFields)
	{
		// Clears the selection, then groups each unallocated trade row that passes the completion
		// check into slots. Rows are matched on account number, symbol, head symbol, exchange,
		// currency, side and option open/close value, on the destination and broker rules from the
		// connected message, and on the given additional fields. Each row adds its field 247 or 85
		// to its slot's message. At the end, one bunch message is sent for each slot holding two
		// or more rows.
		tradeView.clearSelection();
		Vector<OEMessage> rows = tradeView.getAllRows();
		List<BunchSlots> slotMessages = new Vector<BunchSlots>();
		int size = 0;
		if (!rows.isEmpty())
		{
			Enumeration<OEMessage> enumeration = rows.elements();
			while (enumeration.hasMoreElements())
			{
				Object obj = enumeration.nextElement();
				if (obj instanceof OEMessage)
				{
					OEMessage message = (OEMessage) obj;
					OEMessage bunchMessage = null;
					BunchSlots checkBunch = null;
					boolean found = false;
					int location = 0;
					OEFieldLong oefAllocated = message.getLong(84);
					long iAlloc = oefAllocated.getInteger();
					// Rows whose field 84 is positive are skipped, and so are rows that fail the
					// completion check.
					if (iAlloc <= 0 && validateDisableUntilComplete(message))
					{
						OEFieldString symbolField = (OEFieldString) message.findField(19);
						String szSymbol = symbolField.getString();
						String szHeadSymbol = OEUtil.getFieldDisplayString(message, 1558);
						OEFieldLong sideField = (OEFieldLong) message.findField(26);
						int iSide = sideField.getInteger();
						OEFieldString destField = (OEFieldString) message.findField(42);
						String destination = destField.getString();
						OEFieldLong exchangeField = (OEFieldLong) message.findField(29);
						// A missing exchange, currency or open/close field counts as 0 or the
						// empty string, so two rows that both lack it still match.
						int iExchange = 0;
						if (exchangeField != null)
						{
							iExchange = exchangeField.getInteger();
						}
						OEFieldString currencyField = (OEFieldString) message.findField(348);
						String szCurrency = "";
						if (currencyField != null)
						{
							szCurrency = currencyField.getString();
						}
						String execBroker = message.getString(822);
						String primeBroker = message.getString(826);

						OEFieldLong optionOpenCloseField = (OEFieldLong) message.findField(376);
						int iOptionOpenCloseField = 0;
						if (optionOpenCloseField != null)
						{
							iOptionOpenCloseField = optionOpenCloseField.getInteger();
						}
						int accountNum = getAccountNumberFromMessage(message);
						size = slotMessages.size();
						
						// Each row is compared with the slots in order and joins the first one
						// that matches. For example, take rows A and B alike in every key and row
						// C on another side. A opens slot 1, B joins it and marks it multiple, and
						// C opens slot 2. Only slot 1 is sent, carrying the IDs of A and B.
						for (int j = 0; j < size; j++)
						{
							checkBunch = slotMessages.get(j);
							boolean isValidPrimeBroker = true;
							boolean isValidDestination = true;
							boolean isValidExecBroker = true;
							if (forceSameDestination())
							{
								isValidDestination = compareStrings(checkBunch.destination, destination);
							}
							if (forceSameExecBroker())
							{
								isValidExecBroker = compareStrings(checkBunch.execBroker, execBroker);
								if (isValidExecBroker)
								{
									// With the same-exec-broker rule on, a row with a null or
									// empty exec broker never joins a slot, even when the slot's
									// broker is just as empty.
									isValidExecBroker = execBroker != null && execBroker.length() > 0;
								}
							}
							if (forceSamePrimeBroker())
							{
								isValidPrimeBroker = compareStrings(checkBunch.primeBroker, primeBroker);
							}
							boolean isValidAdditionals = checkAdditionals(checkBunch, message, additionalFields);
							if (checkBunch.accountNum == accountNum && checkBunch.symbol.compareTo(szSymbol) == 0 && checkBunch.headSymbol.compareTo(szHeadSymbol) == 0 && checkBunch.exchange == iExchange
									&& checkBunch.currency.compareTo(szCurrency) == 0 && checkBunch.side == iSide && checkBunch.optionOpenCloseField == iOptionOpenCloseField && isValidDestination && isValidExecBroker
									&& isValidPrimeBroker && isValidAdditionals)
							{ // we found one to stack together.
								checkBunch.setMultiple(true);
								bunchMessage = checkBunch.message;
								found = true;
								location = j;
								break;
							}
						}

						if (!found)
						{
							// A new slot's message starts with the ID, the connection and the key
							// fields. Exec and prime broker are added only when present, and
							// additional fields only when the source row has them.
							bunchMessage = OEMessageFactory.createOEMessage(230);
							bunchMessage.addField(OESettingsData.getIDNum());
							bunchMessage.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
							bunchMessage.addField(new OEFieldString(19, szSymbol));
							bunchMessage.addField(new OEFieldLong(26, iSide));
							bunchMessage.addField(new OEFieldString(42, destination));
							bunchMessage.addField(new OEFieldString(348, szCurrency));
							bunchMessage.addField(new OEFieldLong(29, iExchange));
                            if (execBroker != null ) bunchMessage.addField(new OEFieldString(822, execBroker));
                            if (primeBroker != null)  bunchMessage.addField(new OEFieldString(826, primeBroker));
                            addAdditionals(bunchMessage, message, additionalFields);
						}
						OEField idField = message.findField(247);
						if (idField == null)
						{
							idField = message.findField(85);
						}
						if (idField != null)
						{
							bunchMessage.addField(idField);
						}
						if (!found)
						{
							BunchSlots newBunch = new BunchSlots(bunchMessage, szSymbol, szHeadSymbol, iSide, destination, accountNum, iExchange, szCurrency, execBroker, primeBroker,
									iOptionOpenCloseField, additionalFields);
							slotMessages.add(newBunch);
						} else
						{	// replace
							// The matched slot is removed and added again at the end. Its message
							// is the same object it already held, so this only changes the slot's
							// position and with it the order in which bunches are sent.
							slotMessages.remove(location);
							checkBunch.message = bunchMessage;
							slotMessages.add(checkBunch);
						}
					}
				}
			}
			size = slotMessages.size();
			if (size > 0)
			{
				for (int iCnt = 0; iCnt < size; iCnt++)
				{
					BunchSlots newBunch = slotMessages.get(iCnt);
					if (newBunch.isMultiple())
					{
						OEMessage bunchMessage = newBunch.message;
						StringOut.println(bunchMessage.toString(2));
						OEServerConnection.sendMessage(bunchMessage);
					}
				}
			}
		}
	}

	/**
	 * Equality that allows for null: both null gives true, exactly one null gives false, and
	 * otherwise the strings must be equal.
	 */
	private boolean compareStrings(String first, String second)
	{
		boolean isEqual = false;
		if (first != null && second != null)
		{
			isEqual = first.compareTo(second) == 0;
		} else if (first == null && second == null)
		{// 2 null strings are equal on a bunch
			isEqual = true;
		}
		return isEqual;
	}

	/**
	 * Copies each listed field present in the source row into the bunch message as a new field
	 * with the same data. Missing fields are skipped.
	 */
	private void addAdditionals(OEMessage bunchMessage, OEMessage source, int[] additionalFields)
	{
		OEField sourceField;
		for (int fieldID : additionalFields)
		{
			sourceField = source.findField(fieldID);
			if (sourceField != null)
			{
				bunchMessage.addField(OEFieldFactory.createField(fieldID, sourceField.getData()));
			}
		}
	}

	/**
	 * A row matches a slot only when each listed field is either missing from both or present in
	 * both with equal values. With fields 826 and 1302, for example, a row carrying 826 but no
	 * 1302 matches a slot with the same 826 and no 1302. It does not match a slot whose message
	 * has 1302.
	 */
	private boolean checkAdditionals(BunchSlots bunch, OEMessage source, int[] additionalFields)
	{
		boolean isMatch = true;
		OEField sourceField;
		OEField bunchField;
		for (int fieldID : additionalFields)
		{
			sourceField = source.findField(fieldID);
			bunchField = bunch.message.findField(fieldID);
			if (sourceField != null && bunchField != null)
			{
				if (!sourceField.equals(bunchField))
				{
					isMatch = false;
					break;
				}
			} else if (sourceField != null || bunchField != null)
			{
				isMatch = false;
				break;
			}
		}
		return isMatch;
	}

	public void unBunch()
	{
		// Sends one unbunch message (type 231) for each selected row that has field 247; rows
		// without it are skipped. The selection is cleared before the messages are built.
		List<OEMessage> rows = tradeView.getSelectedRows();
		OEMessage bunchMessage = null;
		final List<Integer> accountsNeeded = new Vector<Integer>();
		if (!rows.isEmpty())
		{
			tradeView.clearSelection();
			for (OEMessage message : rows)
			{
				bunchMessage = OEMessageFactory.createOEMessage(231);
				if (message != null)
				{
					bunchMessage.addField(OESettingsData.getIDNum());
					bunchMessage.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
					bunchMessage.addField(message.findField(29));
					OEField oeField = message.findField(247);
					if (oeField != null)
					{
						bunchMessage.addField(oeField);
						OEServerConnection.sendMessage(bunchMessage);

						int accountNum = getAccountNumberFromMessage(message);
						addIfMissing(accountsNeeded, accountNum);
					}
				}
			}

		}
	}

	/**
	 * break is a reserved word.
	 * 
	 * @param selectedRows
	 * @param isFromUserButtonClick
	 */
	private void unAllocate(Collection<OEMessage> selectedRows, boolean isFromUserButtonClick)
	{
		// Rows are grouped by the integer of their exchange field, and rows whose field 29 is not
		// an exchange field are left out. One break message (type 234) is built per exchange,
		// holding field 237 of each breakable row in that group. It is sent only if at least one
		// row was added. For example, two breakable rows on one exchange and one unbreakable row
		// on another give a single message with two entries.
		HashMap<Integer, ArrayList<OEMessage>> rowsByExchange = new HashMap<Integer, ArrayList<OEMessage>>();
		for (OEMessage message : selectedRows)
		{
			OEFieldExchange exchangeField = null;
			OEField field = message.findField(29);
			if (field instanceof OEFieldExchange)
			{
				exchangeField = (OEFieldExchange) field;
			}
			if (exchangeField != null)
			{
				ArrayList<OEMessage> rows = rowsByExchange.get(exchangeField.getInteger());
				if (rows == null)
				{
					rows = new ArrayList<OEMessage>();
					rowsByExchange.put(exchangeField.getInteger(), rows);
				}
				rows.add(message);
			}
		}

		// Only a user click clears the trade table selection; changeAllocated passes false.
		if (isFromUserButtonClick)
		{
			tradeView.clearSelection();
		}

		for (Map.Entry<Integer, ArrayList<OEMessage>> entry : rowsByExchange.entrySet())
		{
			ArrayList<OEMessage> rows = entry.getValue();
			OEMessage unAllocateMessage = null;
			List<Integer> accountsNeeded = new Vector<Integer>();

			unAllocateMessage = OEMessageFactory.createOEMessage(234);
			unAllocateMessage.addField(OESettingsData.getIDNum());
			unAllocateMessage.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
			unAllocateMessage.addField(new OEFieldExchange(entry.getKey().intValue()));
			int addedMessageCount = 0;
			for (OEMessage message : rows)
			{
				if (message != null && isBreakable(message))
				{
					addedMessageCount++;
					unAllocateMessage.addField(message.findField(237));

					int accountNum = getAccountNumberFromMessage(message);
					addIfMissing(accountsNeeded, accountNum);
				}
			}

			if (addedMessageCount > 0) OEServerConnection.sendMessage(unAllocateMessage);
		}
	}

	/**
	 * Adds the number only if no equal value is in the list yet. So [3, 5] plus 5 stays [3, 5],
	 * while plus 7 becomes [3, 5, 7].
	 */
	private void addIfMissing(List<Integer> addVector, Integer addItem)
	{
		boolean found = false;
		int numItems = addVector.size();
		for (int j = 0; j < numItems; j++)
		{
			Integer intVal = addVector.get(j);

			if (intVal != null && intVal.intValue() == addItem.intValue())
			{
				found = true;
				break;
			}
		}
		if (!found)
		{
			addVector.add(addItem);
		}
	}

	/**
	 * The bunch viewer frame is created once and then reused, and its account number is set only
	 * at creation, from the row it was first opened for. Each call shows the frame and asks it to
	 * request data for the selected row. If creation fails, the error is printed and nothing is
	 * shown.
	 */
	public void viewBunch()
	{
		OEMessage message = tradeView.getSelectedRow();
		if (message != null)
		{
			if (viewBunchFrame == null)
			{
				try
				{
					viewBunchFrame = new ABCViewBunch();
					viewBunchFrame.loadDefaultLayout();
					int accountNum = getAccountNumberFromMessage(message);
					viewBunchFrame.setAccountNumber(accountNum);
				} catch (Exception ex)
				{
					ex.printStackTrace();
					return;
				}
			}
			viewBunchFrame.setVisible(true);
			viewBunchFrame.requestOrderData(message);
		}
	}

	/**
	 * Reopens the allocate frame for the bunch of the selected allocated row. Field 85 of that row
	 * is read as the bunch ID. If any allocated rows share that ID, the selected allocated rows
	 * are broken first and the frame is opened with all rows of the bunch. Quantity, ref ID,
	 * destination and user name come from the trade row with the same bunch ID when there is one,
	 * otherwise from the selected row, and default to 0 or empty when a field is missing.
	 */
	private void changeAllocated()
	{
		OEMessage message = allocatedView.getSelectedRowMessage();
		if (message != null)
		{
			try
			{
				int bunchID = message.findField(85).getDataAsInt();
				Vector<OEMessage> vAllocated = allocatedView.getAllRowsFromSameBunchID(bunchID);
				if (vAllocated != null && !vAllocated.isEmpty())
				{
					// The break goes out before the frame opens, with false so that the trade
					// table selection is kept.
					unAllocate(allocatedView.getSelectedRows(), false);
					int unAllocatedQty = 0;
					String refID = "";
					String dest = "";
					String userName = "";

					OEField field;
					OEMessage bunchedMsg = tradeView.getRowFromBunchID(bunchID);
					if (bunchedMsg != null)
					{
						field = bunchedMsg.findField(37);
						if (field != null)
						{
							unAllocatedQty = field.getDataAsInt();
						}
						field = bunchedMsg.findField(104);
						if (field != null)
						{
							refID = field.getDataAsString();
						}
						field = bunchedMsg.findField(42);
						if (field != null)
						{
							dest = field.getDataAsString();
						}
						field = bunchedMsg.findField(9);
						if (field != null)
						{
							userName = field.getDataAsString();
						}
					} else
					{
						field = message.findField(37);
						if (field != null)
						{
							unAllocatedQty = field.getDataAsInt();
						}
						field = message.findField(104);
						if (field != null)
						{
							refID = field.getDataAsString();
						}
						field = message.findField(42);
						if (field != null)
						{
							dest = field.getDataAsString();
						}
						field = message.findField(9);
						if (field != null)
						{
							userName = field.getDataAsString();
						}
					}
					int accountNum = getAccountNumberFromMessage(message);
					// This constructor form takes the existing allocations and the remaining
					// quantity instead of a single trade.
					allocateTradeFrame = new AllocateTradeFrame(this, accountNum, vAllocated, abCommissionMap, unAllocatedQty, refID, dest, userName, getFont());
					allocateTradeFrame.addComponentListener(new ComponentAdapter()
					{
						@Override
						public void componentMoved(ComponentEvent e)
						{
							Component c = e.getComponent();
							allocateTradeLocation = c.getLocationOnScreen();
						}
					});

					allocateTradeFrame.addWindowListener(new WindowAdapter()
					{
						@Override
						public void windowClosed(WindowEvent e)
						{
							updateListSelection();
						}
					});

					allocatedView.savePreferences(parent.getSettingsData());
					allocateTradeFrame.loadPreferences(parent.getSettingsData());

					allocateTradeFrame.setVisible(true);
				}

			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Shows the single allocation viewer for each allocated row that matches the selected row's
	 * fields 19, 26 and 85. The viewer is created once, set to this view's font each time and
	 * cleared before rows are written. Each matching row is copied field by field into a new type
	 * 236 message. Long and display names come from the commission map when it knows the account,
	 * and from the row otherwise.
	 */
	private void viewAllocated()
	{
		int currentRow = allocatedView.getSelectedRowNumber();
		OEMessage message = allocatedView.getSelectedRowMessage();
		if (message != null)
		{
			try
			{
				Vector<OEMessage> vAllocated = allocatedView.getAllRows();
				if (vAllocated != null && !vAllocated.isEmpty())
				{
					if (allocateSingleView == null)
					{
						try
						{
							allocateSingleView = new ABCViewSingleAllocation();
							allocateSingleView.loadDefaultLayout();
							allocateSingleView.loadPreferences(parent.getSettingsData());
						} catch (Exception e)
						{
							e.printStackTrace();
							return;
						}
					}
					changeFontStatic(allocateSingleView.getContentPane(), getFont());
					allocateSingleView.setVisible(true);
					OEField oefSelectedSymbol = message.findField(19);
					OEField oefSelectedSide = message.findField(26);
					OEField oefSelectedBunchId = message.findField(85);
					int iSize = vAllocated.size();
					allocateSingleView.clearTable();
					for (int iCnt = 0; iCnt < iSize; iCnt++)
					{
						OEMessage allocatedRow = vAllocated.elementAt(iCnt);
						OEField oefSymbol = allocatedRow.findField(19);
						OEField oefSide = allocatedRow.findField(26);
						OEField oefBunchId = allocatedRow.findField(85);

						if (oefSymbol.equals(oefSelectedSymbol) && oefSide.equals(oefSelectedSide) && oefBunchId.equals(oefSelectedBunchId))
						{
							OEMessage allocMessage = OEMessageFactory.createOEMessage(236);
							allocMessage.addField(allocatedRow.findField(19));
							allocMessage.addField(allocatedRow.findField(26));
							allocMessage.addField(allocatedRow.findField(1222));
							allocMessage.addField(allocatedRow.findField(68));
							allocMessage.addField(allocatedRow.findField(84));
							allocMessage.addField(allocatedRow.findField(86));

							allocMessage.addField(allocatedRow.findField(65325));
							allocMessage.addField(allocatedRow.findField(348));
							allocMessage.addField(allocatedRow.findField(29));
							allocMessage.addField(allocatedRow.findField(42));
							
							allocMessage.addField(allocatedRow.findField(885));
							
							allocMessage.addField(allocatedRow.findField(1344));
							
							OEFieldOrderFlag orderFlag = (OEFieldOrderFlag) allocatedRow.findField(127);
							if (orderFlag != null)
							{
								allocMessage.addField(orderFlag.getSolicitedField());
							}
							OEFieldString accountNameField = (OEFieldString) allocatedRow.findField(24);

							allocMessage.addField(accountNameField);
							ABCommissionInfo ABInfo = abCommissionMap.getCommissionInfo(allocatedRow);
							if (ABInfo != null)
							{
								allocMessage.addField(new OEFieldString(65345, ABInfo.getLongName()));
								allocMessage.addField(new OEFieldString(65346, ABInfo.getDisplayName()));
							} else
							{
								allocMessage.addField(allocatedRow.findField(65345));
								allocMessage.addField(allocatedRow.findField(65346));
							}

							allocMessage.addField(allocatedRow.findField(383));
							allocMessage.addField(allocatedRow.findField(1232));
							allocMessage.addField(allocatedRow.findField(508));
							allocMessage.addField(allocatedRow.findField(507));
							allocMessage.addField(allocatedRow.findField(1213));
							allocMessage.addField(allocatedRow.findField(1216));
							allocMessage.addField(allocatedRow.findField(1217));
							allocMessage.addField(allocatedRow.findField(1212));
							allocMessage.addField(allocatedRow.findField(1215));
							allocMessage.addField(allocatedRow.findField(1214));
							allocMessage.addField(allocatedRow.findField(1221));
							
							allocMessage.addField(allocatedRow.findField(388));
							allocMessage.addField(allocatedRow.findField(694));
							allocMessage.addField(allocatedRow.findField(379));
							allocMessage.addField(allocatedRow.findField(377));
							allocMessage.addField(allocatedRow.findField(836));
							allocMessage.addField(allocatedRow.findField(376));
							allocMessage.addField(allocatedRow.findField(378));
							allocMessage.addField(allocatedRow.findField(380));
							allocMessage.addField(allocatedRow.findField(1397));
							allocMessage.addField(allocatedRow.findField(395));
							allocMessage.addField(allocatedRow.findField(87));
							
							allocMessage.addField(allocatedRow.findField(1294));
							allocMessage.addField(allocatedRow.findField(1293));
							allocMessage.addField(allocatedRow.findField(131));
							if (allocatedRow instanceof OETradeMessage)
							{
								// Trade messages can carry several 571 fields, and all of them are
								// copied.
								Vector<OEField> altIDs = ((OETradeMessage)allocatedRow).findFieldsVector(571);
								allocMessage.addAll(altIDs);
							}
							
							OEFieldString fieldAccountType = getAccountTypeField(allocatedRow);
							allocMessage.addField(fieldAccountType);

							allocateSingleView.writeMessage(allocMessage);
						}
					}
				}
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		// Sets the selected row number that was read at the start. This runs even when nothing was
		// selected.
		allocatedView.setSelectedRow(currentRow);
	}
	/**
	 * Turns the integer in field 87 into the account type text in field 65349. The values 1, 2, 4
	 * and 256 each map to their own constant, and any other value, such as 8, falls back to the
	 * margin text.
	 */
	private OEFieldString getAccountTypeField(OEMessage currentMessage)
	{
		OEFieldString returnField = null;

		OEFieldLong fieldAccountType = (OEFieldLong) currentMessage.findField(87);
		int iAccountType = fieldAccountType.getInteger();
		String aType = ABConstants.MARGIN_ACCOUNT;

		switch (iAccountType)
		{
			case 1:
				aType = ABConstants.CASH_ACCOUNT;
				break;
			case 2:
				aType = ABConstants.MARGIN_ACCOUNT;
				break;
			case 4:
				aType = ABConstants.SHORT_ACCOUNT;
				break;
			case 256:
				aType = ABConstants.DVP_ACCOUNT;
				break;
			default:
				break;
		}

		returnField = new OEFieldString(65349, aType);
		return returnField;
	}


	/**
	 * Decides what happens to an open allocate frame when the trade selection changes. Selecting
	 * several rows closes it. Selecting a different single row prompts the user: Yes closes the
	 * frame and opens allocate for the new row, while No tries to reselect the frame's original
	 * row, closing the frame only if that row can no longer be selected. The buttons are
	 * recomputed when no frame is showing afterwards or when the user chose to switch.
	 */
	private void tvListSelectionChange()
	{
		boolean shouldUpdateSelection = false;
		boolean multiRowsSelected = tradeView.getSelectedRows().size() > 1;
		if (multiRowsSelected && isAllocateTradeFrameShowing(allocateTradeScreenId))
		{
			closeAllocateTradeScreen(allocateTradeScreenId);
		} else
		{
			OEMessage selectedMsg = tradeView.getSelectedRow();
			OEMessage originalMsg = (null == allocateTradeFrame) ? null : allocateTradeFrame.getMessage();
			boolean selectionIsDifferent = (null != allocateTradeFrame) && !allocateTradeFrame.isSameAsShowing(selectedMsg);
			if (isAllocateTradeFrameShowing(allocateTradeScreenId) && selectionIsDifferent)
			{
				boolean shouldRevertSelection = true;
				if (null != selectedMsg)
				{
					String title = ALLOCATE_CHANGE_WARNING;
					String msg = ALLOCATE_CHANGE_MSG;
					int result = JOptionPane.showConfirmDialog(this, msg, title, JOptionPane.YES_NO_OPTION);
					if (JOptionPane.YES_OPTION == result)
					{
						closeAllocateTradeScreen(allocateTradeScreenId);
						allocate(false);
						shouldUpdateSelection = true;
						shouldRevertSelection = false;
					}
				}
				if (shouldRevertSelection)
				{
					// When the original row can be reselected, the frame stays open and no button
					// update is forced.
					boolean reverted = tradeView.selectRowWith(originalMsg);
					if (!reverted)
					{
						closeAllocateTradeScreen(allocateTradeScreenId);
					} else
					{
						shouldUpdateSelection = false;
					}
				}
			}
		}
		if (!isAllocateTradeFrameShowing(allocateTradeScreenId) || shouldUpdateSelection)
		{
			updateListSelection();
		}
	}
	public TradeView getTradeView()
	{
		return tradeView;
	}
	public boolean isRefreshing()
	{
		return isRefreshing;
	}

	/**
	 * Recomputes the trade table buttons from the selection, and is skipped while a request or
	 * refresh is outstanding. With several rows, Allocate, Send to IAP, View Bunched and Split are
	 * off, and Bunch is on only if tvCheckSelection passes and the server allows bunching. With
	 * one row, View Bunched and Split need fields 247 and 223, Split also needs field 84 not to be
	 * positive, and Allocate and Send to IAP follow the completion check.
	 */
	private void updateListSelection()
	{
        boolean disableActionButtons = false;
		boolean isBunchable = false;
		if (midRequest || isRefreshing)
		{
			return;
		}
		List<OEMessage> rows = tradeView.getSelectedRows();
		if (rows.size() > 1)
		{
			jbAllocate.setEnabled(false);
			jbSendIAP.setEnabled(false);
			jbViewBunched.setEnabled(false);
			jbUnBunch.setEnabled(false);
			isBunchable = tvCheckSelection(rows);
			if (isBunchable && canBunch())
			{
				jbBunch.setEnabled(true);
			} else
			{
				jbBunch.setEnabled(false);
			}

            // When user feature 86 is on, a selection mixing security types 1 or 4 with types 2 or
            // 3 disables the parent's action buttons. Any other selection enables them.
            if (isAllocMethodSupported()) {
                boolean hasFutureOrFutureOption = isAnySecurityTypeFutureOrFutureOption(rows);
                boolean hasEquityOrOption = isAnySecurityTypeEquityOrOption(rows);
                if (hasFutureOrFutureOption && hasEquityOrOption) {
                    disableActionButtons = true;
                }
            }
        } else
		{
			OEMessage message = tradeView.getSelectedRow();
			if (message != null)
			{
				if (message.findField(247) != null && message.findField(223) != null)
				{
					jbViewBunched.setEnabled(true);
					jbUnBunch.setEnabled(true);
				} else
				{
					jbViewBunched.setEnabled(false);
					jbUnBunch.setEnabled(false);
				}
				if (message.findField(84) != null)
				{
					OEFieldLong oefAllocated = ((OEFieldLong) message.findField(84));
					int iAlloc = oefAllocated.getInteger();
					if (iAlloc > 0)
					{
						jbUnBunch.setEnabled(false);
					}
				}

				jbAllocate.setEnabled(validateDisableUntilComplete(message));
				jbSendIAP.setEnabled(validateDisableUntilComplete(message));

				jbBunch.setEnabled(false);
			}
		}

        if (disableActionButtons) {
            disableActionButtons();
        } else {
            enableActionButtons();
        }
	}

	/**
	 * Returns true when the selected rows could be bunched together. The first non-null row sets
	 * the reference values. Each later row must match its account number, its symbol, head symbol,
	 * side, exchange and currency display strings, and the destination and broker rules the server
	 * switched on. Every row must also have field 84 not positive, match the open/close value of
	 * the last row that carried one, and pass the completion check.
	 */
	private boolean tvCheckSelection(List<OEMessage> rows)
	{
		boolean isValid = true;
		String szSymbol = "";
		String szSide = "";
		String szExchange = "";
		String szCurrency = "";
		int accountNum = 0;
		String destination = "";
		String execBroker = "";
		String primeBroker = "";
		String szHeadSymbol = "";

		boolean isFirstTime = true;
		int bunchedCount = 0;
		OEFieldLong oefAllocated;
		// -1 means no open/close value has been seen yet, so the first row that carries one sets
		// it.
		int lastOpenCloseValue = -1;
		OEFieldOptionOpenClosed optionOpenClosed = null;
		for (OEMessage message : rows)
		{
			if (message == null)
			{
				continue;
			}
			if (isFirstTime)
			{
				szSymbol = OEUtil.getFieldDisplayString(message, 19);
				szHeadSymbol = OEUtil.getFieldDisplayString(message, 1558);
				szSide = OEUtil.getFieldDisplayString(message, 26);
				destination = OEUtil.getFieldDisplayString(message, 42);
				szExchange = OEUtil.getFieldDisplayString(message, 29);
				szCurrency = OEUtil.getFieldDisplayString(message, 348);
				execBroker = OEUtil.getFieldDisplayString(message, 822);
				primeBroker = OEUtil.getFieldDisplayString(message, 826);
				optionOpenClosed = (OEFieldOptionOpenClosed) message.findField(376);
				if (optionOpenClosed != null)
				{
					lastOpenCloseValue = optionOpenClosed.getInteger();
				}
				accountNum = getAccountNumberFromMessage(message);
				isFirstTime = false;
			} else
			{
				String primeB = "";
				String szCrncy = "";
				int acctNum = getAccountNumberFromMessage(message);
				String szSym = OEUtil.getFieldDisplayString(message, 19);
				String szHeadSym = OEUtil.getFieldDisplayString(message, 1558);
				String szSid = OEUtil.getFieldDisplayString(message, 26);
				String dest = OEUtil.getFieldDisplayString(message, 42);
				String szExch = OEUtil.getFieldDisplayString(message, 29);
				szCrncy = OEUtil.getFieldDisplayString(message, 348);
				String execB = OEUtil.getFieldDisplayString(message, 822);
				primeB = OEUtil.getFieldDisplayString(message, 826);

				if (accountNum != acctNum)
				{
					isValid = false;
					break;
				} else if (szSymbol.compareTo(szSym) != 0)
				{
					isValid = false;
					break;
				} else if (szHeadSymbol.compareTo(szHeadSym) != 0)
				{
					isValid = false;
					break;
				} else if (szSide.compareTo(szSid) != 0)
				{
					isValid = false;
					break;
				} else if (szExchange.compareTo(szExch) != 0)
				{
					isValid = false;
					break;
				} else if (szCurrency.compareTo(szCrncy) != 0)
				{
					isValid = false;
					break;
				} else if (forceSameDestination() && !destination.equals(dest))
				{
					isValid = false;
					break;
				} else if (forceSameExecBroker() && (execBroker == null || execB == null || execBroker.length() <= 0 || execB.length() <= 0 || !execBroker.equals(execB)))
				{
					isValid = false;
					break;
				} else if (forceSamePrimeBroker() && !primeBroker.equals(primeB))
				{
					isValid = false;
					break;
				}
				// After a row passes, the broker references move to that row's values, and later
				// rows are compared with it.
				execBroker = OEUtil.getFieldDisplayString(message, 822);
				primeBroker = OEUtil.getFieldDisplayString(message, 826);
			}
			oefAllocated = ((OEFieldLong) message.findField(84));
			if (oefAllocated.getInteger() > 0)
			{ // cannot bunch these
				isValid = false;
				break;
			}

			optionOpenClosed = (OEFieldOptionOpenClosed) message.findField(376);
			if (optionOpenClosed != null)
			{
				int testValue = optionOpenClosed.getInteger();
				if (lastOpenCloseValue > -1 && testValue != lastOpenCloseValue)
				{
					isValid = false;
					break;
				}
				lastOpenCloseValue = testValue;
			}
			OEField oeField = message.findField(247);
			if (oeField != null)
			{
				bunchedCount++;
			}
			// A row that isBunched reports as bunched fails once more than one row so far has
			// carried field 247.
			if (AllocateAccountPanel.isBunched(message) && bunchedCount > 1)
			{
				isValid = false;
				break;
			}
			if (!validateDisableUntilComplete(message))
			{
				isValid = false;
				break;
			}
		}
		return isValid;
	}

	/**
	 * One selected allocated row enables View, Change and Break, but Change and Break turn off if
	 * the row cannot be broken. Several rows disable View and Change and allow Break only when
	 * every one of them can be broken. No selection disables all three.
	 */
	private void avListSelectionChange()
	{
		Vector<OEMessage> rows = allocatedView.getSelectedRows();
		if (rows != null && !rows.isEmpty())
		{
			if (rows.size() == 1)
			{
				jbView.setEnabled(true);
				jbChange.setEnabled(true);
				jbUnallocate.setEnabled(true);
				OEMessage message = rows.get(0);

				if (!isBreakable(message))
				{
					jbChange.setEnabled(false);
					jbUnallocate.setEnabled(false);
				}
			} else if (rows.size() > 1)
			{
				jbView.setEnabled(false);
				jbChange.setEnabled(false);
				jbUnallocate.setEnabled(true);
				if (isAnyNotBreakable(rows))
				{
					jbUnallocate.setEnabled(false);
				}
			}
		} else
		{ // nothing selected; nothing active
			jbView.setEnabled(false);
			jbChange.setEnabled(false);
			jbUnallocate.setEnabled(false);
		}
	}
	
	/**
	 * Uses field 60 when present. Otherwise it looks up the account by the display name in field
	 * 24 in the connection's account collection and uses that account's field 60. Returns 0 for a
	 * null message or when no number can be found.
	 */
	public static int getAccountNumberFromMessage(OEMessage message)
	{
		int returnVal = 0;
		
		if(message != null)
		{
			OEFieldLong acctNum = (OEFieldLong) message.findField(60);
			if(acctNum != null)
			{
				returnVal = acctNum.getInteger();
			}
			else
			{
				String accountString = message.getString(24);
				OEAccountCollection collection = OEServerConnection.getAccountCollection();
				if((collection != null) && (accountString != null))
				{
					OEMessageAccount account = collection.getAccountByDisplayName(accountString);
					if(account != null)
					{
						OEFieldLong acctNum2 = (OEFieldLong) account.findField(60);
						if(acctNum2 != null)
						{
							returnVal = acctNum2.getInteger();
						}
					}
				}
			}
		}
		return returnVal;
	}
	/**
	 * Accepts a message in three cases: its type field holds the trades-only value set by
	 * requestOrderData, its ID is 258 or 259, or isForAccount matches it with the current query
	 * account. With no query account selected, every other message is rejected. The message's sub
	 * ID is its type field when that is a long field, and otherwise the hashed account number from
	 * getAccountNumberFromMessage.
	 */
	private boolean allowMessage(OEMessage message)
	{
		int refID = -1;

		OEField field = message.getType();
		if (field instanceof OEFieldLong)
		{
			refID = ((OEFieldLong) field).getInteger();
		}

		if (refID == ACCOUNT_NUMBER_TRADES_ONLY)
		{
			return true;
		}

		if ((message.getID() == 258) || (message.getID() == 259))
		{
			return true;
		}

		int messageSubID = 0;
		OEMessageAccount account = getAccount();
		if (account != null)
		{
			refID = account.getRefID();
			field = message.getType();
			if (field instanceof OEFieldLong)
			{
				messageSubID = ((OEFieldLong) field).getInteger();
			} else
			{
				messageSubID = OEMessageAccount.hashRefID(getAccountNumberFromMessage(message));
			}

			return isForAccount(refID, messageSubID, message);
		}

		return false;
	}

	/**
	 * The rules are tried in order. The message matches when the IDs are equal and not a group
	 * account number, or when both IDs are 0. For a group account it matches on equal IDs, or on a
	 * sub ID of 0 whose account number is selected in the account model. For a sub ID of 0 it also
	 * matches message IDs 55 and 47, or a hashed account number equal to the ref ID. Anything else
	 * is not for this account.
	 */
	private boolean isForAccount(int refID, int messageSubID, OEMessage message)
	{
		if (refID == messageSubID && !OEMessageAccountGroup.isGroupAccountNumber(messageSubID))
		{
			return true;
		}
		if (refID == 0 && messageSubID == 0)
		{ // master account
			return true;
		}
		if (OEMessageAccountGroup.isGroupAccountNumber(refID))
		{
			if (refID == messageSubID)
			{
				return true;
			}
			if (messageSubID == 0)
			{
				int acctNum = getAccountNumberFromMessage(message);
				if (accountModel.isAccountSelected(acctNum))
				{
					return true;
				}
			}
		}
		if (messageSubID == 0)
		{ // check for trades that do not have accounts
			if ( (message.getID() == 55) || (message.getID() == 47))
			{
				return true;
			}
			
			messageSubID = OEMessageAccount.hashRefID(getAccountNumberFromMessage(message));
			if (refID == messageSubID)
			{
				return true;
			}
		}

		return false;
	}
	public OEFilterData getFilter()
	{
		return oeFilterData;
	}
	
	private boolean filteredMessage(OEMessage message)
	{
		OEFilterData filterData = getFilter();
		return filterData.isMatch(message);
	}

	/**
	 * Repeats the account and filter check from isMessageRelavantToChildren before writing the
	 * message.
	 */
	private void delegateToChildren(OEMessage message)
	{
		if (allowMessage(message))
		{
			boolean isFiltered = filteredMessage(message);
			if (isFiltered)
			{
				handleTradeMessage(message);
			}
		}
	}
	// Used for debug and testing A&B algorithms.
	// allows us to display how many messages
	// we received for a research Symbol
	private final HashMap<String, AtomicInteger> allocsBySymbol = new HashMap<String, AtomicInteger>();

	/**
	 * For message ID 83, counts rows per non-empty symbol. For 259, prints one line per symbol
	 * with its count and then clears the counts. Two 83 messages for one symbol followed by a 259
	 * print that symbol with 2. Any other ID does nothing.
	 */
	private void addABLogInfo(int id, OEMessage message)
	{
		if (message == null)
		{
			return;
		}
		String symbol;
		if (id == 83)
		{
			symbol = message.getSymbol();
			if (symbol == null || symbol.isEmpty())
			{
				return;
			}
			if (allocsBySymbol.containsKey(symbol))
			{
				allocsBySymbol.get(symbol).incrementAndGet();
			} else
			{
				allocsBySymbol.put(symbol, new AtomicInteger(1));
			}
		} else if (id == 259)
		{
			for (String symbol1 : allocsBySymbol.keySet())
			{
				String msg = "A&B symbol=" + symbol1 + ", received ";
				msg += allocsBySymbol.get(symbol1);
				msg += " BunchIDs/Rows on refresh";
				StringOut.println(msg);
			}
			allocsBySymbol.clear();
		}
	}

	/**
	 * Routes a message that passed the checks. Most IDs are written into the trade table, while 82
	 * and 234 go into the allocated table. midRequest is set by 55, 57 and 82 and cleared by 47
	 * and the done handlers. ID 258 starts a refresh that handleReqAllocDone ends, and IDs not
	 * listed are dropped.
	 */
	private void handleTradeMessage(OEMessage message)
	{
		int id = message.getID();
		switch (id)
		{
			case 47:
				tradeView.writeMessage(message);
				midRequest = false;
				break;
			case 55:
			case 57:
				tradeView.writeMessage(message);
				midRequest = true;
				// The start of a new request resets the per-symbol counts used for logging.
				allocsBySymbol.clear();
				break;
			case 58:
				handleReqBunchDone(message);
				break;
			case 75:
				tradeView.writeMessage(message);
				break;
			case 82:
				midRequest = true;
				allocatedView.writeMessage(message);
				break;
			case 83:
				addABLogInfo(id, message);
				tradeView.writeMessage(message);
				break;
			case 89:
				tradeView.writeMessage(message);
				break;
			case 231:
				tradeView.writeMessage(message);
				break;
			case 234:
				allocatedView.writeMessage(message);
				break;
			case 236:
				handleAllocatedData(message);
				break;
			case 258:
				isRefreshing = true;
				break;
			case 259:
				addABLogInfo(id, message);
				handleReqAllocDone(message);
				break;
			default:
				break;
		}
	}

	/**
	 * Marks the bunch part of that account's request as done, keyed by field 60 of the reply, then
	 * writes the reply into the trade table.
	 */
	private void handleReqBunchDone(OEMessage message)
	{
		Integer aNum = message.findField(60).getDataAsInt();
		RequestTracking tracking = pendingRequests.get(aNum);
		if (tracking != null) tracking.clearBunchRequest();
		midRequest = false;
		tradeView.writeMessage(message);
	}

	/**
	 * Marks the allocation part of the request as done and counts the reply. When the count
	 * reaches numDisplayAccounts, the refresh ends and the count resets. The Bunch All buttons
	 * come back if the server allows bunching, and the buttons are recomputed. With
	 * numDisplayAccounts at 0 or 1, the first reply ends the refresh.
	 */
	private void handleReqAllocDone(OEMessage message)
	{
		Integer aNum = message.findField(60).getDataAsInt();
		RequestTracking tracking = pendingRequests.get(aNum);
		if (tracking != null) tracking.clearAllocationRequest();
		midRequest = false;
		numReceivedAccounts++;
		if (numReceivedAccounts >= numDisplayAccounts)
		{
			isRefreshing = false;
			numReceivedAccounts = 0;
			if (canBunch())
			{
				jbBunchAll.setEnabled(true);
				jbBunchAllByRefID.setEnabled(true);
				jbBunchAllByTargetID.setEnabled(true);
			}
			updateListSelection();
		}
		tradeView.writeMessage(message);
	}

	/**
	 * Writes the allocation into the trade table only when no request is outstanding, then works
	 * on a copy for the allocated table so the original stays unchanged. Field 84's value is
	 * copied into 65134, 65133 or 65132, depending on whether the row is security type 1 or 4, an
	 * option, or anything else. Long and display names come from the commission map, or else from
	 * field 24, with field 145 used for the display name when present.
	 */
	private void handleAllocatedData(OEMessage message)
	{
		if (!midRequest)
		{
			tradeView.writeMessage(message);
		}

		message = message.copy();
		if (isSecurityTypeFutureOrFutureOption(message))
		{
			message.replaceField(new OEFieldLong(65134, message.findField(84).getData()));
		} else if (message.isOption())
		{
			message.replaceField(new OEFieldLong(65133, message.findField(84).getData()));
		} else
		{
			message.replaceField(new OEFieldLong(65132, message.findField(84).getData()));
		}
		OEFieldOrderFlag orderFlag = (OEFieldOrderFlag) message.findField(127);
		if (orderFlag != null)
		{
			message.addField(orderFlag.getSolicitedField());
		}

		ABCommissionInfo abInfo = abCommissionMap.getCommissionInfo(message);
		if (abInfo != null)
		{
			message.addField(new OEFieldString(65345, abInfo.getLongName()));
			message.addField(new OEFieldString(65346, abInfo.getDisplayName()));
		} else
		{
			OEFieldString fAccount = (OEFieldString) message.findField(24);
			if (fAccount != null)
			{
				message.addField(new OEFieldString(65345, fAccount.getString()));
				OEFieldString shortName = (OEFieldString) message.findField(145);
				if (shortName != null)
				{
					message.addField(new OEFieldString(65346, shortName.getString()));
				} else
				{
					message.addField(new OEFieldString(65346, fAccount.getString()));
				}

			}
		}
		allocatedView.writeMessage(message);
		allocatedView.setRow();
	}
	/**
	 * Bunching is allowed unless the connected message says it can be disabled. With no connected
	 * message, it is allowed.
	 */
	private boolean canBunch()
	{
		boolean canBunch = true;
		OEConnected oeconn = OEServerConnectionImpl.getConnectedMessage();
		if (oeconn != null)
		{
			canBunch = !oeconn.canDisableAllocateBunch();
		}
		return canBunch;
	}
	/**
	 * Turns off every trade table button while a request is out; handleReqAllocDone and
	 * updateListSelection turn them back on.
	 */
	private void inactivateButtons()
	{
		jbAllocate.setEnabled(false);
		jbSendIAP.setEnabled(false);
		jbBunch.setEnabled(false);
		jbBunchAll.setEnabled(false);
		jbBunchAllByRefID.setEnabled(false);
		jbBunchAllByTargetID.setEnabled(false);
		jbViewBunched.setEnabled(false);
		jbUnBunch.setEnabled(false);
	}
	/** map Integer(accountID) -> RequestTracking pending orders for issued ID */
	private final HashMap<Integer, RequestTracking> pendingRequests = new HashMap<Integer, RequestTracking>();

	/**
	 * Starts loading data for one account, unless a request for it is still pending and less than
	 * two minutes old. It clears that account's rows from both tables, then sends an allocation
	 * account list request (type 341), an order request tagged with the trades-only type, and an
	 * allocation request (type 82). It then records a new RequestTracking under the account
	 * number. The three parts of the tracking are cleared by handleReqAllocAccountsDone,
	 * handleReqBunchDone and handleReqAllocDone.
	 */
	public void requestOrderData(int accountNum)
	{
		Integer aNum = accountNum;
		RequestTracking tracking = pendingRequests.get(aNum);

		if (tracking != null && !tracking.isDead() && tracking.isPending())
		{
			// we are waiting on a response, don't request a new one, 
			// it will not complete correctly if we do.
			StringOut.println("Allocation queries not sent because they are already pending for acct num = " + accountNum);
		} else
		{
			clearAccountEntries(accountNum);
			OEMessage accountList = OEMessageFactory.createOEMessage(341);
			accountList.replaceField(new OEFieldLong(60, accountNum));
			accountList.replaceField(OESettingsData.getIDNum());
			accountList.replaceField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
			OEServerConnection.sendMessage(accountList);

			final OEMessage orderMessage = OEMessageFactory.createOEMessage();
			OEFieldLong typeRefID = new OEFieldLong(48, ACCOUNT_NUMBER_TRADES_ONLY);
			orderMessage.setType(typeRefID);
			orderMessage.replaceField(new OEFieldLong(60, accountNum));
			orderMessage.replaceField(OESettingsData.getIDNum());
			orderMessage.replaceField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
			OEServerConnection.sendMessage(orderMessage);

			final OEMessage allocMessage = OEMessageFactory.createOEMessage(82);
			allocMessage.addField(new OEFieldLong(60, accountNum));
			allocMessage.addField(OESettingsData.getIDNum());
			allocMessage.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
			midRequest = true;
			// midRequest is set and the buttons go off before the last request is sent, so no
			// action can start on half-loaded rows.
			inactivateButtons();
			OEServerConnection.sendMessage(allocMessage);
			tracking = new RequestTracking();
			pendingRequests.put(aNum, tracking);
		}
	}

	/**
	 * Parses a comma-separated list of column field IDs and sets it as the table's column order.
	 * Tokens that are not integers are skipped, so "19,x,26" gives [19, 26]. A null or empty
	 * string leaves the order unchanged.
	 */
	public void setAccountWindowNewColumnOrder(String text, AllocateAccountView oeav)
	{
		if (text != null && text.length() > 0)
		{
			java.util.List<Integer> widths = new java.util.Vector<Integer>();
			StringTokenizer st = new StringTokenizer(text, ",");
			while (st.hasMoreTokens())
			{
				try
				{
					widths.add(Integer.valueOf(st.nextToken()));
				} catch (NumberFormatException nfe)
				{
				}
			}
			oeav.setColumnNewOrder(widths);
		}
	}
	/**
	 * Parses the list the same way as setAccountWindowNewColumnOrder, but the values become column
	 * widths.
	 */
	public void setAccountWindowColumnLayout(String text, AllocateAccountView oeav)
	{
		if (text != null && text.length() > 0)
		{
			java.util.List<Integer> widths = new java.util.Vector<Integer>();
			StringTokenizer st = new StringTokenizer(text, ",");
			while (st.hasMoreTokens())
			{
				try
				{
					widths.add(Integer.valueOf(st.nextToken()));
				} catch (NumberFormatException nfe)
				{
				}
			}
			oeav.setColumnWidths(widths);
		}
	}
	/**
	 * Joins the table's column widths with commas, so [80, 120, 60] gives "80,120,60" and an empty
	 * list gives the empty string.
	 */
	public static String getAccountWindowColumnLayout(AllocateAccountView oeav)
	{
		String retStr = "";
		java.util.List<Integer> widths = oeav.getColumnWidths();
		Iterator<Integer> iterator = widths.iterator();
		while (iterator.hasNext())
		{
			Integer i = iterator.next();
			String num = i.toString();
			retStr = retStr.concat(num);
			if (iterator.hasNext())
			{
				retStr = retStr.concat(",");
			}
		}
		return retStr;
	}
	/**
	 * Joins the column field IDs with commas in the same way.
	 */
	public static String getAccountWindowColumnOrder(AllocateAccountView oeav)
	{
		String retStr = "";
		java.util.List<Integer> ids = oeav.getColumnNewOrder();
		Iterator<Integer> iterator = ids.iterator();
		while (iterator.hasNext())
		{
			Integer i = iterator.next();
			String num = i.toString();
			retStr = retStr.concat(num);
			if (iterator.hasNext())
			{
				retStr = retStr.concat(",");
			}
		}
		return retStr;
	}
	/**
	 * Tracks one account's outstanding request with three flags, for the account list, bunch and
	 * allocation parts, all true at creation, plus the creation time. The request counts as
	 * pending while any flag is still true.
	 */
	private class RequestTracking
	{
		private boolean bAccounts = true;
		private boolean bBunch = true;
		private boolean bAllocation = true;
		private long lastActivity;

		public RequestTracking()
		{
			bAccounts = true;
			bBunch = true;
			bAllocation = true;
			lastActivity = System.currentTimeMillis();
		}

		public void clearAccountsRequest()
		{
			bAccounts = false;
		}
		public void clearBunchRequest()
		{
			bBunch = false;
		}
		public void clearAllocationRequest()
		{
			bAllocation = false;
		}

		// if for some reason the messages do not send back completion messages, 
		// give the user a  chance to try again in 2 minutes
		public boolean isDead()
		{
			boolean retBool = false;
			// lastActivity is set only at creation, so a request created at time t counts as dead
			// from t plus 120001 ms on, whatever replies have arrived since.
			final long TWO_MINUTES = 120000;
			long current = System.currentTimeMillis();
			if (lastActivity + TWO_MINUTES < current)
			{
				retBool = true;
			}
			return retBool;
		}
		public boolean isPending()
		{
			boolean retBool = false;
			if (bAccounts || bBunch || bAllocation)
			{
				retBool = true;
			}
			return retBool;
		}
	}

	/**
	 * Before logon, the layout is kept in autoLoadLayout and only the base class part is applied;
	 * after logon, the table and split settings are applied right away. Toolbar visibility, hidden
	 * tools and the saved toolbar search are applied in both cases, with the toolbar shown when no
	 * setting is stored. A search runs when the toolbar reports that one was loaded.
	 */
	@Override
	public void loadLayout(String name, SettingsData layout)
	{
		if (loggedIn)
		{
			loadTheLayout(name, layout);
		} else
		{
			autoLoadLayout = new AutoLoadLayoutData(name, layout);
			super.loadLayout(name, layout);
		}
		String setting = layout.get(name + TOOLBAR_VISIBLE_STRING, "true");
		toolBar.setVisible(setting.equals("true"));
		String hideToolsStr = layout.get(name + HIDE_TOOLS_LID);
		if (hideToolsStr != null)
		{
			boolean hideTools = hideToolsStr.trim().compareToIgnoreCase("true") == 0;
			toolBar.setToolsHidden(hideTools);
		}

		if (toolBar instanceof AllocationToolBar)
		{
			AllocationToolBar tb = (AllocationToolBar) toolBar;
			boolean doSearch = tb.loadLayoutFromToolbar(layout, name + TOOLBAR_LID);
			if (doSearch)
			{
				tb.doSearch();
			}
		}

		checkUserBanner();
	}
	private AutoLoadLayoutData autoLoadLayout = null;

	/**
	 * Replays the held layout once logon has completed and marks it as loaded. When no layout was
	 * held, the parent's accounts view is unpinned instead.
	 */
	private void loadLayout(AutoLoadLayoutData alld)
	{
		if (alld != null)
		{
			if (alld.autoLoad())
			{
				loadLayout(alld.getName(), alld.getLayout());
				alld.setNeedsLoading(false);
			}
		} else
		{
			parent.unPinAccountsView();
		}
	}

	/**
	 * Applies the split divider, the column order and widths for both tables, the font and the
	 * link value from the layout, then the allocated view's own layout and the banners.
	 */
	public void loadTheLayout(String name, SettingsData layout)
	{
		lastBAVertSplitPaneLocation = layout.getInt(name + LAST_BA_VERT_SPLIT_LOCATION_ID, lastBAVertSplitPaneLocation);
		jSplitAllocation.setDividerLocation(lastBAVertSplitPaneLocation);
		String tvLayoutOrder = layout.get(tradeView.getViewID() + LAYOUTORDER);
		String tvLayoutWidth = layout.get(tradeView.getViewID() + LAYOUTWIDTH);
		String avLayoutOrder = layout.get(allocatedView.getViewID() + LAYOUTORDER);
		String avLayoutWidth = layout.get(allocatedView.getViewID() + LAYOUTWIDTH);

		// layouts saved without a version get an extra column appended
		int currentVersion;
		currentVersion = layout.getInt(name + VERSION_LID, 0);
		// Layouts saved without a version get one more column: ",60" is added to each width list
		// and ",1558" to each field ID list. Widths "80,120" and IDs "19,26" become "80,120,60"
		// and "19,26,1558". Once the layout is saved again with version 1, this step is skipped.
		if (currentVersion == 0)
		{
			//	layout width entries are field IDs and the order should match the layoutOrder entries
			tvLayoutOrder = tvLayoutOrder + ",60";
			tvLayoutWidth = tvLayoutWidth + ",1558";
			avLayoutOrder = avLayoutOrder + ",60";
			avLayoutWidth = avLayoutWidth + ",1558";
		}

		// The strings read from the LAYOUTWIDTH keys are passed as column order and those from
		// LAYOUTORDER as widths, which matches how saveLayout stores them.
		setAccountWindowNewColumnOrder(tvLayoutWidth, tradeView);
		setAccountWindowNewColumnOrder(avLayoutWidth, allocatedView);
		setAccountWindowColumnLayout(tvLayoutOrder, tradeView);
		setAccountWindowColumnLayout(avLayoutOrder, allocatedView);
		changeFont(layout.getFont(name + "account.font.name", name + "account.font.style", name + "account.font.size", LAFSettings.getThemeFont(), true));
		int linked = layout.getInt(name + "Linked", -1);
		// -1 means no link value was saved, and the current one is kept.
		if (linked != -1)
		{
			setLinked(linked);
		}
		allocatedView.loadLayout(name, layout);
		checkBanners();
	}
	@Override
	public void saveLayout(String name, SettingsData layout)
	{
		// Writes everything that loadTheLayout and loadLayout read back, including version 1, so
		// the version-0 column step is skipped on the next load.
		int lastBAVertSplitPaneLocation = jSplitAllocation.getDividerLocation();
		layout.put(name + LAST_BA_VERT_SPLIT_LOCATION_ID, Integer.toString(lastBAVertSplitPaneLocation));
		layout.put(tradeView.getViewID() + LAYOUTORDER, getAccountWindowColumnLayout(tradeView));
		layout.put(tradeView.getViewID() + LAYOUTWIDTH, getAccountWindowColumnOrder(tradeView));
		layout.put(allocatedView.getViewID() + LAYOUTORDER, getAccountWindowColumnLayout(allocatedView));
		layout.put(allocatedView.getViewID() + LAYOUTWIDTH, getAccountWindowColumnOrder(allocatedView));
		layout.putFont(name + "account.font.name", name + "account.font.style", name + "account.font.size", currentFont);
		layout.put(name + "Linked", Integer.toString(getLinked()));
		layout.put(name + VERSION_LID, VERSION_VALUE);

		String setting = "" + toolBar.isVisible();
		layout.put(name + TOOLBAR_VISIBLE_STRING, setting);
		boolean hideTools = toolBar.isToolsHidden();
		layout.put(name + HIDE_TOOLS_LID, hideTools ? "true" : "false");
		allocatedView.saveLayout(name, layout);
		if (toolBar instanceof AllocationToolBar)
		{
			((AllocationToolBar) toolBar).saveToolbarToLayout(layout, name + TOOLBAR_LID);
		}
	}

	public void editAllocationAccounts()
	{
		// Any open edit window is disposed and replaced, so only one exists and incoming messages
		// go to the new one.
		if (editAccounts != null)
		{
			editAccounts.dispose();
			editAccounts = null;
		}
		editAccounts = new ABEditAllocationAccounts(this, abCommissionMap);
		ViewUtil.centerFrameOnParent(editAccounts, parent);
		editAccounts.setVisible(true);
	}
	public void clearTables()
	{
		tradeView.clearTable();
		allocatedView.clearTable();
	}

	public void clearAccountEntries(int accountNum)
	{
		// Removes one account's rows before its data is requested again, so the reloaded rows are
		// not duplicated.
		tradeView.clearAccountEntries(accountNum);
		allocatedView.clearAccountEntries(accountNum);
	}

	/**
	 * The link value: 0 not linked, 1 linked to every window, otherwise the link group plus one. It
	 * is kept here until the tool bar exists; from then on the tool bar's link button holds it, so
	 * a group picked in the button's list counts too, and a value loaded from a layout shows on it.
	 */
	private int linked = LinkButton.NOT_LINKED_ID;

	public void setLinked(int linked)
	{
		// The value is kept here and also pushed to the toolbar's link button when the button
		// exists and shows a different value.
		this.linked = linked;
		LinkButton linkButton = toolBar == null ? null : toolBar.getLinkButton();
		if (linkButton != null && linkButton.getLinkedValue() != linked)
		{
			linkButton.setLinked(linked);
		}
	}

	public int getLinked()
	{
		// Once the link button exists, its value is used; before that, the stored value is
		// returned.
		LinkButton linkButton = toolBar == null ? null : toolBar.getLinkButton();
		return linkButton == null ? linked : linkButton.getLinkedValue();
	}

	/** 
	 * Basic Cycle request to change symbol in this view if conditions are met. 
	 */
	public void changeSymbol(String symbol, CycleEventManager.CycleWindowEvent event)
	{
		// Acts only on basic cycle events and only when linked. A value of 1 follows every window,
		// and any other non-zero value follows only the window whose number equals it. For
		// example, a link value of 3 follows window 3 and ignores window 2. A null symbol is
		// logged and still passed on.
		if (!event.isBasicCycleType())
		{
			return;
		}
		if (getLinked() == 0)
		{
			return;
		}
		if ((getLinked() == 1) || (getLinked() == event.windowNum().intValue()))
		{
			if (symbol == null)
			{ // this should never happen!
				// print debug and continue.
				StringOut.println(47, "Null symbol sent from " + event.getSource());
			}
			setLinkedSymbolName(symbol);
		}
	}

	/**
	 * Read and change the symbol in this view and refresh the accounts 
	 * needed in this view.
	 * @param symbol String symbol to be used as the current symbol for this view
	 */
	public void setLinkedSymbolName(String symbol)
	{
		// The symbol is turned into its display form first. Setting the filter and toolbar text
		// and refreshing the accounts then run through InvokeLater, which hands the symbol back
		// through getObject.
		SymbologyInfo symbologyInfo = new SymbologyInfo(symbol);
		if (null != symbologyInfo)
		{
			symbol = symbologyInfo.getDisplayString();
		}

		new InvokeLater(symbol)
		{
			@Override
			public void run()
			{
				String symbol = (String) super.getObject();

				OEFilterData filterData = getFilter();
				if (filterData != null)
				{
					OESearchCriteria searchCriterea = filterData.getSearchCriteria();
					if (searchCriterea != null)
					{
						searchCriterea.setToolBarSymbol(symbol);
					}
				}

				if (toolBar instanceof AllocationToolBar)
				{
					((AllocationToolBar) toolBar).setSymbolText(symbol);
				}
				refreshAccounts();
			}
		}.invoke();
	}

	public void checkBanners()
	{
		checkUserBanner();
		checkOtherBanners();
	}

	public void checkBanners(boolean noUser)
	{
		// Sets the user banner from the caller's flag instead of from the selected accounts, then
		// updates the other banners.
		banneredPanel.setUserVisible(noUser);
		checkOtherBanners();
	}

	private void checkOtherBanners()
	{
		// When the toolbar asks for the filter banner, it is shown with the toolbar's filter text;
		// otherwise the filter text is cleared and the banners are hidden. Without a toolbar
		// nothing changes.
		if (getToolBar() != null)
		{
			if (getToolBar().getShowFilterBanner())
			{
				banneredPanel.setDisplayFilterBanner(true);
				checkFilterBanner();
			} else
			{
				banneredPanel.setDisplayFilterBanner(false);
				banneredPanel.setFilterString("");
				banneredPanel.hideBanners();
			}
		}
	}

	private void checkFilterBanner()
	{
		String filterStr = getToolBar().getDisplayFilterString();
		banneredPanel.setFilterString(filterStr);
	}
	private void checkUserBanner()
	{
		// The user banner is shown when no account is selected in the account model.
		if (accountModel != null)
		{
			List<AccountNode> list = accountModel.getSelectedAccounts();
			boolean noUser = list == null || list.isEmpty();
			banneredPanel.setUserVisible(noUser);
		}
	}
	public void doToolBarSearchCriterea(SymbolData symbolData, String symbolString, String userName, String refID, String destString, List<Integer> exchangeCodeList)
	{
		// Copies the toolbar search values into the filter's search criteria, asks for fresh data
		// and shows the criteria's banner text. Without search criteria, no refresh happens and
		// the banner text is cleared.
		String filterStr = "";
		OEFilterData filterData = getFilter();
		if (filterData != null)
		{
			OESearchCriteria searchCriterea = filterData.getSearchCriteria();

			if (searchCriterea != null)
			{
				searchCriterea.setToolBarSymbolData(symbolData);
				searchCriterea.setToolBarSymbol(symbolString);
				searchCriterea.setToolBarUserName(userName);
				searchCriterea.setToolBarRefID(refID);
				searchCriterea.setToolBarDest(destString);
				searchCriterea.setToolBarExchange(exchangeCodeList);
				filterStr = searchCriterea.getFilterBannerString();
				refreshAccounts();
			}
		}


		banneredPanel.setFilterString(filterStr);
	}


	public void setEnabledToolBarButton(final String name, final boolean enabled)
	{
		final Component button = toolBar.getNamedButton(name);
		if (button != null)
		{
			button.setEnabled(enabled);
		}
		// The edit name also drives the allocation edit menu item, whether or not a button with
		// that name exists.
		if ("edit".equals(name))
		{
			toolBar.setAllocationEditMenuItemEnabled(enabled);
		}
	}
	/**
	 * Last font applied through changeFont; saveLayout stores it in the layout.
	 */
	private Font currentFont = LAFSettings.getThemeFont();
	private static final String TOOLBAR_VISIBLE_STRING = "TBVisible";
	private static final String LAST_BA_VERT_SPLIT_LOCATION_ID = "BAVertSplitLoc";
	private static final String HIDE_TOOLS_LID = "HideTools";
	private static final String TOOLBAR_LID = "abc.toolbar";
	private static final String VERSION_LID = "version";
	private static final String VERSION_VALUE = "1";

	@Override
	public void changeFont(Font newFont)
	{
		// A null font is ignored and the current font kept; otherwise the font is stored for
		// saveLayout and passed to the base view.
		if (newFont != null)
		{
			currentFont = newFont;
			super.changeFont(newFont);
		}
	}


	public void doPrefrences()
	{
		// Saves the allocated view's preferences into the settings and then shows the preferences
		// dialog with them. If the dialog ends with action 1 and saving the defaults succeeds, the
		// font and the preferences of this view and of any open child frames are reloaded. The
		// parent's action panels are redone on action 1 whether or not saving succeeded.
		AllocatePrefs prefsDialog = new AllocatePrefs(parent);
		try
		{
			SettingsData settings = parent.getSettingsData();
			allocatedView.savePreferences(settings);
			prefsDialog.initComponents(settings, this);
			prefsDialog.setVisible(true);
			if (prefsDialog.getButtonAction() == 1)
			{
				if (prefsDialog.saveDefaults(settings))
				{
					changeFont(settings.getFont("account.font.name", "account.font.style", "account.font.size", LAFSettings.getThemeFont(), true));
					allocatedView.loadPreferences(settings);

					if (allocateSingleView != null)
					{
						allocateSingleView.loadPreferences(settings);
					}

					if (allocateTradeFrame != null)
					{
						allocateTradeFrame.loadPreferences(settings);
					}
				}
				parent.doActionPanels();
			}
			prefsDialog.dispose();
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}

	/**
	 * Print the trade table and the allocated table with its totals. 
	 */
	@Override
	public void print(boolean showPreview)
	{
		// The trade table prints on its own, and the allocated table prints with its totals table,
		// keyed by the table it belongs to, in landscape with no title.
		List<JTable> tables = new ArrayList<JTable>(2);
		final JTable totalsOwner = allocatedView.getTableView();
		final JTable totalsTable = allocatedView.getTotalsTable();

		tables.add(tradeView.getTableView());
		tables.add(totalsOwner);

		final HashMap<JTable, JTable> totalsTables = new HashMap<>(1);
		totalsTables.put(totalsOwner, totalsTable);

		PDFPrint.instance().printTablesWithTotals(tables, totalsTables, "", PDFPrint.ORIENTATION.LANDSCAPE, showPreview);
	}

	private OEViewUpdateListener updateListener;

	@Override
	public void handleUpdate(UpdateReceivedEvent event)
	{
		Object source = event.getSource();

		// An update is used when the account link is on and the update came from another window,
		// or when it came from this view's own account search. Only message ID 61716 then changes
		// the account selection. The user banner is refreshed for every update.
		if ((parent.isAccountLinked() && !cameFromUs(source)) || cameFromSearch(source))
		{
			Object obj = event.getUpdate();
			if (obj instanceof OEMessage)
			{
				OEMessage message = (OEMessage) obj;
				if (message.getID() == 61716)
				{
					accountModel.handleCycledAccountSelect(message, source);
				}
			}
		}
		checkUserBanner();
	}

	private boolean cameFromSearch(Object source)
	{
		boolean fromUs = false;
		if (source instanceof OEAccountSearch)
		{
			Object owner = ((OEAccountSearch) source).getOwner();
			fromUs = owner == this;
		}
		return fromUs;
	}

	/**
	 * An update counts as coming from this view when its source is this view's account model, or a
	 * component inside the same ILFrame as this view.
	 */
	private boolean cameFromUs(Object source)
	{
		boolean fromUs = false;
		if (source instanceof AccountModel)
		{
			AccountModel srcAccountModel = (AccountModel) source;
			if (srcAccountModel == accountModel)
			{
				fromUs = true;
			}
		} else if (source instanceof Component)
		{
			ILFrame parentILFrame = ViewUtil.getILFrame((Component)source);
			if (parentILFrame == ViewUtil.getILFrame(this))
			{
				fromUs = true;
			}
		}
		return fromUs;
	}

	/**
	 * Bunching rules copied from the connected message at logon; all of them are false until then.
	 */
	private boolean isDestinationSame, isExecBrokerSame, isPrimeBrokerSame, disableUntilComplete;

	private void setClientMessageFlags()
	{
		OEConnected oeconn = OEServerConnectionImpl.getConnectedMessage();
		if (oeconn != null)
		{
			isDestinationSame = oeconn.isForceSameDestination();
			disableUntilComplete = oeconn.isDisableUntilComplete();
			isExecBrokerSame = oeconn.isForceSameExecBroker();
			isPrimeBrokerSame = oeconn.isForceSamePrimeBroker();
		}
	}
	private boolean disableUntilComplete()
	{
		return disableUntilComplete;
	}
	public boolean forceSameDestination()
	{
		return isDestinationSame;
	}
	public boolean forceSameExecBroker()
	{
		return isExecBrokerSame;
	}
	public boolean forceSamePrimeBroker()
	{
		return isPrimeBrokerSame;
	}

	@Override
	public TableModel getExportableTableModel()
	{
		return allocatedView.getTableView().getModel();
	}

	@Override
	public TableModel getExportableTableModelTotals()
	{
		return allocatedView.getTotalsTableModel();
	}

	@Override
	public JTable getExportableTable()
	{
		return allocatedView.getTableView();
	}

	@Override
	public JTable getExportableTableTotals()
	{
		return allocatedView.getTotalsTable();
	}

	/**
	 * Sums field 84 over allocated rows whose symbol equals the given one and, when a name is
	 * given, whose field 24 equals it; a null name takes every account. Rows whose field 26 is 2
	 * or 3 count as negative, so 100 with side 1 and 40 with side 2 give 60. An exception is
	 * printed and the sum reached so far is returned.
	 */
	public int getAllocationAmt(String allocationAccountName, String symbol)
	{
		int allocatedAmount = 0;
		try
		{
			List<MessageTableRowAdaptor> rowList = allocatedView.getRows();
			for (MessageTableRowAdaptor rowAdaptor : rowList)
			{
				OEMessage allocatedRow = rowAdaptor.getOrderMessage();
				if (allocatedRow != null)
				{
					String messageSymbol = allocatedRow.getSymbol( );
					OEFieldLong tradeType = rowAdaptor.getLong(26);
					int sign = 1;
					if (tradeType.getInteger() == 2 || tradeType.getInteger() == 3)
					{
						sign = -1;
					}
					OEField allocatedField = allocatedRow.findField(84);
					OEFieldString accountNameField = (OEFieldString) allocatedRow.findField(24);
					if (allocationAccountName != null && !allocationAccountName.equals(accountNameField.getString()))
					{
						continue;
					}

					if (symbol.equals(messageSymbol))
					{
						allocatedAmount += sign * allocatedField.getDataAsInt();
					}

				}
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return allocatedAmount;
	}

	@Override
	public AllocationToolBar getToolBar()
	{
		return (AllocationToolBar) toolBar;
	}

	@Override
	public void setInitialFocus()
	{
		// Focus starts on the toolbar's symbol field.
		AllocationToolBar toolbar = (AllocationToolBar) toolBar;
		toolbar.requestSymbolTextFocus();
	}


	/**
	 * Class for handling action oriented Allocation and Bunching,
	 * extends ActionABCommissionMapHandler to also toggle this view's listeners
	 */
	public class MyActionABCommissionMapHandler extends ActionABCommissionMapHandler
	{

		/**
		 * Calls the base handler first, then this view's own method. Those methods check
		 * isListener, so repeated calls neither register twice nor remove twice.
		 */
		@Override
		protected void removeListeners()
		{
			super.removeListeners();
			ABCView.this.removeListeners();
		}

		@Override
		protected void addListeners()
		{
			super.addListeners();
			ABCView.this.addListeners();
		}
	}

	public ActionABCommissionMapHandler getActionABCommissionMapHandler()
	{
		return actionABCommissionMapHandler;
	}

    /**
     * Repaints the view when the global defaults service changes; other services are ignored.
     */
    @SuppressWarnings("serial")
	private class OEColorsChanged extends EREventListener
    {
        public OEColorsChanged(Object target)
        {
            super(target);
        }

        @Override
        public void doEvent(EventObject event)
        {
            if (event instanceof OEServiceChangedEvent)
            {
                Object service = ((OEServiceChangedEvent) event).getService();
                if (service instanceof String && ((String) service).equals("global.defaults.changed"))
                {
                    repaint();
                }

            }
        }
    }
	/**
	 * Resubscribes to the selected accounts, with this view as the requester.
	 */
	public void refreshAccounts()
	{
		accountModel.subscribeToSelectedAccounts(this, true);
	}
	

	/**
	 * Button bar that makes its buttons transparent and, under the system look and feel on
	 * Windows, gives them a margin of 3 by 6 pixels.
	 */
	private static class ButtonPanel extends LAFButtonbarPanel
	{
		public ButtonPanel()
		{
		}
		public void addButton(JComponent comp)
		{
			if (comp instanceof JButton)
			{
				JButton button = (JButton) comp;
				button.setOpaque(false);
				if (LAFSettings.isSystemLookAndFeel() && LookAndFeelUtil.isWindows())
				{
					button.setMargin(new Insets(3, 6, 3, 6));
				}
			}
			super.add(comp);
		}
	}

	/**
	 * Closes and forgets the allocate frame only when the given ID belongs to the frame held here;
	 * an older ID or null leaves it alone. The buttons are recomputed in every case.
	 */
	private void closeAllocateTradeScreen(String screenId)
	{
		boolean isSameWindow = (allocateTradeFrame != null) && (screenId != null) && screenId.equals(this.allocateTradeFrame.getScreenId());
		if (isSameWindow)
		{
			if (isAllocateTradeFrameShowing(screenId))
			{
				allocateTradeFrame.close();
			}
			allocateTradeFrame = null;
		}
		updateListSelection();
	}

	private boolean isAllocateTradeFrameShowing(String screenId)
	{
		// True only when a frame is held, is on screen and has the given screen ID.
		return (allocateTradeFrame != null) && allocateTradeFrame.isShowing() && (screenId != null) && screenId.equals(allocateTradeFrame.getScreenId());
	}
	private String allocateTradeScreenId;
	private Point allocateTradeLocation;
	private Point actionConfirmDialogLocation;
	private boolean actionConfirmDialogExpanded;

	/**
	 * Reads field 245 as the security type. It falls back to 3 when the message or the field is
	 * missing, so such rows join the same group as type 3.
	 */
	public int getSecurityType(OEMessage message)
	{
		int fieldType = 3;
		if (message != null)
		{
			OEField field = message.findField(245);
			if (field != null && field instanceof OEFieldLong)
			{
				fieldType = ((OEFieldLong) field).getInteger();
			}
		}
		return fieldType;
	}
	private boolean isAnyNotBreakable(List<OEMessage> messages)
	{
		boolean allBreakable = true;

		for (OEMessage message : messages)
		{
			if (!isBreakable(message))
			{
				allBreakable = false;
				break;
			}
		}
		return !allBreakable;
	}
	private boolean isBreakable(OEMessage message)
	{
		// A null row is not breakable. A row is also not breakable when it is security type 1 or 4
		// while feature 86 is on, or when its field 1723 is true.
		if (message == null)
		{
			return false;
		}
		boolean breakable = true;
		if (isSecurityTypeFutureOrFutureOption(message) && isAllocMethodSupported())
		{
			breakable = false;
		}
		Boolean nonBreakableFlag = message.getBooleanValue(1723);
		if (nonBreakableFlag != null && nonBreakableFlag.booleanValue())
		{
			breakable = false;
		}
		return breakable;
	}
	private boolean isAnySecurityTypeFutureOrFutureOption(List<OEMessage> messages) {
		boolean flag = false;

		for (OEMessage message : messages) {
			if (isSecurityTypeFutureOrFutureOption(message)) {
				flag = true;
				break;
			}
		}

		return flag;
	}
	private boolean isAnySecurityTypeEquityOrOption(List<OEMessage> messages) {
		boolean flag = false;

		for (OEMessage message : messages) {
			if (isSecurityTypeEquityOrOption(message)) {
				flag = true;
				break;
			}
		}
		return flag;
	}
	private boolean isSecurityTypeFutureOrFutureOption(OEMessage message)
	{
		int securityType = getSecurityType(message);
		return (securityType == 1) || securityType == 4;
	}

	private boolean isSecurityTypeEquityOrOption(OEMessage message) {
		int securityType = getSecurityType(message);
		return (securityType == 3) || securityType == 2;
	}

    private boolean isAllocMethodSupported() {
        return UserData.getMasterUser().isFeatureEnabled(86);
    }


	@Override
	public TableModel getExportableTableModelSelected()
	{
		return null;
	}
	/**
	 * Prefers the toolbar's active symbol. Otherwise it returns the subscribed symbol of each
	 * selected trade message, and null when there is neither.
	 */
	public List<String> getActiveSymbolList()
	{
		ArrayList<String> retval = null;
		AllocationToolBar toolBar = getToolBar();
		SymbolData sd = (toolBar == null) ? null : toolBar.getActiveSymbolData();
		String sdStr = (sd == null) ? null : sd.getSubscribedSymbolString();
		if (sdStr != null)
		{
			retval = new ArrayList<String>(1);
			retval.add(sdStr);
			return retval;
		}

		List<OEMessage> msgList = getSelectedTrades();
		if (msgList != null && !msgList.isEmpty())
		{
			retval = new ArrayList<String>(msgList.size());
			for (OEMessage msg : msgList)
			{
				if (msg instanceof OETradeMessage)
				{
					retval.add(OEUtil.getSubscribedSymbolString((OETradeMessage) msg));
				}
			}
		}
		return retval;
	}
	public void setActiveSymbol(String subscribeStr)
	{
		AllocationToolBar toolbar = getToolBar();
		if (toolbar!=null && subscribeStr!=null)
		{
			toolbar.setSymbolText(subscribeStr);
		}
	}

	/**
	 * Handle NACS by refreshing allocation accounts, otherwise execute the completeListener directly
	 * @param accountNum
	 * @param completeListener
	 */
	public static void beginRefreshAllocationAccounts(final int accountNum, Runnable completeListener) {
		// For a NACS trading account, the callback runs only after the refresh reply or its
		// timeout. Other accounts run it right away, posted to the Swing thread when called from
		// another thread.
		if (ABEditAllocationAccounts.isNACSTradingAccount(accountNum)) {
	    	new AllocationAccountRefresh(accountNum, completeListener);
		}
		else {
	    	// not NACS no need to refresh or wait.
		    if (!SwingUtilities.isEventDispatchThread()) SwingUtilities.invokeLater(completeListener);
		    else completeListener.run();			
		}
	}
	
	/**
	 * Sends an allocation account list request (type 341) for the account, carrying the ID and
	 * connection fields.
	 */
	private static void refreshAllocationAccounts(final int accountNum) {
		final OEMessage requestAllocAcctList = OEMessageFactory.createOEMessage(341);
		requestAllocAcctList.replaceField(new OEFieldLong(60, accountNum));
		requestAllocAcctList.replaceField(OESettingsData.getIDNum());
		requestAllocAcctList.replaceField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
		requestAllocAcctList.toString(2);
		OEServerConnection.sendMessage(requestAllocAcctList);
	}
	/**
	 * One-shot wait for an allocation account refresh. It registers for received messages, starts
	 * a 5.5 second timer that fires once, and sends the request. Whichever comes first, a reply
	 * with ID 338 or the timer, runs the callback once on the Swing thread. dispose clears the
	 * callback so the second event does nothing.
	 */
	private static class AllocationAccountRefresh implements OEMessageReceivedHandler<OEMessageReceivedEvent>, ActionListener {

		private Runnable refreshCompleteListener;
		private Timer timer;
		private OEMessageReceivedListener<OEMessageReceivedEvent> messageListener = null;

		public AllocationAccountRefresh(int accountNum, Runnable completeListener) {
			refreshCompleteListener = completeListener;
			timer = new Timer(5500, this);
			timer.setRepeats(false);
			messageListener = OEMessageReceivedListener.newListener(this, this);
			EventRegistry.addListener("OEMessageReceivedEvent", messageListener);
			timer.start();
			refreshAllocationAccounts(accountNum);
		}
		
		/**
		 * Unregisters the listener, stops the timer and drops the callback. Each part acts only
		 * while it is still set, so a repeated call changes nothing.
		 */
		private void dispose() {
			if (messageListener != null) {
				EventRegistry.removeListener("OEMessageReceivedEvent", this);
				messageListener = null;
			}
			if (timer != null && timer.isRunning()) {
				timer.stop();
				timer = null;
			}
			refreshCompleteListener = null;
		}

		@Override
		public void handleMessage(OEMessageReceivedEvent e) {
			OEMessage message = e.getMessage();
	    	final int type = message.getID();
    		StringOut.println(message.toString(2));
	    	// Any reply with ID 338 ends the wait, without checking which account it is for.
	    	if(338 == type) {
				notifyCompleteListener();
			}
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			notifyCompleteListener();
		}
		
		private void notifyCompleteListener() {
			// The callback is read before dispose clears it, so it still runs once, while any
			// later call finds it null.
			Runnable listener = refreshCompleteListener;
			dispose();
			if (listener != null) {
				if (!SwingUtilities.isEventDispatchThread()) SwingUtilities.invokeLater(listener);
				else listener.run();
			}
		}
		
	}
    


}
