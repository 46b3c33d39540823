/*
 * Builds a single shared status-bar panel with connection lights for market data (MD), order entry
 * (OE) and the optional DAPI and SAPI links, plus the latest server status message. The
 * constructor creates the buttons and then registers listeners. Server message events, delivered
 * on the event dispatch thread, and OE message events call the update methods. Each update
 * recolors the master button, then copies its icon, text, tooltip and reconnect listener onto any
 * linked copies handed out earlier. The MD and OE buttons open a StatusPopupDialog listing
 * servers, and shared popup fields make a second click on the same button close it instead of
 * reopening. When the showLatency property is set, trace-route results are kept per connection and
 * cleared whenever the connected host:port changes.
 */
package com.rentazo.fa.view;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.MarketDataServerLoginTo;
import com.rentazo.fa.data.NBloombergConnection;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.UserDataImpl;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEEnvironment;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.resources.lang.MainMenuPopupLangBundle;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTexturePanel;
import com.rentazo.fa.view.launchbar.LaunchBar;
import com.rentazo.fa.view.systemstatus.SystemStatusFrame;
import com.rentazo.fa.view.systemstatus.SystemStatusRow;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import com.rentazo.util.network.TraceRoute;
import com.rentazo.util.network.TraceRouteLatency;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class DockingLayoutStatusBar extends LAFTexturePanel implements OEMessageReceivedHandler<OEMessageReceivedEvent> {

    /**
     * Localized texts for the status bar are read once, when the class loads, from the main-menu
     * bundle.
     */
    private static final ResourceBundle mainMenuBundle = ResourceBundle.getBundle(MainMenuPopupLangBundle.class.getName());
    private static final Font menuFont = LAFSettings.getMenuFont();
    /**
     * Spot-light icons are three pixels shorter than a toolbar icon before ScaleUtil scales them,
     * so they fit inside the buttons.
     */
    private static final int IMAGE_SIZE = LAFSettings.getToolBarIconHeight() - 3;

    private static final String DISPLAY_SYSTEM_STATUS_BAR = mainMenuBundle.getString("MMP_DisplaySystemStatusBar");
    private static final String MD_CONNECTED_STATUS = mainMenuBundle.getString("MMP_Status_MD_Connected");
    private static final String MD_DISCONNECTED_STATUS = mainMenuBundle.getString("MMP_Status_MD_Disconnected");
    private static final String OE_CONNECTED_STATUS = mainMenuBundle.getString("MMP_Status_OE_Connected");
    private static final String OE_DISCONNECTED_STATUS = mainMenuBundle.getString("MMP_Status_OE_Disconnected");
    private static final String DAPI_CONNECTED_STATUS = mainMenuBundle.getString("MMP_Status_DAPI_Connected");
    private static final String DAPI_DISCONNECTED_STATUS = mainMenuBundle.getString("MMP_Status_DAPI_Disconnected");
    private static final String SAPI_CONNECTED_STATUS = mainMenuBundle.getString("MMP_Status_SAPI_Connected");
    private static final String SAPI_DISCONNECTED_STATUS = mainMenuBundle.getString("MMP_Status_SAPI_Disconnected");
    private static final String SPACE = " ";

    /**
     * Created lazily by getInstance and reused for every later call.
     */
    private static DockingLayoutStatusBar instance;
    /**
     * Set by addEventListeners and cleared by removeEventListeners.
     */
    private OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;
    /**
     * One shared instance goes on the master DAPI button and on every linked copy, so
     * removeActionListener with this same reference detaches it from each.
     */
    private ActionListener dapiReconnectListener = new BloombergReconnect(true);
    /**
     * Attached to the SAPI buttons only while SAPI is disconnected; clicking then asks the master
     * user to request the SAPI status again.
     */
    private ActionListener sapiReconnectListener = e -> ((UserData) UserData.getMasterUser()).requestSAPIStatus();

    private JLabel dateLabel;
    private JLabel severityLabel;
    private NColoredButton severityButton;

    private JButton statusLaunchButton;
    private JButton statusMDButton;
    /**
     * Copies handed out by createLinkedMDButton; syncLinkedMDButtons overwrites their state on
     * every MD update. The other linked lists work the same way for their button.
     */
    private final List<JButton> linkedMDButtons = new ArrayList<JButton>();
    private JButton statusOEButton;
    private final List<JButton> linkedOEButtons = new ArrayList<JButton>();
    private JButton statusDAPIButton;
    private final List<JButton> linkedDAPIButtons = new ArrayList<JButton>();
    private JButton statusSAPIButton;
    private final List<JButton> linkedSAPIButtons = new ArrayList<JButton>();
    private JLabel msgLabel;

    /**
     * Built once in init and shared by all buttons, so the lights can be swapped without creating
     * new images.
     */
    private Icon redLight;
    private Icon greenLight;

    /**
     * The popup currently open from an MD or OE button, or null. It is read and written only by
     * the popup helpers below.
     */
    private StatusPopupDialog activePopup;
    /**
     * Together with popupDismissInvoker, this records when and for which button dismissActivePopup
     * last closed a popup. wasPopupJustDismissedFor uses both to ignore a reopen within 200 ms.
     */
    private long popupDismissTime;
    private Component popupDismissInvoker;

    /**
     * Latest trace-route result for the current MD connection. The latency listener writes it on
     * the event dispatch thread, and updateMDConnectionStatus clears it when the connection key
     * changes.
     */
    private final AtomicReference<TraceRouteLatency> mdLatency = new AtomicReference<TraceRouteLatency>();
    private final AtomicReference<TraceRouteLatency> oeLatency = new AtomicReference<TraceRouteLatency>();
    /**
     * The "ip:port" of the last connected server, or null while disconnected. Comparing it with
     * the current key detects a switch of server so that old latency is dropped.
     */
    private volatile String lastMDConnectionKey;
    private volatile String lastOEConnectionKey;
    /**
     * Boolean.getBoolean is true only when the JVM system property "showLatency" is "true",
     * ignoring case. It is read once per instance.
     */
    private final boolean showLatency = Boolean.getBoolean("showLatency");

    /**
     * Cleared by the first makeRoomOnMainFrame call, so the main frame is grown at most once.
     */
    private boolean needResizeMainFrame = true;

    private DockingLayoutStatusBar() {
        // init must run first so that updateLAF finds the labels to color. Listeners are
        // registered last, so no event handler can reach a button field before it exists.
        init();
        updateLAF();
        setupMouseListeners(); // for the entire status panel
        addEventListeners();
    }

    @Override
    public void setVisible(boolean visible) {
        // An event is dispatched only on a real change. Calling setVisible(true) twice posts a
        // single COMPONENT_SHOWN, and listeners receive it synchronously through dispatchEvent.
        boolean wasVisible = isVisible();
        super.setVisible(visible);
        if (visible != wasVisible) {
            // Post a Component Event whenever the Status Bar changes visibility.
            int eventId = visible ? java.awt.event.ComponentEvent.COMPONENT_SHOWN : java.awt.event.ComponentEvent.COMPONENT_HIDDEN;
            dispatchEvent(new java.awt.event.ComponentEvent(this, eventId));
        }
    }

    /**
     * Shows or hides only the severity and message parts, leaving the connection buttons alone.
     * The null checks matter: init calls this before msgLabel has been created, so msgLabel is
     * skipped on that call.
     */
    private void setVisible2(boolean value) {
        if (severityButton != null)
            severityButton.setVisible(value);
        if (severityLabel != null)
            severityLabel.setVisible(value);
        if (msgLabel != null)
            msgLabel.setVisible(value);
        if (dateLabel != null)
            dateLabel.setVisible(value);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // Reapplies texture, gradient and colors after a look-and-feel change.
        updateLAF();
    }

    public void updateLAF() {
        // Both keys depend on whether toolbar textures and gradients are enabled in the settings.
        setTextureStyle(LAFSettings.getToolBarTextureKey(LAFSettings.isEnableToolbarTexturesGradients()));
        setGradientStyle(LAFSettings.getToolBarGradientKey(LAFSettings.isEnableToolbarTexturesGradients()));
        setBackground(LAFSettings.getLauncherBgColor());
        // Set launcher font colors
        if (dateLabel != null)
            dateLabel.setForeground(LAFSettings.getLauncherFgColor());
        if (msgLabel != null)
            msgLabel.setForeground(LAFSettings.getLauncherFgColor());
        if (severityButton != null)
            severityButton.setForeground(Color.BLACK);
    }

    public static DockingLayoutStatusBar getInstance() {
        // The instance is created on the first call and returned unchanged afterwards.
        if (null == instance) {
            instance = new DockingLayoutStatusBar();
        }
        return instance;
    }

    private void init() {
        // MigLayout with zero insets and zero gaps, filling both axes, lines the buttons up edge
        // to edge.
        setLayout(new net.miginfocom.swing.MigLayout("insets 0 0 0 0, fillx, filly, gap 0"));

        Dimension sizeDim = new Dimension(LAFSettings.getToolBarIconHeight(), LAFSettings.getToolBarIconHeight());
        Icon image = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/informational001.svg", sizeDim.height, LAFSettings.getLauncherFgColor(), true);
        this.statusLaunchButton = createHoverButton("", image);
        this.statusLaunchButton.setToolTipText("Open System Status");
        this.statusLaunchButton.addActionListener(e -> showStatus());

        this.greenLight = new ImageIcon(ColoredButtonUtil.createSpotImage(ScaleUtil.deriveSize(IMAGE_SIZE), Color.green));
        this.redLight = new ImageIcon(ColoredButtonUtil.createSpotImage(ScaleUtil.deriveSize(IMAGE_SIZE), Color.red));

        this.statusMDButton = createMDButton();
        // The create methods start each button with greenLight, so the real state must be applied
        // right away, before the bar is shown.
        updateMDConnectionStatus();
        // The DAPI button exists only when this feature is enabled. Otherwise statusDAPIButton
        // stays null, which getPreferredSize and createLinkedDAPIButton check for. SAPI follows
        // the same rule based on the master user.
        boolean showDAPI = NBloombergConnection.isFeatureUseBloombergDesktopEnabled();
        if (showDAPI) {
            ((BloombergReconnect)dapiReconnectListener).setParentFrame(getParent());
            this.statusDAPIButton = createDAPIButton();
            updateDAPIConnectionStatus();
        }
        boolean showSAPI = UserData.getMasterUser().getIsSAPIUser();
        if (showSAPI) {
            this.statusSAPIButton = createSAPIButton();
            updateSAPIConnectionStatus();
        }
        this.statusOEButton = createOEButton();
        updateOEConnectionStatus();
        this.dateLabel = new JLabel();
        this.severityLabel = new JLabel();
        this.severityButton = new NColoredButton();
        // The severity button opens the status window like the launch button does. It starts
        // hidden until setStatus receives a displayable row.
        severityButton.addActionListener(ev -> showStatus());
        severityButton.setText(SPACE);
        setVisible2(false);
        this.msgLabel = new JLabel();

        // The add order sets the left-to-right order: launch, MD, optional DAPI and SAPI, OE, then
        // date, severity and message.
        add(statusLaunchButton, "gapx 0");
        add(statusMDButton, "gapx 0");
        if (showDAPI) {
            add(statusDAPIButton, "gapx 0");
        }
        if (showSAPI) {
            add(statusSAPIButton, "gapx 0");
        }
        add(statusOEButton, "gapx 0");
        add(dateLabel);
        add(severityButton);
        add(msgLabel);

        View.changeFontStatic(this, LAFSettings.getLauncherFont());

        if (this.showLatency) {
            // The latency callback is moved onto the event dispatch thread. A result counts as MD
            // only if it is the very object now stored under "MD", and otherwise as OE under the
            // same identity test. Results matching neither are dropped.
            TraceRoute.instance().addLatencyListener((destinationIP, latency) -> {
                javax.swing.SwingUtilities.invokeLater(() -> {
                    TraceRouteLatency mdCheck = TraceRoute.instance().getLatestLatencyByKey("MD");
                    if (mdCheck != null && mdCheck == latency) {
                        this.mdLatency.set(latency);
                        updateMDConnectionStatus();
                    } else {
                        TraceRouteLatency oeCheck = TraceRoute.instance().getLatestLatencyByKey("OE");
                        if (oeCheck != null && oeCheck == latency) {
                            this.oeLatency.set(latency);
                            updateOEConnectionStatus();
                        }
                    }
                });
            });
        }

        // The key is "APP_SETTINGS" joined with the localized label text. The default of false
        // keeps the bar hidden until a user enables it.
        final SettingsData genPrefData = getGenPrefSettingsData();
        final boolean displaySystemStatusBar = genPrefData.getBoolean("APP_SETTINGS" + DISPLAY_SYSTEM_STATUS_BAR, false);
        setVisible(displaySystemStatusBar);
    }

    private SettingsData getGenPrefSettingsData() {
        // When no settings are stored, an empty SettingsData with id 0 is used, so getBoolean
        // falls back to its default.
        SettingsData genPrefData = UserData.getMasterUser().getSettingsCollection(0).get("APP_SETTINGS");
        if (null == genPrefData) {
            genPrefData = new SettingsData(0, "APP_SETTINGS");
        }
        return genPrefData;
    }

    public synchronized void showStatus() {
        // Each call flips the status window's visibility. Nothing happens if getInstance returns
        // null.
        SystemStatusFrame systemStatus = SystemStatusFrame.getInstance();
        if (systemStatus != null) {
            systemStatus.setVisible(!systemStatus.isVisible());
        }
    }

    public synchronized void setStatus(String time, ServerMessageEvent e) {
        // Each call rebuilds the row from the event and refreshes date, severity and message.
        // Missing values become a single space rather than stale text.
        SystemStatusRow curStatusRow = new SystemStatusRow(time, e);

        /*
         * Change labels based on status object
         */
        if (null != curStatusRow.getTime()) {
            dateLabel.setText(curStatusRow.getTime().toString());
        } else {
            dateLabel.setText(SPACE);
        }

        // A row that is not displayable hides the severity area and message; a displayable one
        // shows them with its severity.
        if (curStatusRow.isDisplayable()) {
            severityLabel.setText(curStatusRow.getSeverity().toString());
            severityLabel.setBackground(curStatusRow.getSeverity().getBgColor());
            setVisible2(true);
        } else {
            severityLabel.setText(SPACE);
            severityButton.setText(SPACE);
            setVisible2(false);
        }

        // severityLabel is never added to the panel; it only holds the text and background that
        // are then copied onto the visible severityButton.
        severityButton.setText(severityLabel.getText());
        severityButton.setBackground(severityLabel.getBackground());

        if (null != curStatusRow.getMessage()) {
            msgLabel.setText(curStatusRow.getMessage().toString());
        } else {
            msgLabel.setText(SPACE);
        }

        // revalidate makes the layout pick up the new text widths. makeRoomOnMainFrame acts only
        // on the first status message.
        revalidate();
        makeRoomOnMainFrame();
    }

    @Override
    public Dimension getMinimumSize() {
        // The minimum equals the preferred size, so the layout never squeezes the bar below its
        // buttons.
        return getPreferredSize();
    }

    @Override
    public Dimension getPreferredSize() {
        // Height comes from the layout, but width is the sum of the button widths only; the date
        // and message labels are not counted. For example, buttons of 24, 50 and 30 pixels give
        // 104, while a sum of 60 is raised to the floor of 80.
        Dimension pref = super.getPreferredSize();

        int width = 0;
        if (statusMDButton != null) {
            Dimension prefAdd = statusMDButton.getPreferredSize();
            width += prefAdd.width;
        }
        if (statusOEButton != null) {
            Dimension prefAdd = statusOEButton.getPreferredSize();
            width += prefAdd.width;
        }
        if (statusDAPIButton != null) {
            Dimension prefAdd = statusDAPIButton.getPreferredSize();
            width += prefAdd.width;
        }
        if (statusSAPIButton != null) {
            Dimension prefAdd = statusSAPIButton.getPreferredSize();
            width += prefAdd.width;
        }
        if (severityButton != null) {
            Dimension prefAdd = severityButton.getPreferredSize();
            width += prefAdd.width;
        }
        if (statusLaunchButton != null) {
            Dimension prefAdd = statusLaunchButton.getPreferredSize();
            width += prefAdd.width;
        }
        pref.width = width;

        if (pref.width < 80) pref.width = 80;
        return pref;
    }

    private void addEventListeners() {
        // Listen for server status messages and OE messages
        EventRegistry.addListener("ServerMessage", new ServerMessageListener(this));
        messageListener = OEMessageReceivedListener.newListener(this, this);
        EventRegistry.addListener("OEMessageReceivedEvent", messageListener);
    }

    private void removeEventListeners() {
        EventRegistry.removeListener("ServerMessage", this);
        EventRegistry.removeListener("OEMessageReceivedEvent", this);
        // Drops the reference to the OE listener after removal.
        messageListener = null;
    }

    private void setupMouseListeners() {
        // Clicks on the buttons go to the buttons' own listeners, but clicks on the labels or
        // empty space reach this listener and toggle the status window.
        addMouseListener(new MouseListener() {
            /**
             * Clicking anywhere on the status bar toggles the visibility
             * of the system status window.
             */
            @Override
            public void mouseClicked(MouseEvent e) {
                showStatus();
            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }

            @Override
            public void mousePressed(MouseEvent e) {
            }

            @Override
            public void mouseReleased(MouseEvent e) {
            }
        });
    }

    /**
     * Detaches the registered event listeners.
     */
    public void dispose() {
        // Call this when the bar is no longer used, so the registry stops delivering events to it.
        removeEventListeners();
    }

    /**
     * Generic events go to sendToEventDispatchThread. doOnEventDispatchThread then passes only
     * ServerMessageEvent instances to the typed handler, so status and light updates run on the
     * Swing thread.
     */
    private class ServerMessageListener extends EREventListener {
        public ServerMessageListener(Object target) {
            super(target);
        }

        /**
         * Deal with server message events.
         */
        public void doEvent(ServerMessageEvent e) {
            int messageID = e.getMessageID();

            // Only message ID 8 is handled. Its service type chooses which light to refresh: 11
            // for MD, 74 for DAPI and 4313 for SAPI, while the OE light is refreshed through
            // handleMessage instead.
            if (messageID == 8) {
                String time = Util.calculateTimeString(System.currentTimeMillis());

                setStatus(time, e);
                if (e.getServiceType() == 11) {
                    updateMDConnectionStatus();
                } else if (e.getServiceType() == 74) {
                    updateDAPIConnectionStatus();
                } else if (e.getServiceType() == 4313) {
                    updateSAPIConnectionStatus();
                }
            }
        }

        @Override
        public void doEvent(EventObject e) {
            sendToEventDispatchThread(e);
        }

        @Override
        public void doOnEventDispatchThread(EventObject e) {
            if (e instanceof ServerMessageEvent) doEvent((ServerMessageEvent) e);
        }
    }

    /**
     * The frame only grows, never shrinks. It needs the status bar height plus the toolbar height
     * (20 when there is no launch bar) plus the top and bottom insets. For example, 22 + 40 + 30 +
     * 8 = 100, so a frame 90 high becomes 100 and one 120 high is left alone. COMPONENT_SHOWN is
     * posted either way.
     */
    private void makeRoomOnMainFrame() {
        if (needResizeMainFrame) {
            LaunchBar launchBar = AllApplet.getMainWindow();
            int toolBarHeight = (launchBar == null) ? 20 : launchBar
                    .getPreferredSize().height;
            JFrame mainFrame = ILFrame.getMainFrame();
            Insets mainFrameInsets = mainFrame.getInsets();
            int neededHeight = this.getPreferredSize().height + toolBarHeight
                    + mainFrameInsets.top + mainFrameInsets.bottom;
            int actualHeight = mainFrame.getHeight();
            if (actualHeight < neededHeight)
                mainFrame.setSize(mainFrame.getWidth(), neededHeight);
            needResizeMainFrame = false;

            // Post a Component Event now that the Status Bar has room on the main frame.
            java.awt.event.ComponentEvent e = new java.awt.event.ComponentEvent(this, java.awt.event.ComponentEvent.COMPONENT_SHOWN);
            dispatchEvent(e);
        }
    }

    /**
     * The invoker and time are recorded before activePopup is cleared, so wasPopupJustDismissedFor
     * can recognize the click that closed it.
     */
    private void dismissActivePopup() {
        if (activePopup != null) {
            popupDismissInvoker = activePopup.getInvoker();
            activePopup.dismiss();
            activePopup = null;
            popupDismissTime = System.currentTimeMillis();
        }
    }

    private void clearStalePopup() {
        // A popup that closed without going through dismissActivePopup is forgotten here, so it is
        // not dismissed twice or taken as still open.
        if (activePopup != null && !activePopup.isVisible()) {
            activePopup = null;
        }
    }

    private boolean wasPopupJustDismissedFor(Component invoker) {
        // This is true only for the same button within 200 ms of a dismissal. For example,
        // dismissed at 1000 ms and clicked at 1150 gives 150 < 200, so the click is ignored; a
        // click at 1250 opens the popup again.
        return popupDismissInvoker == invoker
                && (System.currentTimeMillis() - popupDismissTime) < 200;
    }

    private void showMDPopup(JButton invoker) {
        // This gives toggle behavior: clicking the button that owns the open popup just closes it,
        // while clicking another button closes it and opens a new one for that button.
        clearStalePopup();
        if (activePopup != null) {
            boolean sameButton = (activePopup.getInvoker() == invoker);
            dismissActivePopup();
            if (sameButton) {
                return;
            }
        } else if (wasPopupJustDismissedFor(invoker)) {
            return;
        }

        StatusPopupDialog popup = new StatusPopupDialog(invoker);
        activePopup = popup;
        popup.addTitle("Connections");
        popup.addSeparator();

        // Servers come from the startup properties. With NumOfServers = 2 and environment prefix
        // P, the code reads PMainServerIP0/PMainServerPort0 and then
        // PMainServerIP1/PMainServerPort1. Blank entries are skipped, and a port that fails to
        // parse is printed while the loop goes on.
        String numOfServersString = UserData.getStartupProperties().getProperty("NumOfServers");
        int numOfServers = USNumberFormatUtil.parseInt(numOfServersString);
        OEEnvironment defaultOEEnv = UserData.getPreferredOEEnviroment();
        for (int i = 0; i < numOfServers; i++) {
            String serverIP = UserData.getStartupProperties().getProperty(defaultOEEnv.getPropertyKey() + "MainServerIP" + i);
            String serverPortString = UserData.getStartupProperties().getProperty(defaultOEEnv.getPropertyKey() + "MainServerPort" + i);

            if (!Util.isEmpty(serverIP) && !Util.isEmpty(serverPortString)) {
                serverIP = serverIP.trim();
                serverPortString = serverPortString.trim();

                if (serverIP.length() > 0 && serverPortString.length() > 0) {
                    try {
                        int serverPort = USNumberFormatUtil.parseInt(serverPortString);
                        addMarketDataServerMenu(popup, serverIP, serverPort);
                    } catch (Exception ex) {
                        StringOut.printException(ex);
                    }
                }
            }
        }

        // Removes the separator left after the last entry, for example after an active server's
        // latency line.
        popup.removeTrailingSeparator();
        popup.showRelativeTo(invoker);
    }

    private void addMarketDataServerMenu(StatusPopupDialog popup, String ipAddress, int ipPort) {
        // Entries with an empty address or port 0 are skipped. An entry is active only when both
        // the IP string and the port equal the current connection's, compared exactly.
        if ((!Util.isEmpty(ipAddress)) && ipPort != 0) {
            String menuString = ipAddress + ":" + Integer.toString(ipPort);

            NServerConnection connection = UserData.getMasterUser().getCurrentServerConnection();
            boolean isActive = false;
            if (connection != null) {
                String currentIP = connection.getIpAddress();
                if (currentIP != null && currentIP.equals(ipAddress)) {
                    int currentipPort = connection.getPort();
                    if (currentipPort == ipPort) {
                        isActive = true;
                    }
                }
            }

            // The active entry is set apart by a separator above it, unless it is the first item,
            // and below it when latency is shown.
            if (isActive && popup.hasMenuItems()) {
                popup.addSeparator();
            }

            // Inactive entries get a MarketDataServerLoginTo action for their address; the active
            // entry gets none.
            ActionListener action = isActive ? null : new MarketDataServerLoginTo((UserData) UserData.getMasterUser(), ipAddress, ipPort);
            popup.addMenuItem(menuString, isActive, !isActive, action);
            if (isActive && showLatency) {
                TraceRouteLatency latency = mdLatency.get();
                // "Latency: *" stands in until a measurement for this connection has arrived.
                String latencyText = latency != null ? latency.getSummary() : "Latency: *";
                Color latencyColor = latency != null ? getLatencyColor(latency) : LAFSettings.getTextFgColor();
                popup.addInfoLabel(latencyText, latencyColor);
                popup.addSeparator();
            }
        }
    }

    private void showOEPopup(JButton invoker) {
        clearStalePopup();
        if (activePopup != null) {
            boolean sameButton = (activePopup.getInvoker() == invoker);
            dismissActivePopup();
            if (sameButton) {
                return;
            }
        } else if (wasPopupJustDismissedFor(invoker)) {
            return;
        }

        StatusPopupDialog popup = new StatusPopupDialog(invoker);
        activePopup = popup;
        popup.addTitle("Connections");
        popup.addSeparator();

        // The main authentication server is listed first, then backups with indexes 0 to
        // numBackupServers - 1, all for the preferred OE environment.
        OEEnvironment environment = UserData.getPreferredOEEnviroment();

        String oeMain = UserData.getOEAuthenticationIP(environment);

        int port = UserData.getOEAuthenticationPort(environment);

        addOEServerMenu(popup, oeMain, port);

        int numBackupServers = UserData.getNumBackupOEServers(environment);

        for (int i = 0; i < numBackupServers; i++) {
            String backup = UserData.getBackupOEAuthenticationIP(environment, i);
            int backupPort = UserData.getBackupOEAuthenticationPort(environment, i);

            addOEServerMenu(popup, backup, backupPort);
        }

        popup.removeTrailingSeparator();
        popup.showRelativeTo(invoker);
    }

    private void addOEServerMenu(StatusPopupDialog popup, String ipAddress, int ipPort) {
        if ((!Util.isEmpty(ipAddress)) && ipPort != 0) {
            String menuString = ipAddress + ":" + Integer.toString(ipPort);

            NServerConnection connection = OEServerConnection.getCurrentConnection();
            boolean isActive = false;
            if (connection != null) {
                String currentIP = connection.getIpAddress();
                if (currentIP != null && currentIP.equals(ipAddress)) {
                    int currentipPort = connection.getPort();
                    if (currentipPort == ipPort) {
                        isActive = true;
                    }
                }
            }

            if (isActive && popup.hasMenuItems()) {
                popup.addSeparator();
            }

            // Unlike the MD menu, every OE entry, including the active one, gets an
            // OrderServerLoginTo action, and the same true flag is passed for each.
            ActionListener action = new OrderServerLoginTo(ipAddress, ipPort);
            popup.addMenuItem(menuString, isActive, true, action);
            if (isActive && showLatency) {
                TraceRouteLatency latency = oeLatency.get();
                String latencyText = latency != null ? latency.getSummary() : "Latency: *";
                Color latencyColor = latency != null ? getLatencyColor(latency) : LAFSettings.getTextFgColor();
                popup.addInfoLabel(latencyText, latencyColor);
                popup.addSeparator();
            }
        }
    }

    /**
     * Market data server connection status icon handler
     */
    private void updateMDConnectionStatus() {
        NServerConnection currentConnection = UserData.getMasterUser().getCurrentServerConnection();
        // The key is "ip:port" only when connected. Any change resets the latency. For example,
        // going from "a:1" to "b:2" or to null clears it, while "a:1" again, or null twice, keeps
        // it.
        boolean isConnected = currentConnection != null ? currentConnection.isConnected() : false;
        String currentKey = isConnected ? (currentConnection.getIpAddress() + ":" + currentConnection.getPort()) : null;
        if ((currentKey == null && lastMDConnectionKey != null) ||
                (currentKey != null && !currentKey.equals(lastMDConnectionKey))) {
            mdLatency.set(null);
            lastMDConnectionKey = currentKey;
        }

        statusMDButton.setIcon(isConnected ? greenLight : redLight);
        statusMDButton.setToolTipText(getMDTooltipText(isConnected, currentConnection));
        // Linked copies are synced last, so they receive the icon and tooltip that were just set.
        syncLinkedMDButtons();
    }

    private String getMDTooltipText(boolean isConnected, NServerConnection connection) {
        String base = isConnected
                ? (MD_CONNECTED_STATUS + connection.getIpAddress() + ":" + connection.getPort())
                : MD_DISCONNECTED_STATUS;
        if (showLatency && mdLatency.get() != null) {
            // Latency is appended after " | " only when measuring is enabled and a result exists
            // for this connection.
            base += " | " + mdLatency.get().getCompactSummary();
        }
        return base;
    }

    /**
     * Order Entry connection status icon handler
     */
    private void updateOEConnectionStatus() {
        boolean isConnected = OEServerConnection.isConnected();
        NServerConnection oeConnection = OEServerConnection.getCurrentConnection();
        // Both the connected flag and a non-null connection are required before a key is built.
        String currentKey = isConnected && oeConnection != null
                ? (oeConnection.getIpAddress() + ":" + oeConnection.getPort())
                : null;
        if ((currentKey == null && lastOEConnectionKey != null) ||
                (currentKey != null && !currentKey.equals(lastOEConnectionKey))) {
            oeLatency.set(null);
            lastOEConnectionKey = currentKey;
        }
        statusOEButton.setIcon(isConnected ? greenLight : redLight);
        // Text changes only while connected, so a disconnected button keeps its last label ("OE"
        // at start, or "OE Sim"/"OE Prod"). Sim is chosen when the connected message allows
        // clearing an account and the CompanyBrand check returns false.
        if (isConnected) {
            boolean isSim = OEServerConnection.getConnectedMessage().canClearAccount() && (!CompanyBrand.isMorganMarketsClient());
            statusOEButton.setText(isSim ? "OE Sim" : "OE Prod");
        }
        statusOEButton.setToolTipText(getOETooltipText(isConnected));
        syncLinkedOEButtons();
    }

    private String getOETooltipText(boolean isConnected) {
        String base = isConnected
                ? (OE_CONNECTED_STATUS + OEServerConnection.getCurrentConnection().getIpAddress() + ":" + OEServerConnection.getCurrentConnection().getPort())
                : OE_DISCONNECTED_STATUS;
        if (showLatency && oeLatency.get() != null) {
            base += " | " + oeLatency.get().getCompactSummary();
        }
        return base;
    }

    private void updateDAPIConnectionStatus() {
        boolean isConnected = UserDataImpl.isBloombergConnected();
        // The reconnect listener is attached only while disconnected, so a red DAPI light
        // reconnects on click and a green one does nothing. The length checks keep repeated
        // updates from adding it twice.
        if (!isConnected) {
            if (statusDAPIButton.getActionListeners().length == 0) {
                statusDAPIButton.addActionListener(dapiReconnectListener);
            }
        } else {
            if (statusDAPIButton.getActionListeners().length > 0) {
                statusDAPIButton.removeActionListener(dapiReconnectListener);
            }
        }
        statusDAPIButton.setIcon(isConnected ? greenLight : redLight);
        statusDAPIButton.setToolTipText(getDAPITooltipText(isConnected));
        syncLinkedDAPIButtons();
    }

    private String getDAPITooltipText(boolean isConnected) {
        return isConnected ? DAPI_CONNECTED_STATUS : DAPI_DISCONNECTED_STATUS;
    }


    private void updateSAPIConnectionStatus() {
        // Same attach and detach pattern as DAPI, using the SAPI listener.
        boolean isConnected = UserData.getMasterUser().isSAPIConnected();
        if (!isConnected) {
            if (statusSAPIButton.getActionListeners().length == 0) {
                statusSAPIButton.addActionListener(sapiReconnectListener);
            }
        } else {
            if (statusSAPIButton.getActionListeners().length > 0) {
                statusSAPIButton.removeActionListener(sapiReconnectListener);
            }
            // Symbols are re-resolved on every update that finds SAPI connected, not only when
            // SAPI first connects.
            UserData.getMasterUser().getPortfolio().reResolveSAPISymbols(false);
        }
        statusSAPIButton.setIcon(isConnected ? greenLight : redLight);
        statusSAPIButton.setToolTipText(getSAPITooltipText(isConnected));
        syncLinkedSAPIButtons();
    }

    private String getSAPITooltipText(boolean isConnected) {
        return isConnected ? SAPI_CONNECTED_STATUS : SAPI_DISCONNECTED_STATUS;
    }

    /**
     * The button is transparent with no focus ring. It has the rollover color as background and
     * the launcher foreground color for its text.
     */
    private static JButton createHoverButton(String text, Icon icon) {
        ToolBarButton button = new ToolBarButton(icon, null);
        button.setText(text);
        button.setForeground(LAFSettings.getLauncherFgColor());
        button.setBackground(LAFSettings.getRolloverColor());
        button.setContentAreaFilled(false);
        button.setFocusPainted(false);
        button.setOpaque(false);
        return button;
    }

    /**
     * A measured result gets its summary plus two trailing spaces, colored by getLatencyColor.
     * Otherwise the label shows "Latency: *". The font is the italic menu font, one point smaller.
     */
    private JLabel createLatencyLabel(TraceRouteLatency latency) {
        JLabel label;
        if (latency != null) {
            label = new JLabel(latency.getSummary() + "  ");
            label.setForeground(getLatencyColor(latency));
        } else {
            label = new JLabel("Latency: *");
            label.setForeground(LAFSettings.getTextFgColor());
        }
        label.setFont(menuFont.deriveFont(Font.ITALIC, menuFont.getSize2D() - 1f));
        label.setHorizontalAlignment(JLabel.RIGHT);
        label.setAlignmentX(Component.RIGHT_ALIGNMENT);
        return label;
    }

    private Color getLatencyColor(TraceRouteLatency latency) {
        // Any packet loss above zero turns the text red. Otherwise the label foreground is used,
        // falling back to the text foreground when it is null.
        if (latency.getPacketLossPercent() > 0.0d) {
            return Color.red;
        }
        Color fg = LAFSettings.getLabelFgColor();
        return fg != null ? fg : LAFSettings.getTextFgColor();
    }

    private JButton createMDButton() {
        JButton button = createHoverButton("Neo MD", greenLight);
        // Each MD button, linked copies included, anchors its popup to itself. The invoker
        // identity checks in showMDPopup therefore tell the master and its copies apart.
        button.addActionListener(e -> showMDPopup(button));
        return button;
    }

    public JButton createLinkedMDButton() {
        // The copy takes the master's current state now. Later changes reach it only through
        // syncLinkedMDButtons, and the list keeps every copy ever created.
        JButton linked = createMDButton();
        linked.setIcon(statusMDButton.getIcon());
        linked.setText(statusMDButton.getText());
        linked.setToolTipText(statusMDButton.getToolTipText());
        linkedMDButtons.add(linked);
        return linked;
    }

    private void syncLinkedMDButtons() {
        for (JButton linked : linkedMDButtons) {
            linked.setIcon(statusMDButton.getIcon());
            linked.setText(statusMDButton.getText());
            linked.setToolTipText(statusMDButton.getToolTipText());
        }
    }

    private JButton createOEButton() {
        JButton button = createHoverButton("OE", greenLight);
        button.addActionListener(e -> showOEPopup(button));
        return button;
    }

    public JButton createLinkedOEButton() {
        // Copies follow the OE master through syncLinkedOEButtons, the same way MD copies follow
        // theirs.
        JButton linked = createOEButton();
        linked.setIcon(statusOEButton.getIcon());
        linked.setText(statusOEButton.getText());
        linked.setToolTipText(statusOEButton.getToolTipText());
        linkedOEButtons.add(linked);
        return linked;
    }

    private void syncLinkedOEButtons() {
        for (JButton linked : linkedOEButtons) {
            linked.setIcon(statusOEButton.getIcon());
            linked.setText(statusOEButton.getText());
            linked.setToolTipText(statusOEButton.getToolTipText());
        }
    }

    private JButton createDAPIButton() {
        // The DAPI button has no click action of its own; its only action is dapiReconnectListener
        // while disconnected.
        return createHoverButton("BBG DAPI", greenLight);
    }

    public JButton createLinkedDAPIButton() {
        // Returns null when the DAPI feature is off and no master button exists to mirror.
        if (statusDAPIButton == null) {
            return null;
        }
        JButton linked = createDAPIButton();
        linked.setIcon(statusDAPIButton.getIcon());
        linked.setText(statusDAPIButton.getText());
        linked.setToolTipText(statusDAPIButton.getToolTipText());
        // The copy starts with the reconnect listener only if the master currently has one.
        if (statusDAPIButton.getActionListeners().length > 0) {
            linked.addActionListener(dapiReconnectListener);
        }
        linkedDAPIButtons.add(linked);
        return linked;
    }

    private void syncLinkedDAPIButtons() {
        // Each copy follows the master's listener state: the listener is added when the master has
        // one and the copy has none, and removed in the opposite case.
        boolean masterHasListener = statusDAPIButton.getActionListeners().length > 0;
        for (JButton linked : linkedDAPIButtons) {
            linked.setIcon(statusDAPIButton.getIcon());
            linked.setText(statusDAPIButton.getText());
            linked.setToolTipText(statusDAPIButton.getToolTipText());
            if (masterHasListener && linked.getActionListeners().length == 0) {
                linked.addActionListener(dapiReconnectListener);
            } else if (!masterHasListener && linked.getActionListeners().length > 0) {
                linked.removeActionListener(dapiReconnectListener);
            }
        }
    }

    private JButton createSAPIButton() {
        return createHoverButton("BBG SAPI", greenLight);
    }

    public JButton createLinkedSAPIButton() {
        // Returns null for users without SAPI, since no master SAPI button was created.
        if (statusSAPIButton == null) {
            return null;
        }
        JButton linked = createSAPIButton();
        linked.setIcon(statusSAPIButton.getIcon());
        linked.setText(statusSAPIButton.getText());
        linked.setToolTipText(statusSAPIButton.getToolTipText());
        if (statusSAPIButton.getActionListeners().length > 0) {
            linked.addActionListener(sapiReconnectListener);
        }
        linkedSAPIButtons.add(linked);
        return linked;
    }

    private void syncLinkedSAPIButtons() {
        // Works like syncLinkedDAPIButtons, but with the SAPI reconnect listener.
        boolean masterHasListener = statusSAPIButton.getActionListeners().length > 0;
        for (JButton linked : linkedSAPIButtons) {
            linked.setIcon(statusSAPIButton.getIcon());
            linked.setText(statusSAPIButton.getText());
            linked.setToolTipText(statusSAPIButton.getToolTipText());
            if (masterHasListener && linked.getActionListeners().length == 0) {
                linked.addActionListener(sapiReconnectListener);
            } else if (!masterHasListener && linked.getActionListeners().length > 0) {
                linked.removeActionListener(sapiReconnectListener);
            }
        }
    }

    @Override
    public void handleMessage(OEMessageReceivedEvent e) {
        OEMessage message = e.getMessage();
        // OE message IDs 7, 65 and 61701 refresh the OE light, and all others are ignored. The
        // refresh is posted to the event dispatch thread with invokeLater because it changes Swing
        // buttons.
        int type = message.getID();
        switch (type) {
            case 7:
            case 65:
            case 61701:
                SwingUtilities.invokeLater(this::updateOEConnectionStatus);
                break;
        }
    }
}
