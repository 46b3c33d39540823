/*
 * Top-level window for the User Strategy view, which may be docked or stand alone. The constructor
 * first tries to log in to the OE server when not yet authenticated, then creates a
 * UserSpreadView. It places the view in the docking container, or in a new container and
 * BorderLayout content pane, and sizes the frame. Layout loading and saving, toolbar toggling,
 * title updates and focus are passed on to that view. Closing, through the window listener or the
 * Escape action once initEscapeKeyboardShortcut has been called, posts a "ClosedWindow" event.
 * dispose tears down the view, the Escape mapping and the listener before the frame itself.
 */
package com.rentazo.fa.view.oe.userspread;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEUserCancelException;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Top level frame for the User Strategy ( UserSpread ) window
 *
 */
public class UserSpreadFrame extends MainFrame	implements NeboParent 
{
	/**
	 * Window id returned by getLayoutID.
	 */
	public static final String LAYOUT_ID = "UserSpreadF";

	/**
	 * docking layout state used by the default constructor
	 */
	private final static Set<DockingState> DOCKING_LAYOUT_STATE = Collections.unmodifiableSet(EnumSet
	        .of(DockingState.NOT_SET));

	/**
	 * Created in the constructor and used by most overrides below.
	 */
	private UserSpreadView view;
	/**
	 * 960 x 600 scaled by ScaleUtil.deriveSize; applied as the last step of the constructor.
	 */
	private int defaultFrameWidth = ScaleUtil.deriveSize(960);

	private int defaultFrameHeight = ScaleUtil.deriveSize(600);

	private static final String TITLE = "User Defined Strategies";
	private static final String CLOSE_WINDOW = "closeWindow";
	/* Used to allow for close of this window by pressing the esc key */
	private CloseWindowAction closeWindowAction = new CloseWindowAction();
	/**
	 * Read by authenticateToOEServer after login; it starts false.
	 */
	private boolean userCanceled = false;
	/**
	 * Kept in a field so dispose can detach the same listener.
	 */
	private WindowAdapter windowListener = null;

	@SuppressWarnings( {"serial"} )
	private class CloseWindowAction	extends AbstractAction {

		// Posts the same "ClosedWindow" event as the window listener, with this frame as both
		// source and window, and leaves the actual closing to whoever handles the event.
		@Override
		public void actionPerformed(final ActionEvent evt) {
			final ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(
			        UserSpreadFrame.this, UserSpreadFrame.this);
			EventRegistry.postEvent("ClosedWindow", cWindowEvent);
		}
	}

	/**
	 * Default Constructor
	 * 
	 * @throws Exception
	 */
	public UserSpreadFrame() throws Exception
	{
		// The default constructor uses a docking state holding only NOT_SET.
		this(DOCKING_LAYOUT_STATE);
	}

	/**
	 * Constructor used to instantiate the components that comprise the User Strategy Window.
	 * 
	 * @throws Exception
	 */
	public UserSpreadFrame(final Set<DockingState> dockingLayoutState) throws Exception
	{
		super(dockingLayoutState);
		// Login runs only when not already authenticated. Any failure, including a user cancel, is
		// printed and swallowed, so the view is still built without a connection.
		if (!OEServerConnection.isAuthenticated()) {
			try {
				authenticateToOEServer();
			}
			catch (final Exception e) {
				StringOut.printException(e);
			}
		}
		/* instantiate the User Spread View */
		view = new UserSpreadView(this);

		// A docking frame already has a view container. A standalone frame needs a new one plus
		// the view added to its own content pane.
		if (isDockingFrame()) {
			getViewContainer().setView(view);
		}
		else {
			setViewContainer(new ViewContainer());
			getViewContainer().setView(view);
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(view, BorderLayout.CENTER);
		}

		setTitle(TITLE);
		if (!isDockingFrame()) {
			// pack is overridden below to do nothing, so this call has no effect; the size comes
			// from setSize at the end.
			pack();
		}
		// The frame disposes itself on close, and the listener added next posts "ClosedWindow"
		// while it closes.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		/* Posts a ClosedWindow event when the window is closing */
		windowListener = new WindowAdapter() {

			@Override
			public void windowClosing(final WindowEvent event) {
				final ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(
				        UserSpreadFrame.this, UserSpreadFrame.this);
				EventRegistry.postEvent("ClosedWindow", cWindowEvent);
			}
		};
		addWindowListener(windowListener);
		// Set last, so the scaled default size wins over anything set earlier in construction.
		setSize(this.defaultFrameWidth, this.defaultFrameHeight);
	}

	/**
	 * returns reference to the user spread view.
	 * 
	 * @return reference to the spread view
	 */
	public UserSpreadView getExchangeSpreadView()
	{
		return view;
	}

	/**
	 * getter for window id
	 */
	@Override
	public String getLayoutID()
	{
		return LAYOUT_ID;
	}

	/**
	 * Packing is disabled; the frame keeps its default size
	 */
	@Override
	public void pack()
	{
	}

	/**
	 * Does nothing for this window
	 * 
	 * @param message
	 */
	public void setOEDefaults(@SuppressWarnings( "unused" ) final OEMessage message)
	{
	}

	@Override
	public void setStatus(@SuppressWarnings( "unused" ) final int state)
	{
	}

	@Override
	public void changeSymbol(@SuppressWarnings( "unused" ) final String symbol,
	        @SuppressWarnings( "unused" ) final CycleEventManager.CycleWindowEvent cWindowEvent)
	{
	}

	@Override
	public void loadLayout(final String windowName, final SettingsData settings)
	{
		super.loadLayout(windowName, settings);
		// Base layout loads first, then the view's, so the view's state is applied on top of the
		// base.
		view.loadLayout(windowName, settings);
		// Re-applies toolbar visibility from the just-loaded state, then refreshes the title.
		setWantToolBarVisible(isToolBarVisible());
		updateTitle();
	}

	@Override
	public void saveLayout(final String windowName, final SettingsData settings)
	{
		super.saveLayout(windowName, settings);
		view.saveLayout(windowName, settings);
	}

	@Override
	public void toggleToolBar(final Object source)
	{
		view.toggleToolBar(source);
	}

	@Override
	public void toggleToolBar()
	{
		view.toggleToolBar();
	}

	@Override
	public void updateTitle()
	{
		view.updateTitle();
	}

	@Override
	public void setTitle(final String title)
	{
		super.setTitle(title);
	}

	@Override
	public void setVisible(final boolean visible)
	{
		super.setVisible(visible);
		// The title is updated on a later event-queue pass, after the visibility change has been
		// processed.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run()
			{
				updateTitle();
			}
		});
	}

	@Override
	public void setInitialFocus()
	{
		view.setBestFocus();
	}

	/**
	 * Throws OEUserCancelException on cancel, a plain "Not Connected" Exception when login returns
	 * false, and returns normally only when connected.
	 */
	protected void authenticateToOEServer() throws Exception
	{
		boolean connected = false;

		try {
			// Blocks in a synchronous login against the main window container, passing 15000L as
			// its limit.
			connected = OEAuthenticator.synchronousLogin(AllApplet.getMainWindowContainer(),
			        15000L);
		}
		catch (final OEUserCancelException canceled) {
			// A cancel is rethrown unchanged. Other exceptions are not caught and propagate as
			// they are.
			throw canceled;
		}

		// Even after a successful login, a set userCanceled flag turns the result into a cancel.
		if (userCanceled) {
			StringOut.println("throwing user canceled");
			throw new OEUserCancelException();
		}

		if (!connected) {
			throw new Exception("Not Connected");
		}
	}
	/**
	 * Initialize keyboard Shortcuts for this window. Currently just used to let the user
	 * close the window with an Escape
	 */
	public void initEscapeKeyboardShortcut()
	{
		ActionMap rootActionMap = null;
		InputMap focusedWindowInputMap = null;
		// Docked: the binding goes on the active component and fires while focus is inside it.
		// Standalone: it goes on the root pane and fires whenever the window is focused.
		if (isDockingFrame()) {
			final JComponent view = ((JComponent) getActiveComp());
			rootActionMap = view.getActionMap();
			focusedWindowInputMap = view.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		}
		else {
			rootActionMap = getRootPane().getActionMap();
			focusedWindowInputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		}

		/* Add shortcut option for close of this window */
		rootActionMap.put(CLOSE_WINDOW, closeWindowAction);

		/*
		 * Map the escape key to the close action
		 */
		final KeyStroke toggleToolBarKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// Escape with no modifiers resolves to CLOSE_WINDOW, which the action map above resolves
		// to closeWindowAction.
		focusedWindowInputMap.put(toggleToolBarKeyStroke, CLOSE_WINDOW);
	}

	private void removeEscapeKeyboardShortcut()
	{
		ActionMap rootActionMap = null;
		InputMap focusedWindowInputMap = null;
		// Picks the same maps as initEscapeKeyboardShortcut, so the entries it touches are the
		// ones that method added.
		if (isDockingFrame()) {
			final JComponent view = ((JComponent) getActiveComp());
			rootActionMap = view.getActionMap();
			focusedWindowInputMap = view.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		}
		else {
			rootActionMap = getRootPane().getActionMap();
			focusedWindowInputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		}

		// Drops the action registered under CLOSE_WINDOW.
		rootActionMap.remove(CLOSE_WINDOW);

		/*
		 * Map the escape key to the close action name
		 */
		final KeyStroke toggleToolBarKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		focusedWindowInputMap.put(toggleToolBarKeyStroke, CLOSE_WINDOW);
		closeWindowAction = null;
	}

	@Override
	public void dispose()
	{
		// The view is cleaned up and disposed before the key mapping and listener are removed and
		// the frame itself is disposed.
		if (view != null) {
			view.cleanup();
			view.dispose();
		}

		// drop the escape key close action
		removeEscapeKeyboardShortcut();

		// The listener is cleared after removal, so a repeated dispose skips this step.
		if (windowListener != null) {
			removeWindowListener(windowListener);
			windowListener = null;
		}
		// Frame disposal runs last, after every per-window resource above is released.
		super.dispose();
	}
}
