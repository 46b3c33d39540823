/*
 * Keeps one status window that collects server messages into two tab views, decides whether to
 * show itself, a confirm dialog or a queued alert, and stores its layout and an auto-open severity
 * threshold in the master user's settings collection 0. initSystemStatusFrame must run first: it
 * creates the singleton on the event dispatch thread and loads the threshold. Until the singleton
 * exists and settings are ready, addMessage parks events in a static list that showStagedMessages
 * later replays. Calls from other threads are passed to the event dispatch thread with
 * invokeAndWait, so all tab and window updates happen there.
 */
package com.rentazo.fa.view.systemstatus;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.alert.AlertScheme;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.HelpContextProvider;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.Savable;
import com.rentazo.fa.view.alert.orders.service.OrderAlertMessageEvent;
import com.rentazo.fa.view.alert.popup.QueueAlertPopupDialog;
import com.rentazo.fa.view.common.ui.NPopup;
import com.rentazo.fa.view.ioi.IOIView;
import com.rentazo.fa.view.systemstatus.systemmessages.ServiceMessagesStatusTabView;
import com.rentazo.fa.view.systemstatus.systemmessages.SystemMessagesStatusTabView;
import com.rentazo.fa.view.util.InvokeInEventQueueRunnable;
import com.rentazo.fa.view.util.TopWindowManager;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Of the listener and parent callbacks, only windowClosing, windowDeactivated and setTitle do
 * anything; the rest have empty bodies.
 */
public final class SystemStatusFrame extends NPopup implements
		NeboParent, WindowListener, InvokeInEventQueueRunnable.LocationCallback, Savable, HelpContextProvider {

	private static final long serialVersionUID = 3920214697319013240L;

	/**
	 * Serves as the settings record key, the prefix of every saved layout property and the help
	 * context.
	 */
	public static final String LAYOUT_ID = "SystemStatusF";
	/**
	 * Key of the separate settings record that holds only the auto-open severity level.
	 */
	public static final String GLOBAL_SYSTEM_STATUS_OPTIONS = "SystemStatusOptions";

	private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class,
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	static final String TITLE=theStringBundle.getString("SSF_Frame_Title");
	private static final String CONFIRM= theStringBundle.getString("SSF_Confirm");

	/**
	 * These suffixes are appended to the layout id, so "SystemStatusF" plus "WX" gives the
	 * property key "SystemStatusFWX".
	 */
	private static final String SAVED_AS_PERCENT = "SavedPercent";
	private static final String LAYOUTID_STRING = "LayoutID";
	private static final String SEVERITY_LEVEL_OPTION = "SeverityLevel";
	private static final String WINDOW_SIZE_X_STRING = "WX";
	private static final String WINDOW_SIZE_Y_STRING = "WY";
	private static final String WINDOW_SIZE_HEIGHT_STRING = "WH";
	private static final String WINDOW_SIZE_WIDTH_STRING = "WW";
	private static final String TOOLBAR_VISIBLE_STRING = "TBVisible";
	
	/**
	 * Messages with severity at or above this value may open the window; 0 means global settings
	 * have not been loaded yet, which realAddMessage treats as a signal to reload them.
	 */
	protected int autoOpenSeverityLevel = 0;
	
	protected SystemStatusParentView view;

	/**
	 * List of suppressed messages by system property. Keeps the text.
	 */
	private String[] suppressMessages = new String[0];
	/**
	 * Guards suppressMessages while it is built in the constructor and scanned in
	 * isSuppressMessage.
	 */
	private Object semaphore = new Object();
	/**
	 * Static so events can be held before any instance exists; emptied by showStagedMessages.
	 */
	private static ArrayList<ServerMessageEvent> stagedMessageEvents = new ArrayList<ServerMessageEvent>();
	/**
	 * Where the next confirm dialog is placed; stays null until setLastDialogLocation is called.
	 */
	protected Point subDialogLocation;

	private boolean locked = false;

	/**
	 * Set only by initSystemStatusFrame; the frame built in main is never stored here.
	 */
	private static SystemStatusFrame instance = null;

	/**
	 * Returns null until initSystemStatusFrame has created the frame.
	 */
	public static SystemStatusFrame getInstance() {
		return instance;
	}

	/**
	 *
	 * @param parentFrame MainFrame of main display
	 */
	private SystemStatusFrame(JFrame parentFrame) {
		// The view is created inline and fetched back below through getComponentActual.
		super(parentFrame, new SystemStatusParentView(), 0, 0, TITLE);
		synchronized (semaphore) {
			// The property is a pipe-separated list with quotes removed, e.g. "A|B" gives entries
			// A and B; an empty value gives a zero-length array and no warning is printed.
			String suppressMessagePropertyString = System.getProperty("suppressMessages", "");
			suppressMessagePropertyString = suppressMessagePropertyString.replaceAll("\"", "").trim();
			suppressMessages = suppressMessagePropertyString.isEmpty() ? new String[0] : suppressMessagePropertyString.split("\\|");
			if (suppressMessages.length > 0) {
				StringBuilder builder = new StringBuilder("Warning: you are suppressing the following System Status Messges:\n");
				for (String suppressString : suppressMessages) {
					builder.append("-- " + suppressString.trim()).append(System.lineSeparator());
				}
				StringOut.println(builder.toString());
			}
		}
		view = (SystemStatusParentView) getComponentActual();
		view.setParentFrame(this);
		// Closing only hides the window, so the singleton can be shown again.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		initGUI();
	}

	/**
	 * Initialize default layout
	 */
	private void initGUI() {
		// Width is the view's width; height adds the frame insets plus 40 extra pixels.
		Dimension dim = new Dimension(view.getWidth(), view.getHeight());
		Insets insets = this.getInsets();
		dim.height += insets.top + insets.bottom + 40;
		setSize(dim);
		// The parent is the JFrame passed to the constructor, so the window starts at its top-left
		// corner.
		setLocation(getParent().getLocation());
		setResizable(true);
		setAlpha(.98f);
		setAlwaysOnTop(false);

		// Apply the saved layout, if any
		SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);
		if (setColl != null) {
			SettingsData settingsData = setColl.get(LAYOUT_ID);
			if (settingsData != null) {
				loadLayout(LAYOUT_ID, settingsData);
			}
		}
	}

	/**
	 * initialize system status frame, if needed
	 */
	public static void initSystemStatusFrame() {
		// Only the first call builds the frame; later calls just reload the threshold.
		if (instance == null) {
			if (SwingUtilities.isEventDispatchThread()) {
				instance = new SystemStatusFrame(AllApplet.getMainWindowJFrame());
			} else {
				try {
					// invokeAndWait blocks until the frame exists; any exception is printed.
					SwingUtilities.invokeAndWait(() -> instance = new SystemStatusFrame(AllApplet.getMainWindowJFrame()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		loadGlobalSettings(instance);
	}

	/**
	 * 
	 * @param frame SystemStatusFrame to be loaded
	 */
	private static void loadGlobalSettings(SystemStatusFrame frame) {
		// 30 is kept when the record or value is absent, the value fails to parse, or reading
		// settings throws.
		int severityLevel = 30;
		try {
			DataSource userData = UserData.getMasterUser();
			SettingsCollection setColl = userData.getSettingsCollection(0);
			SettingsData settings = setColl.get(GLOBAL_SYSTEM_STATUS_OPTIONS);
			if (settings != null) {
				String value = settings.get(SEVERITY_LEVEL_OPTION);
				if (value != null) {
					try {
						severityLevel = USNumberFormatUtil.parseInt(value);
					} catch (NumberFormatException nfe) {
						StringOut.println("[SYSTEM STATUS ERROR] bad severity level");
						nfe.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// The default level is still applied after this failure.
			StringOut.println("[SYSTEM STATUS ERROR] Cannot load global options");
		}

		frame.setAutoOpenSeverityLevel(severityLevel);
	}

	/**
	 * Creates the record if it is missing, writes the level as a decimal string, saves it to the
	 * server and then adds it to the local collection so later loads see it.
	 */
	public static void saveGlobalSettings(SystemStatusFrame frame) {
		int severityLevel = frame.getAutoOpenSeverityLevel();

		DataSource userData = UserData.getMasterUser();
		SettingsCollection setColl = userData.getSettingsCollection(0);
		SettingsData sd = setColl.get(GLOBAL_SYSTEM_STATUS_OPTIONS);

		if (sd == null) {
			sd = new SettingsData(0, GLOBAL_SYSTEM_STATUS_OPTIONS);
		}

		if (sd.getProperties() == null) {
			sd.setProperties(new Properties());
		}

		sd.put(SEVERITY_LEVEL_OPTION, Integer.toString(severityLevel));

		// Save to server
		userData.saveSetting(sd);

		// Save to client
		SettingsCollection sc = userData.getSettingsCollection(0);
		sc.add(sd);
	}

	/**
	 * Returns whether the window was, or is expected to be, made visible; a null event while not
	 * ready is ignored and returns false.
	 */
	public static boolean addMessage(ServerMessageEvent messageEvent) {
		if (getInstance() == null || AllApplet.getAllApplet().isSettingsReady() == false) {
			if (messageEvent != null) {
				stagedMessageEvents.add(messageEvent);
				StringOut.println("System Status<Settings Not Available> :");
				StringOut.println(" System status message.  Severity : " + messageEvent.getMessageSeverity() + " -- " + messageEvent.getMessage());
			}
			return false;
		}
		SystemStatusFrame statusFrame = getInstance();
		return statusFrame._addMessage(messageEvent);
	}

	/**
	 *
	 * @param messageEvent handled ServerMessageEvent
	 */
	private boolean _addMessage(ServerMessageEvent messageEvent) {
		// On the event dispatch thread the result comes from realAddMessage; on other threads it
		// is predicted from the threshold, trace ID and current visibility only, without the 30,
		// 40 or 60 check realAddMessage applies.
		boolean madeVisible = false;
		if (messageEvent != null) {
			// Logged before the suppression check, so suppressed messages still reach the log.
			StringOut.println("System status message.  Severity : " + messageEvent.getMessageSeverity() + " -- " + messageEvent.getMessage());
			// Do not display message if it is in the message black list.
			if (isSuppressMessage(messageEvent)) {
				return madeVisible;
			}
			if (EventQueue.isDispatchThread()) {
				madeVisible = realAddMessage(messageEvent);
			} else {
				if (	getInstance().getAutoOpenSeverityLevel() <= messageEvent.getMessageSeverity()
					&&	// trace
						messageEvent.getMessageID() != 11
					&&	// not already visible
						!isVisible()) {
					madeVisible = true; // return true so parent can open if needed. May not be used.
				}
				try {
					// Blocks the caller until the tabs are updated; exceptions are printed and
					// swallowed.
					EventQueue.invokeAndWait( new AddMessageTask( messageEvent));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return madeVisible;
	}

	/**
	 * Determine if this message should be filtered from the current log view
	 * @param messageEvent received ServerMessageEvent
	 * @return True if messageEvent is marked as a message to suppress
	 */
	private boolean isSuppressMessage(ServerMessageEvent messageEvent) {
		// A message is suppressed only when its full text equals a trimmed entry, ignoring case; a
		// null message never matches.
		boolean isSuppressed = false;
		String message = messageEvent.getMessage();
		synchronized (semaphore) {
			for (String suppressString : suppressMessages) {
				if (suppressString.trim().equalsIgnoreCase(message)) {
					isSuppressed = true;
					break;
				}
			}
			return isSuppressed;
		}
	}

	// Runs realAddMessage on the event dispatch thread.
	private class
	AddMessageTask
	implements Runnable {
		/**
		 * The result of realAddMessage is discarded when run through this task.
		 */
		protected final ServerMessageEvent messageEvent;

		public AddMessageTask( ServerMessageEvent messageEvent) {
			this.messageEvent = messageEvent;
		}
		public void run() {realAddMessage( messageEvent);}
	}

	/**
	 * Reset once at class load to CRITICAL defaults and shared by every queued order alert.
	 */
	private static final AlertScheme alertScheme = new AlertScheme();
	static {
		alertScheme.resetSystemDefaults(AlertScheme.AlertLevel.CRITICAL);
	}

	/**
	 * Add a message to the status tabs and show the window or an alert if needed
	 * @param messageEvent message to be added to the status frame
	 * @return True if the window was made visible
	 */
	private boolean realAddMessage( ServerMessageEvent messageEvent) {
		boolean madeVisible = false;

		// Both tab singletons receive every unsuppressed message before any visibility decision.
		SystemMessagesStatusTabView.getInstance().addMessage(messageEvent);
		ServiceMessagesStatusTabView.getInstance().addMessage(messageEvent);

		// Global settings not loaded yet
		if (getInstance().getAutoOpenSeverityLevel() == 0) {
			// The instance already exists here, so this only reloads the threshold from settings.
			initSystemStatusFrame();
		}

		// Pop up if message severity >= autoOpenSeverityLevel
		if (messageEvent.getMessageSeverity() >= getInstance().getAutoOpenSeverityLevel()) {
			// With a threshold of 30, severity 40 opens the window, severity 50 passes the
			// threshold but is not in the list below, and severity 20 does nothing.
			int severity = messageEvent.getMessageSeverity();
			
			// Only pop up for these severities
			boolean displayStatusWindow = (severity == 30 || severity == 40
					|| severity == 60);
			if (displayStatusWindow) {
				// Trace messages never open the window
				boolean traceMessage = messageEvent.getMessageID() == 11;
				if (!traceMessage) {
					if (!this.isVisible()) {
						// madeVisible is true only if the window was hidden; bringing it to front
						// and selecting tab 0 happen either way.
						madeVisible = true;
						this.setVisible(true);
					}
					this.toFront();
					TopWindowManager.windowStackToFront();
					view.setSelectedTab(0);
				}
			}
		}
	
		// Critical means (show-dialog-for-all flag or severity 40) and (threshold not 50 or ID 8);
		// e.g. severity 40, ID 3, threshold 50 gives false, but ID 8 gives true.
		boolean b1 = messageEvent.isShowDialogOnlyForAll() == true;
		boolean b2 = (messageEvent.getMessageSeverity() == 40);
		boolean b3 = getInstance().getAutoOpenSeverityLevel() != 50;
		boolean b4 = messageEvent.getMessageID()==8;
		boolean isCritical = (b1 || b2) && (b3 || b4);
		
		if (isCritical) {
			if (messageEvent.isShowDialog() || messageEvent.isShowDialogOnlyForAll() ){
				// A single CONFIRM option is offered; the last argument is true only for severity
				// 40 with ID 8, and this frame is passed as the location callback.
				InvokeInEventQueueRunnable runnable = new InvokeInEventQueueRunnable(SystemStatusFrame.this.getJFrame(), messageEvent.getMessage(), CONFIRM,
						-1, 0
					,	null, new Object[]{CONFIRM}, CONFIRM, SystemStatusFrame.this, (messageEvent.getMessageSeverity() == 40 && messageEvent.getMessageID() == 8) );
					
				// Places the dialog where the last remembered dialog location was.
				if (subDialogLocation != null) {
					runnable.setLocation(subDialogLocation);
				}
				// invokeLater lets realAddMessage return without waiting on the dialog.
				SwingUtilities.invokeLater( runnable);
			} else {
				// Reached only when neither dialog flag is set, so isCritical came from severity
				// 40 alone.
				QueueAlertPopupDialog.getOrderEntryInstance().addAlert(
					new OrderAlertMessageEvent(
							1, CONFIRM, messageEvent.getMessage(), messageEvent.getAlertPopupMessage(), alertScheme)
					, false
				);
			}
		} else {
			String tmpMsg = messageEvent.getMessage();
			// Exact, case-sensitive text match on a non-critical message triggers an IOI view
			// refresh.
			if (tmpMsg!=null && tmpMsg.equals("Service IoI(1011) is available.")) {
				StringOut.println("messageEvent=" + messageEvent);
				IOIView.forceRefresh2();
			}
		}
		
		return madeVisible;

	}

	/**
	 * Remembers the location of the last shown dialog
	 *
	 * @param location
	 *            the active JDialog's location to use for the next one
	 */
	public void setLastDialogLocation(final Point location) {
		this.subDialogLocation = location;
	}

	/**
	 * Make top toolbar visible or not
	 */
	public void toggleToolBar() {
		view.toggleToolBar();
	}

	/**
	 * Test if toolbar is visible
	 * @return True if toolbar is visible
	 */
	public boolean isToolBarVisible() {
		return view.isToolBarVisible();
	}

	/**
	 * Also returned as the help context.
	 */
	public String getLayoutID() {
		return LAYOUT_ID;
	}

	/**
	 * Initialize layout with saved parameters
	 */
	public void loadLayout(String layout, SettingsData sd) {
		super.loadLayout(layout, sd);
	}

	/**
	 * Saves layout parameters
	 */
	public void saveLayout(String layout, SettingsData sd) {
		// Position is stored as raw pixels while width and height pass through
		// ScaleUtil.revertSize; SAVED_AS_PERCENT is always written as false.
		sd.put(layout + LAYOUTID_STRING, getLayoutID());
		sd.put(layout + SAVED_AS_PERCENT, Boolean.FALSE.toString());
		Point windowLocation = new Point(this.getX(), this.getY());
		Dimension windowSize = this.getSize();
		int x = (int) windowLocation.getX();
		int y = (int) windowLocation.getY();
		int h = (int) windowSize.getHeight();
		int w = (int) windowSize.getWidth();
		Boolean vis = isToolBarVisible();
		sd.put(layout + TOOLBAR_VISIBLE_STRING, vis.toString());
		sd.put(layout + WINDOW_SIZE_X_STRING, Integer.toString(x));
		sd.put(layout + WINDOW_SIZE_Y_STRING, Integer.toString(y));
		sd.put(layout + WINDOW_SIZE_HEIGHT_STRING, Integer.toString(ScaleUtil.revertSize(h)));
		sd.put(layout + WINDOW_SIZE_WIDTH_STRING, Integer.toString(ScaleUtil.revertSize(w)));

		view.saveLayout(layout, sd);
		// Each torn-off tab saves under its own prefix, the layout id followed by its view ID, so
		// keys do not collide.
		for (SystemStatusTabView tornFrame : view.getTornFrames()) {
			tornFrame.saveLayout(layout + tornFrame.getViewID(), sd);
		}
	}

	@Override
	public void setCurrentColorScheme(ColorScheme newCS) {
	}

	@Override
	public void setStatus(int status) {
	}

	@Override
	public void changeSymbol(String symbol, CycleEventManager.CycleWindowEvent event) {
	}

	@Override
	public void setTitle(String inTitle) {
		super.setTitle(inTitle);
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// Posts a ClosedWindow event with this frame as both arguments; the hide itself comes from
		// HIDE_ON_CLOSE.
		EventRegistry.postEvent("ClosedWindow", new ClosedWindowEvent(this, this));
	}

	@Override
	public void windowOpened(WindowEvent e) {
	}

	@Override
	public void windowClosed(WindowEvent e) {
	}

	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowActivated(WindowEvent e) {
	}

	@Override
	public void windowDeactivated(WindowEvent event) {
		// Only the first window owned by the JFrame, if any, gets a ToFrontAdapter.
		Window[] arr = this.getJFrame().getOwnedWindows();

		if (arr.length > 0) {
			Window childWindow = arr[0];
			childWindow.addWindowListener(new ToFrontAdapter());
		}
	}

	public void loadDefaultLayout() {

	}

	@Override
	public String getHelpContext() {
		return getLayoutID();
	}

	public int getAutoOpenSeverityLevel() {
		return autoOpenSeverityLevel;
	}

	public void setAutoOpenSeverityLevel(int autoOpenSeverityLevel) {
		this.autoOpenSeverityLevel = autoOpenSeverityLevel;
	}

	/**
	 * Close system status frame and save its layout
	 */
	public void dispose() {
		// Saves the layout to the server first; the singleton is only hidden so it can reopen,
		// while any other instance is really disposed.
		StringOut.println("Disposing System Status");
		SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);
		if (setColl != null) {
			SettingsData settingsData = setColl.get(LAYOUT_ID);
			// HACK: Somehow we can get to saving code without
			// having saved initially.
			if (settingsData == null) {
				// Creates a record when none was stored so the layout can still be saved.
				settingsData = new SettingsData(0, LAYOUT_ID);
			}
			saveLayout(LAYOUT_ID, settingsData);
			UserData.getMasterUser().saveSetting(settingsData);
		}
		if (this == getInstance()) {
			setVisible(false);
		} else {
			super.dispose();
		}
		StringOut.println("Disposed System Status");
	}

	/**
	 * Enable/ diable locked window enhancements
	 * @param param True if the system status window is currently locked
	 */
	public void setIsLockedWindow(boolean param) {
		// The flag is only stored and read in this class.
		this.locked = param;
	}

	/**
	 * Test for locked window
	 * @return True if the system status window is currently locked
	 */
	public boolean isLocked() {
		return this.locked;
	}

	/**
	 * @param args arguments
	 */
	public static void main(String[] args) {

		// Sets a look-and-feel (failure is just printed), logs in a demo user as master user, then
		// builds a frame on the event dispatch thread; that frame is not the singleton, so
		// addMessage would still stage messages.
		try {
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Create a default user and config ( Dev Mode)
		UserData loginUserData = new UserData(new CryptStore("demouser01"), new CryptStore("demouser01"),
				"examplefirm", "demoserver.example", 5600);
		loginUserData.login();
		UserData.setMasterUser(loginUserData);

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame("System Status Layer Test");
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.setLayout(new BorderLayout());

				SystemStatusFrame statusFrame = new SystemStatusFrame(frame);
				statusFrame.setVisible(true);
				frame.setVisible(true);
			}
		});
	}
	
	/**
	 * Replays each staged event through addMessage, then empties the list.
	 */
	public void showStagedMessages() {
		for (ServerMessageEvent me : stagedMessageEvents) {
			addMessage(me);
		}
		stagedMessageEvents.clear();
	}

}
