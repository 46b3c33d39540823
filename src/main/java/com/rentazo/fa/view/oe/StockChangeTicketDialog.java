/*
 * Builds a resizable dialog around a StockChangeTicket, with a target summary strip below the
 * ticket, action-button panels on its four sides and an optional plugin panel. The constructor
 * runs initView to wire the ticket, plugin manager, message listener and layout, then applies the
 * saved action-panel layout and installs keyboard actions for the ticket's default and close
 * buttons. Order messages and service messages are forwarded to the ticket while it exists. Plugin
 * events carrying symbol data update the target summary first and are then passed to the plugin
 * manager. Closing the window runs dispose, which records the location with the owner, releases
 * the ticket and plugins, and unregisters the message handler.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEUserCancelException;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.OrderChangeTicketAction;
import com.rentazo.fa.data.plugin.action.defaultactions.RoutingAction;
import com.rentazo.fa.data.properties.ExtendedProperties;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.NiDialog;
import com.rentazo.fa.view.action.ActionButtonListPanel;
import com.rentazo.fa.view.oe.preferences.OrderEntryActions;
import com.rentazo.fa.view.plugin.ChangeTicketPluginManager;
import com.rentazo.fa.view.plugin.ChangeTicketPluginParent;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

/**
 * This is the view object for the dialog version of the OESecurityChangeView
 */

public class StockChangeTicketDialog extends NiDialog implements NeboParent,
		OEMessageReceivedHandler<OEMessageReceivedEvent>, WindowListener, ChangeTicketPluginParent
{
	/**
	 * Base for both layout keys used here: the settings ID "OrderParentFDefault" and the
	 * lowercased ticket type name "orderparentf.stocks".
	 */
	public static final String LAYOUT_ID = "OrderParentF";

	/**
	 * Set in initView and nulled by dispose, so every method that forwards to the ticket checks it
	 * for null first.
	 */
	protected StockChangeTicket changeView;

	/**
	 * May be null; it is used only to store the dialog's last location when the dialog is
	 * disposed.
	 */
	private final OEChangeParentOwner owner;

	protected OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;

	// action panels for stocks order types. Call setStocksActionPanel() to update changes
	private ActionButtonListPanel stocksLeftActionPanel = null;
	private ActionButtonListPanel stocksRightActionPanel = null;
	private ActionButtonListPanel stocksTopActionPanel = null;
	private ActionButtonListPanel stocksBottomActionPanel = null;

	// Target Summary panel at the bottom of the dialog
	private TargetSummaryPanel targetSummary = new TargetSummaryPanel();

	// plugin
	private JPanel pluginContainerPanel = null;
	/**
	 * Created per dialog from the ticket in initView, and disposed and nulled in dispose.
	 */
	private ChangeTicketPluginManager pluginManager = null;

	/**
	 * The order matters: initView creates the action panels and sets changeView, and both later
	 * calls depend on them.
	 */
	public StockChangeTicketDialog(Container parent, OEChangeParentOwner owner, StockChangeTicket inOEView, Dialog.ModalityType modal) throws Exception
	{
		super(parent, "oe change", modal);
		this.owner = owner;

		// A false result is turned into a user-cancel exception, so the caller never gets a
		// half-built dialog.
		if (!initView(inOEView))
		{
			throw new OEUserCancelException();
		}

		loadActionPanelPreferredLayout();

		installKeyboardActions(changeView.getDefaultButton(), changeView.getCloseButton());

		setResizable(true);
	}

	/**
	 * Rejects a null ticket with a plain Exception. It then sets up plugins, starts the ticket
	 * with this dialog as parent, and registers for messages and window events before building the
	 * layout. The result is true on every path that does not throw.
	 */
	private boolean initView(StockChangeTicket inChangeView) throws Exception
	{
		if (inChangeView == null)
		{
			throw new Exception("Change dialog OEView cannot be null");
		}

		changeView = inChangeView;
		OrderMessage message = inChangeView.getSourceOrderMessage();

		// init plugins
		pluginManager = new ChangeTicketPluginManager(inChangeView);
		pluginManager.initPluginPanel();
		pluginContainerPanel = pluginManager.getPluginContainerPanel();

		// Runs after the plugin manager has been created from the same ticket.
		changeView.startView(this);

		// Target Summary panel at the bottom of the dialog
		targetSummary.setOrderMessage(message);

		// Wraps this dialog as both source and handler; registering it under the event name routes
		// order messages to handleMessage.
		messageListener = OEMessageReceivedListener.newListener(this, this);
		EventRegistry.addListener("OEMessageReceivedEvent", messageListener);
		addWindowListener(this);

		// The four panel fields stay null until this runs, so it has to come before they are added
		// to mainPanel.
		createStocksActionPanels();

		// The gray border encloses only the ticket and its summary; the side panels sit outside it
		// in mainPanel.
		JPanel viewPanel = new JPanel(new BorderLayout());
		viewPanel.setBorder(LineBorder.createGrayLineBorder());
		viewPanel.add(changeView, BorderLayout.CENTER);
		viewPanel.add(targetSummary, BorderLayout.SOUTH);

		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(viewPanel, BorderLayout.CENTER);
		mainPanel.add(stocksLeftActionPanel, BorderLayout.WEST);
		mainPanel.add(stocksRightActionPanel, BorderLayout.EAST);
		mainPanel.add(stocksTopActionPanel, BorderLayout.NORTH);
		mainPanel.add(stocksBottomActionPanel, BorderLayout.SOUTH);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPanel, BorderLayout.CENTER);

		// plugins panel
		if (pluginContainerPanel != null && pluginManager.getPluginCount() > 0)
		{
			// The plugin panel is added only when plugins exist and this preference is set; the
			// preference defaults to false.
			OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
			boolean showPlugins = oeDefaults.getBooleanProperty(
					null, "preference.defaults.changeOrder.showChangeTicketPlugins", false);

			if (showPlugins)
			{
				getContentPane().add(pluginContainerPanel, BorderLayout.SOUTH);
			}
		}

		setTitle(changeView.computeTitle());

		return true;
	}

	/**
	 * Returns null once the dialog has been disposed.
	 */
	public OEView getOEView()
	{
		return changeView;
	}

	/** Called when the user closes the dialog. */

	@Override
	public void dispose()
	{
		// The location is read before super.dispose, while the window still has it.
		if (owner != null)
		{
			owner.setLastLocation(getLocation());
		}

		if (changeView != null)
		{
			changeView.dispose();
			changeView = null;
		}

		if (pluginManager != null)
		{
			pluginManager.dispose();
			pluginManager = null;
		}

		EventRegistry.removeListener("OEMessageReceivedEvent", this);
		messageListener = null;
		super.dispose();
	}

	/**
	 * The left and right panels are vertical and the top and bottom panels horizontal; all four
	 * accept the same four button types.
	 */
	private void createStocksActionPanels()
	{
		stocksLeftActionPanel = new ActionButtonListPanel(SwingConstants.VERTICAL, 0, null, false);
		stocksRightActionPanel = new ActionButtonListPanel(SwingConstants.VERTICAL, 0, null, false);
		stocksTopActionPanel = new ActionButtonListPanel(SwingConstants.HORIZONTAL, 0, null, false);
		stocksBottomActionPanel = new ActionButtonListPanel(SwingConstants.HORIZONTAL, 0, null, false);
		stocksLeftActionPanel.addButtonType(ExtendedProperties.class);
		stocksLeftActionPanel.addButtonType(OrderAction.class);
		stocksLeftActionPanel.addButtonType(RoutingAction.class);
		stocksLeftActionPanel.addButtonType(OrderChangeTicketAction.class);
		stocksRightActionPanel.addButtonType(ExtendedProperties.class);
		stocksRightActionPanel.addButtonType(OrderAction.class);
		stocksRightActionPanel.addButtonType(RoutingAction.class);
		stocksRightActionPanel.addButtonType(OrderChangeTicketAction.class);
		stocksTopActionPanel.addButtonType(ExtendedProperties.class);
		stocksTopActionPanel.addButtonType(OrderAction.class);
		stocksTopActionPanel.addButtonType(RoutingAction.class);
		stocksTopActionPanel.addButtonType(OrderChangeTicketAction.class);
		stocksBottomActionPanel.addButtonType(ExtendedProperties.class);
		stocksBottomActionPanel.addButtonType(OrderAction.class);
		stocksBottomActionPanel.addButtonType(RoutingAction.class);
		stocksBottomActionPanel.addButtonType(OrderChangeTicketAction.class);
	}

	/**
	 * Applies each side's swappable type and visibility, and gives all four panels the same button
	 * font.
	 */
	private void setStocksActionPanel(OrderEntryActions orderEntryActions)
	{
		stocksLeftActionPanel.setSwappableType(orderEntryActions.getSwappableActionLeft());
		stocksLeftActionPanel.setVisible(orderEntryActions.isShowActionLeft());
		stocksLeftActionPanel.setFont(orderEntryActions.getActionButtonFont());
		stocksRightActionPanel.setSwappableType(orderEntryActions.getSwappableActionRight());
		stocksRightActionPanel.setVisible(orderEntryActions.isShowActionRight());
		stocksRightActionPanel.setFont(orderEntryActions.getActionButtonFont());
		stocksTopActionPanel.setSwappableType(orderEntryActions.getSwappableActionTop());
		stocksTopActionPanel.setVisible(orderEntryActions.isShowActionTop());
		stocksTopActionPanel.setFont(orderEntryActions.getActionButtonFont());
		stocksBottomActionPanel.setSwappableType(orderEntryActions.getSwappableActionBottom());
		stocksBottomActionPanel.setVisible(orderEntryActions.isShowActionBottom());
		stocksBottomActionPanel.setFont(orderEntryActions.getActionButtonFont());
	}

	/**
	 * Takes defaults from the ticket, falling back to the global order-entry defaults when there
	 * is no ticket or it has none. A saved layout is looked up in the master user's settings
	 * collection 0 under "OrderParentFDefault". If one is found, it is loaded into the actions
	 * before they are applied and then into each panel. Otherwise the panels get only the
	 * defaults.
	 */
	private void loadActionPanelPreferredLayout()
	{
		OrderEntryDefaults defaults = null;
		if (changeView != null)
		{
			defaults = changeView.getDefaults();
		}

		if (defaults == null)
		{
			defaults = OESettingsData.getDefaults();
		}

		OrderEntryActions orderEntryActions = new OrderEntryActions(defaults, getTicketTypeName("stocks"));
		SettingsData settingsData = null;
		String settingsID = LAYOUT_ID + "Default";
		SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);

		if (setColl != null)
		{
			settingsData = setColl.get(settingsID);
		}

		if (settingsData != null)
		{
			orderEntryActions.loadLayout(settingsID, settingsData);
			setStocksActionPanel(orderEntryActions);
			loadActionPanelPreferredLayout(settingsID, settingsData);
		}
		else
		{
			setStocksActionPanel(orderEntryActions);
		}
	}

	/**
	 * Each panel reads its own key, for example name + ".LeftA." + STOCK_VIEW. Enabling the
	 * buttons and turning off their popup menus happens only on this path, that is, only when
	 * saved settings exist.
	 */
	private void loadActionPanelPreferredLayout(String name, SettingsData layout)
	{
		stocksLeftActionPanel.loadLayout(name + "." + "LeftA" + "."
				+ OEMasterView.STOCK_VIEW, layout);
		stocksRightActionPanel.loadLayout(name + "." + "RightA" + "."
				+ OEMasterView.STOCK_VIEW, layout);
		stocksTopActionPanel.loadLayout(name + "." + "TopA" + "."
				+ OEMasterView.STOCK_VIEW, layout);
		stocksBottomActionPanel.loadLayout(name + "." + "BottomA" + "."
				+ OEMasterView.STOCK_VIEW, layout);
		stocksLeftActionPanel.enableButtons();
		stocksRightActionPanel.enableButtons();
		stocksTopActionPanel.enableButtons();
		stocksBottomActionPanel.enableButtons();
		stocksLeftActionPanel.setShowActionButtonPopupMenu(false);
		stocksRightActionPanel.setShowActionButtonPopupMenu(false);
		stocksTopActionPanel.setShowActionButtonPopupMenu(false);
		stocksBottomActionPanel.setShowActionButtonPopupMenu(false);
	}

	/**
	 * Status flags are ignored by this dialog.
	 */
	@Override
	public void setStatus(int flag)
	{
	}

	/**
	 * Messages that arrive after dispose are dropped, because changeView is null by then.
	 */
	@Override
	public void handleMessage(OEMessageReceivedEvent e)
	{
		if (changeView != null)
		{
			changeView.handleMessage(e);
		}
	}

	public void handleServiceMessage(OEServiceChangedEvent e)
	{
		if (changeView != null)
		{
			changeView.handleServiceMessage(e);
		}
	}

	/**
	 * When the dialog is modal, super.setVisible(true) blocks until it closes, so the focus
	 * request has to come first.
	 */
	@Override
	public void setVisible(boolean visible)
	{
		if (changeView != null && visible)
		{
			changeView.requestInitialFocus();
		}

		super.setVisible(visible);
	}

	@Override
	public void setCurrentColorScheme(ColorScheme newCS)
	{

	}

	@Override
	public void changeSymbol(String symbol, CycleEventManager.CycleWindowEvent event)
	{

	}

	// WINDOW LISTENER INTERFACE
	//---------------------------------------------------------
	@Override
	public void windowClosing(WindowEvent e)
	{
		// Closing the window releases the ticket, the plugins and the message handler through
		// dispose.
		dispose();
	}

	@Override
	public void windowActivated(WindowEvent e)
	{
	}

	@Override
	public void windowClosed(WindowEvent e)
	{
	}

	@Override
	public void windowDeactivated(WindowEvent e)
	{
	}

	@Override
	public void windowIconified(WindowEvent e)
	{
	}

	@Override
	public void windowDeiconified(WindowEvent e)
	{
	}

	@Override
	public void windowOpened(WindowEvent e)
	{
	}

	/**
	 * For example, "stocks" becomes "OrderParentF.stocks" and then "orderparentf.stocks".
	 */
	private String getTicketTypeName(String ticketType)
	{
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(LAYOUT_ID);
		stringBuffer.append(".");
		stringBuffer.append(ticketType);
		return stringBuffer.toString().toLowerCase();
	}

	@Override
	public void notifyPlugins(AutoPluginActionEvent event)
	{
		if (event == null)
		{
			return;
		}

		// event type 11 carries the symbol data
		if (event.getEventType() == 11)
		{
			SymbolData symbolData = (SymbolData) event.getEventObject();
			if (symbolData != null && targetSummary != null)
			{
				targetSummary.setSymbolData(symbolData);
			}
		}

		// The target summary is updated before the plugins see the same event.
		if (pluginManager != null)
		{
			pluginManager.notifyPlugins(event);
		}
	}

	/**
	 * Returns the target of the target summary panel.
	 * 
	 * @return the target, or null if there is no target summary panel
	 */
	public NTarget getTargetForChangeTicketAction()
	{
		if (targetSummary != null)
		{
			return targetSummary.getTarget();
		}
		return null;
	}
}
