/*
 * Hosts a futures change-order ticket in a dialog, with a target summary below the ticket, four
 * action-button panels around it and an optional plugin strip underneath. Construction runs init,
 * which wires up the ticket, the plugin manager and an order-message listener, and then
 * loadPreferredLayout, which applies saved action-panel preferences. Order messages, service
 * changes and plugin events are forwarded to the ticket, the summary or the plugin manager while
 * they are set. Calling dispose directly, through closeFrame or by closing the window records the
 * location with the owner, releases the ticket and plugins, and removes the message listener.
 */
package com.rentazo.fa.view.oe.futures;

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
import com.rentazo.fa.view.oe.OEChangeParentOwner;
import com.rentazo.fa.view.oe.OEMasterView;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.TargetSummaryPanel;
import com.rentazo.fa.view.oe.preferences.OrderEntryActions;
import com.rentazo.fa.view.plugin.ChangeTicketPluginManager;
import com.rentazo.fa.view.plugin.ChangeTicketPluginParent;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class FuturesChangeOrderDialog extends NiDialog
		implements NeboParent, OEMessageReceivedHandler<OEMessageReceivedEvent>, WindowListener, ChangeTicketPluginParent
{

	public static String LAYOUT_ID = "OrderParentF";

	private static final String CHANGE_ORDER = "Change Order";

	/**
	 * Set in init and cleared in dispose; after that, message forwarding, focus requests and
	 * initDefaultButtons no longer have a ticket to work on.
	 */
	private FuturesChangeOrderTicket changeView;

	/**
	 * May be null, as with the single-argument constructor; when set, it receives the dialog's
	 * screen location during dispose.
	 */
	private OEChangeParentOwner owner;

	/**
	 * Registered in init under the OEMessageReceivedEvent name, and it calls back into this
	 * dialog's handleMessage.
	 */
	private OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;

	// Futures Action Button Panels
	private ActionButtonListPanel futuresLeftActionPanel = null;
	private ActionButtonListPanel futuresRightActionPanel = null;
	private ActionButtonListPanel futuresTopActionPanel = null;
	private ActionButtonListPanel futuresBottomActionPanel = null;
	/**
	 * Created along with the field, so it already exists when init gives it the order message; it
	 * sits below the ticket in the change view panel.
	 */
	private TargetSummaryPanel targetSummary = new TargetSummaryPanel();

//* Plugin Managers
private JPanel pluginContainerPanel = null;
/**
 * Built in init from the ticket; it supplies the plugin container panel and receives the events
 * that notifyPlugins forwards.
 */
private ChangeTicketPluginManager pluginManager = null;

	/**
	 * Constructs an application modal change order dialog without parent or owner.
	 */
	public FuturesChangeOrderDialog( FuturesChangeOrderTicket inOEView )
			throws Exception
	{
		// Passes no parent and no owner, so dispose has no owner to report the location to.
		this( null, null, inOEView, Dialog.ModalityType.APPLICATION_MODAL );
	}

	/**
	 * Constructs a change order dialog for the given change order ticket.
	 */
	public FuturesChangeOrderDialog( Container parent, OEChangeParentOwner owner,
			FuturesChangeOrderTicket inView, Dialog.ModalityType modal )
			throws Exception
	{
		super( parent, CHANGE_ORDER, modal );

		this.owner = owner;
		// A false result from init is reported as OEUserCancelException, so callers can treat it
		// as a cancel.
		if (!init( inView ))
		{
			throw new OEUserCancelException();
		}
		this.setResizable( true );

		// Must run after init, because it configures the four action panels that init creates and
		// reads defaults from the ticket that init stores.
		loadPreferredLayout();
	}

	private boolean init( FuturesChangeOrderTicket inChangeView ) throws Exception
	{

		// Rejects a missing ticket before any plugin or listener is set up, so nothing has to be
		// undone.
		if (inChangeView == null)
		{
			throw new Exception( "OEView cannot be null" );
		}

		changeView = inChangeView;

		final OrderMessage message = inChangeView.getSourceMessage();

		// The plugin panel is built here so the layout step below can check whether it exists and
		// has plugins to show.
		pluginManager = new ChangeTicketPluginManager( inChangeView );
		pluginManager.initPluginPanel();
		pluginContainerPanel = pluginManager.getPluginContainerPanel();
		
		// Starts the ticket with this dialog as its parent before the ticket is placed in the
		// layout.
		changeView.startView( this );
		
		// The summary shows the target of the order being changed, taken from the ticket's source
		// message.
		targetSummary.setOrderMessage( message );

		messageListener = OEMessageReceivedListener.newListener( this, this );

		EventRegistry.addListener( "OEMessageReceivedEvent", messageListener );
		addWindowListener( this );

//* Create panel containing both the changeview and change target summary		
		JPanel changeViewPanel = new JPanel(new BorderLayout());
		changeViewPanel.setBorder( LineBorder.createGrayLineBorder() );
		changeViewPanel.add( changeView, BorderLayout.CENTER );
		changeViewPanel.add( targetSummary, BorderLayout.SOUTH );

//* Create action button panels
		createFuturesActionPanels();

//* Create main panel containing the changeViewPanel and action button panels		
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add( changeViewPanel, BorderLayout.CENTER );
		mainPanel.add( futuresLeftActionPanel, BorderLayout.WEST );
		mainPanel.add( futuresRightActionPanel, BorderLayout.EAST );
		mainPanel.add( futuresTopActionPanel, BorderLayout.NORTH );
		mainPanel.add( futuresBottomActionPanel, BorderLayout.SOUTH );

//* Place the mainPanel and plugin container panel on the dialog content panel		
		getContentPane().setLayout( new BorderLayout() );
		getContentPane().add( mainPanel, BorderLayout.CENTER );
		
		// The plugin strip goes below the main panel only if a container exists, at least one
		// plugin is loaded and the change-order preference is on; the preference defaults to
		// false, so when it is absent the strip stays hidden.
		if(pluginContainerPanel != null && pluginManager.getPluginCount() > 0)
		{
			OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
			boolean showPlugins = oeDefaults.getBooleanProperty( null,
			"preference.defaults.changeOrder.showChangeTicketPlugins", false );
			if(showPlugins)
				getContentPane().add( pluginContainerPanel, BorderLayout.SOUTH );
		}

		inChangeView.setTitle();

		// Sizes the dialog to the preferred size of everything added above.
		pack();

		return true;

	}

	/**
	 * Creates the action button panels for the Futures order ticket
	 */
	protected void createFuturesActionPanels()
	{
		// side panels use 1, top and bottom panels use 0 as first argument
		futuresLeftActionPanel = new ActionButtonListPanel( 1, 0, null, false );
		futuresRightActionPanel = new ActionButtonListPanel( 1, 0, null, false );
		futuresTopActionPanel = new ActionButtonListPanel( 0, 0, null, false );
		futuresBottomActionPanel = new ActionButtonListPanel( 0, 0, null, false );

		// All four panels accept the same four action types, so any of these actions can sit on
		// any side.
		futuresLeftActionPanel.addButtonType( ExtendedProperties.class );
		futuresLeftActionPanel.addButtonType( OrderAction.class );
		futuresLeftActionPanel.addButtonType( RoutingAction.class );
		futuresLeftActionPanel.addButtonType( OrderChangeTicketAction.class );

		futuresRightActionPanel.addButtonType( ExtendedProperties.class );
		futuresRightActionPanel.addButtonType( OrderAction.class );
		futuresRightActionPanel.addButtonType( RoutingAction.class );
		futuresRightActionPanel.addButtonType( OrderChangeTicketAction.class );

		futuresTopActionPanel.addButtonType( ExtendedProperties.class );
		futuresTopActionPanel.addButtonType( OrderAction.class );
		futuresTopActionPanel.addButtonType( RoutingAction.class );
		futuresTopActionPanel.addButtonType( OrderChangeTicketAction.class );

		futuresBottomActionPanel.addButtonType( ExtendedProperties.class );
		futuresBottomActionPanel.addButtonType( OrderAction.class );
		futuresBottomActionPanel.addButtonType( RoutingAction.class );
		futuresBottomActionPanel.addButtonType( OrderChangeTicketAction.class );
	}

	/**
	 * Copies the swappable type, visibility and shared button font for each side from the
	 * preferences; createFuturesActionPanels must have run first.
	 */
	public void setFuturesActionPanel( OrderEntryActions orderEntryActions )
	{
		futuresLeftActionPanel.setSwappableType( orderEntryActions.getSwappableActionLeft() );
		futuresLeftActionPanel.setVisible( orderEntryActions.isShowActionLeft() );
		futuresLeftActionPanel.setFont( orderEntryActions.getActionButtonFont() );

		futuresRightActionPanel.setSwappableType( orderEntryActions.getSwappableActionRight() );
		futuresRightActionPanel.setVisible( orderEntryActions.isShowActionRight() );
		futuresRightActionPanel.setFont( orderEntryActions.getActionButtonFont() );

		futuresTopActionPanel.setSwappableType( orderEntryActions.getSwappableActionTop() );
		futuresTopActionPanel.setVisible( orderEntryActions.isShowActionTop() );
		futuresTopActionPanel.setFont( orderEntryActions.getActionButtonFont() );

		futuresBottomActionPanel.setSwappableType( orderEntryActions.getSwappableActionBottom() );
		futuresBottomActionPanel.setVisible( orderEntryActions.isShowActionBottom() );
		futuresBottomActionPanel.setFont( orderEntryActions.getActionButtonFont() );
	}

	private void loadPreferredLayout()
	{
		// The ticket's own defaults come first; the global order-entry defaults are used when the
		// ticket is gone or returns none.
		OrderEntryDefaults defaults = null;
		if (changeView != null)
			defaults = changeView.getDefaults();
		if (defaults == null)
			defaults = OESettingsData.getDefaults();

		// The layout name comes from getTicketTypeName, which gives orderparentf.futures for
		// futures.
		OrderEntryActions orderEntryActions = new OrderEntryActions( defaults,
				getTicketTypeName( "futures" ) );

		SettingsData settingsData = null;
		String settingsID = "OrderParentFDefault";

		// Saved layouts are read from the master user's settings collection at index 0 under a
		// fixed id.
		SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection( 0 );

		if (setColl != null)
		{
			settingsData = setColl.get( settingsID );
		}

		// When saved settings exist, the preferences and then each panel's button layout are
		// loaded from them; when they don't, only the default preferences are applied and the
		// panels keep their buttons as created.
		if (settingsData != null)
		{
			orderEntryActions.loadLayout( settingsID, settingsData );
			setFuturesActionPanel( orderEntryActions );
			loadActionPreferredLayout( settingsID, settingsData );
		}
		else
		{
			setFuturesActionPanel( orderEntryActions );
		}
	}

	private void loadActionPreferredLayout( String name, SettingsData layout )
	{
		// Each panel's key joins the settings id, a side tag and the futures view id with dots,
		// for example OrderParentFDefault.LeftA. followed by OEMasterView.FUTURES_VIEW.
		futuresLeftActionPanel.loadLayout( name + "."
				+ "LeftA" + "."
				+ OEMasterView.FUTURES_VIEW, layout );

		futuresRightActionPanel.loadLayout( name + "."
				+ "RightA" + "."
				+ OEMasterView.FUTURES_VIEW, layout );

		futuresTopActionPanel.loadLayout( name + "."
				+ "TopA" + "."
				+ OEMasterView.FUTURES_VIEW, layout );

		futuresBottomActionPanel.loadLayout( name + "."
				+ "BottomA" + "."
				+ OEMasterView.FUTURES_VIEW, layout );

		// Buttons are enabled only after their saved layouts have loaded.
		futuresLeftActionPanel.enableButtons();

		futuresRightActionPanel.enableButtons();

		futuresTopActionPanel.enableButtons();

		futuresBottomActionPanel.enableButtons();

		// Turns off the action button popup menu on every panel in this dialog.
		futuresLeftActionPanel.setShowActionButtonPopupMenu( false );
		futuresRightActionPanel.setShowActionButtonPopupMenu( false );
		futuresTopActionPanel.setShowActionButtonPopupMenu( false );
		futuresBottomActionPanel.setShowActionButtonPopupMenu( false );
	}

	public void initDefaultButtons() throws Exception
	{
		// Binds the ticket's default and close buttons to keyboard actions; changeView must still
		// be set, so call this before dispose.
		installKeyboardActions( changeView.getDefaultButton(), changeView.getCloseButton() );
	}

	@Override
	public void setStatus( int status )
	{

	}

	@Override
	public void handleMessage( OEMessageReceivedEvent e )
	{
		// Messages that arrive after dispose find changeView null and are dropped.
		if (changeView != null)
		{
			changeView.handleMessage( e );
		}
	}

	public void handleServiceMessage( OEServiceChangedEvent e )
	{
		if (changeView != null)
		{
			changeView.handleServiceMessage( e );
		}
	}

	public void closeFrame()
	{
		dispose();
	}

	@Override
	public void dispose()
	{

		// The location is read while the window still exists, before super.dispose releases it.
		if (owner != null)
			owner.setLastLocation( getLocation() );

		if (changeView != null)
		{
			changeView.dispose();
			changeView = null;
		}

//* Remove the plugin manager		
		if (pluginManager != null)
		{
			pluginManager.dispose();
			pluginManager = null;
		}
		
		EventRegistry.removeListener( "OEMessageReceivedEvent", this );
		messageListener = null;

		super.dispose();
	}

	@Override
	public void setVisible( boolean b )
	{

		// Focus is requested only when showing, and before the window becomes visible.
		if (changeView != null && b)
		{
			changeView.requestInitialFocus();
		}

		super.setVisible( b );
	}

	@Override
	public void setCurrentColorScheme( ColorScheme newCS )
	{

	}

	@Override
	public void changeSymbol( String symbol, CycleEventManager.CycleWindowEvent event )
	{
		// Symbol changes from cycle events are ignored by this dialog.
		return;
	}

	@Override
	public void windowClosing( WindowEvent e )
	{
		// Closing the window runs the full dispose cleanup, including owner location and listener
		// removal.
		dispose();
	}

	@Override
	public void windowActivated( WindowEvent e )
	{

	}

	@Override
	public void windowClosed( WindowEvent e )
	{

	}

	@Override
	public void windowDeactivated( WindowEvent e )
	{

	}

	@Override
	public void windowIconified( WindowEvent e )
	{

	}

	@Override
	public void windowDeiconified( WindowEvent e )
	{

	}

	@Override
	public void windowOpened( WindowEvent e )
	{

	}

	public OEView getOEView()
	{
		return changeView;
	}

	/**
	 * Builds the lower case layout name for the given ticket type, e.g. "futures".
	 * 
	 * @param ticketType
	 * @return the ticket type name
	 */
	private String getTicketTypeName( String ticketType )
	{
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append( "OrderParentF" );
		stringBuffer.append( "." );
		stringBuffer.append( ticketType );

		// Example: for "futures" the buffer holds OrderParentF.futures and the method returns
		// orderparentf.futures.
		return stringBuffer.toString().toLowerCase();
	}

	@Override
	public void notifyPlugins(AutoPluginActionEvent event)
	{
		if(event == null)
			return;
			
		// event type 11: symbol changed
		if(event.getEventType() == 11)
		{
			// The event object is cast to SymbolData; a null object leaves the summary unchanged.
			SymbolData symbolData = (SymbolData) event.getEventObject();
			if(symbolData != null && targetSummary != null)
				targetSummary.setSymbolData( symbolData );
		}
		
		// Every non-null event, symbol changes included, is then passed on to the plugins.
		if(pluginManager != null)
			pluginManager.notifyPlugins( event );
	}
	
	/**
	 * Returns the NTarget representing the current target.
	 * 
	 * @return the NTarget of the current order.
	 */
	public NTarget getTargetForChangeTicketAction()
	{
		// Returns the summary's current target, or null only when there is no summary panel.
		if(targetSummary != null)
		{
			return targetSummary.getTarget();
		}
		return null;
	}

}
