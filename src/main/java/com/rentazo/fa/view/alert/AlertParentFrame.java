package com.rentazo.fa.view.alert;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.connection.OEAuthenticationHelper;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Frame that hosts an AlertMainView. It shows the alert server's availability in its title and
 * handles its own window events.
 */
public class AlertParentFrame extends MainFrame implements NeboParent, WindowListener, AlertServerStateListener {

	// -------------------------------------------------------------------------
	// Class Members
	// -------------------------------------------------------------------------
	public static final String LAYOUT_ID = "AlertF";

	// -------------------------------------------------------------------------
	// Instance Data
	// -------------------------------------------------------------------------
	AlertMainView alertMainView;
	/**
	 * Stays null until the first availability callback, so the title is plain "Alerts" until then.
	 */
	private String connectionMsg = null;

	/** The width of the frame shown on the first run of the program */
	protected int defaultFrameWidth = ScaleUtil.deriveSize( 530 );

	/** The height of the frame shown on the first run of the program */
	protected int defaultFrameHeight = ScaleUtil.deriveSize( 250 );

	// -------------------------------------------------------------------------
	// String ResourceHandler required for this object
	// -------------------------------------------------------------------------

	protected static final String OESERVER_CONNECTED_STRING = AlertParentFrame.theStringBundle.getString( "LPF_OESERVER_CONNECTED" );

	// -------------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------------

	public AlertParentFrame() {
		super();
		init();
	}

	public void init() {
		// Registers with the alert service before the view exists. A callback at this point only
		// touches connectionMsg and the title.
		addListeners();
		alertMainView = new AlertMainView( this );

		setSize( defaultFrameWidth, defaultFrameHeight );

		// A docking frame already has a view container. Otherwise this frame builds its own and
		// places the view in the content pane itself.
		if ( isDockingFrame() ) {
			getViewContainer().setView( alertMainView );
		} else {
			getContentPane().setLayout( new BorderLayout() );
			setViewContainer( new ViewContainer() );
			getViewContainer().setView( alertMainView );
			getContentPane().add( alertMainView, BorderLayout.CENTER );
		}

		setDefaultCloseOperation( DISPOSE_ON_CLOSE );
		// Runs last, once the view is created and placed.
		loadAlertSettings();
	}

	// -------------------------------------------------------------------------
	// Methods
	// -------------------------------------------------------------------------

	private void addListeners() {
		AlertServerMessageService.instance().addServiceConnectionListener( this );
		this.addWindowListener( this );
	}

	private void removeListeners() {
		AlertServerMessageService.instance().removeServiceConnectionListener( this );
		this.removeWindowListener( this );
	}

	public String getLayoutID() {
		return LAYOUT_ID;
	}

	public AlertMainView getAlertMainView() {
		return alertMainView;
	}

	public void loadAlertSettings() {
		alertMainView.loadAlertSettings();
	}

	public void toggleToolBar() {
		alertMainView.toggleToolBar();
	}

	public boolean isToolBarVisible() {
		return super.isToolBarVisible();
	}

	public void setStatus( final int dataAttempt ) {
	}

	public void setVisible( final boolean isVisible ) {

		if ( isVisible ) {
			// Runs on every show, not only the first.
			OEAuthenticationHelper.getInstance().startConnection( AlertServerMessageService.instance() );

		}

		// Enforce the window layout lock setting.
		ToolBar toolBar = alertMainView.getToolBar();

		if ( toolBar != null ) {
			// The lock setting is applied before the frame becomes visible, so it appears in the
			// current lock state.
			toolBar.setWindowLayoutLocked( getIsLockedWindow() );
		}

		super.setVisible( isVisible );
	}

	public void dispose() {
		// Save the alert settings before releasing the view
		saveAlertSettings();
		// Deregisters so the service no longer calls serviceAvailable on a disposed frame.
		removeListeners();
		alertMainView.cleanup();
		super.dispose();
	}

	public void loadLayout( final String inLayout, final SettingsData settingsData ) {
		super.loadLayout( inLayout, settingsData );
		alertMainView.loadLayout( inLayout, settingsData );

	}

	/**
	 * A window opened without a saved layout shows the alert log's default columns.
	 */
	@Override
	protected void initDefaults() {
		alertMainView.loadDefaultLogColumns( getLayoutID() );
	}

	public void saveAlertSettings() {
		alertMainView.saveAlertSettings();
	}

	/**
	 * Iconifies the frame
	 */
	public void minimizeWindow() {
		setState( Frame.ICONIFIED );
	}

	/**
	 * Restores the frame to its normal state
	 */
	public void maximizeWindow() {
		setState( Frame.NORMAL );
	}

	public void saveLayout( final String inLayout, final SettingsData settingsData ) {
		super.saveLayout( inLayout, settingsData );
		// The frame's layout is written first, then the view's into the same SettingsData.
		alertMainView.saveLayout( inLayout, settingsData );

		// save any options that might have changed
		saveAlertSettings();
	}

	// -------------------------------------------------------------------------
	// Implementation of WindowListener
	// -------------------------------------------------------------------------

	/**
	 * Invoked when the user attempts to close the window from the window's system menu. Posts a closed window event.
	 */
	public void windowClosing( final WindowEvent e ) {
		final ClosedWindowEvent cWindowEvent = new ClosedWindowEvent( this, this );
		EventRegistry.postEvent( "ClosedWindow", cWindowEvent );
	}

	/**
	 * Invoked when the window is activated.
	 */
	public void windowActivated( final WindowEvent e ) {
	}

	/**
	 * Invoked when a window has been closed.
	 */
	public void windowClosed( final WindowEvent e ) {
	}

	/**
	 * Invoked when the window is deactivated.
	 */
	public void windowDeactivated( final WindowEvent e ) {
	}

	/**
	 * Invoked when a window is changed from a normal to a minimized state.
	 */
	public void windowIconified( final WindowEvent e ) {
	}

	/**
	 * Invoked when a window is changed from a minimized to a normal state.
	 */
	public void windowDeiconified( final WindowEvent e ) {
	}

	/**
	 * Invoked the first time the window is made visible.
	 */
	public void windowOpened( final WindowEvent e ) {
	}

	public void showTrendlinePanel() {
		alertMainView.setSelectedView( 4 );
	}

	public void showAlertsLogPanel() {
		alertMainView.setSelectedView( 3 );
	}

	private void setConnectionString( final String msg ) {
		connectionMsg = msg;
	}

	private String getConnectionString() {
		return connectionMsg;
	}

	public void setTitle() {
		// Reapplies the computed title, for example "Alerts -- Alert Server Online".
		setTitle( getTitle() );
	}

	public String getTitle() {
		String title = "Alerts";

		// The suffix already begins with " -- ", so it is appended with no separator.
		if ( getConnectionString() != null ) {
			title += getConnectionString();
		}

		return title;

	}

	@Override
	public void serviceAvailable( final boolean isAvailable ) {
		if ( isAvailable ) {
			setConnectionString( " -- Alert Server Online" );
		} else {
			setConnectionString( " -- Alert Server Offline" );
		}

		// The title is recomputed on every availability change, even when the state is unchanged.
		setTitle();
	}

	@Override
	public void setIsAwayFromDesk( final boolean isAwayFromDesk ) {
	}

}
