/*
 * Builds and runs the main launch bar window: one launch tool per menu feature, wrapped in a
 * JLayer with an alert overlay, plus a status bar when the bar is not docked. The constructor
 * calls initToolBar, which adds the tools, the re-pack timer, the event-registry listeners and the
 * network manager windows; dispose stops the timer, removes the listeners and disposes the network
 * manager. OE messages arrive through handleMessage, which updates the title's connection suffix,
 * a refresh flag that mutes price-verification and sound handling, symbol-override dialogs and
 * passthrough events. saveLayout and loadLayout persist bounds, always-on-top, alpha and window
 * effects; colors come from LAF settings and are reapplied on settings and color-change events.
 */
package com.rentazo.fa.view.launchbar;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SystemCheck;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.account.OEAccountPriceVerificationHandler;
import com.rentazo.fa.data.oe.account.OEAccountSoundHandler;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.listeners.OEServiceChangedListener;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.event.QuitEvent;
import com.rentazo.fa.event.SettingsEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.event.oe.strategyserver.PassthroughOEEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.TagConstants;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.DockingLayoutStatusBar;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.GridSnap;
import com.rentazo.fa.view.GridSnapRestricted;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.MenuFeatureData;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.TransparencyUtil;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.event.launchbar.LaunchToolBarColorChangeEvent;
import com.rentazo.fa.view.event.launchbar.LaunchToolChangeViewEvent;
import com.rentazo.fa.view.html.integrated.IntegratedMenuFeatureData;
import com.rentazo.fa.view.laf.LAFLaunchbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.lightweightnetworkmanager.LightweightNetworkManagerFrame;
import com.rentazo.fa.view.networkmanager.NetworkManagerFrame;
import com.rentazo.fa.view.oe.OEAccountCursorStateEvent;
import com.rentazo.fa.view.oe.OESymbolOverride;
import com.rentazo.fa.view.oe.target.notify.TargetNotify;
import com.rentazo.fa.view.systemstatus.SystemStatusFrame;
import com.rentazo.fa.view.toolbar.ShelfButton;
import com.rentazo.fa.view.traderstatus.TraderStatus;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.EventObject;
import java.util.Properties;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.WindowConstants;

public class LaunchToolBar extends LaunchBar
        implements TagConstants, LaunchToolConstants, OEMessageReceivedHandler<OEMessageReceivedEvent>, WindowListener, MouseListener,
        GridSnapRestricted {
    /**
     * Key used for the help URL lookup and returned by getLayoutID.
     */
    public static final String LAYOUT_ID = "MainLTB";

    private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class,
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * Pattern with one placeholder, filled with the OE server connection name to form the title
     * suffix.
     */
    private static final String OESERVER_CONNECTED_STRING = theStringBundle.getString("LPF_OESERVER_CONNECTED");


    /**
     * Fallback background used when LAFSettings has no launcher background color.
     */
    private static Color DEFAULT_BG_COLOR = new Color(34, 117, 188);

    private static Color DEFAULT_FG_COLOR = Color.WHITE;



    /**
     * Height of the default size, scaled for the display; the width comes from the frame.
     */
    private static int PREF_HEIGHT = ScaleUtil.deriveSize(50);

    private Container contentPane;

    private final JPanel mainPanel;

    // object variables...................................................................................................

    private boolean refresh = false;


    /**
     * Only created for a non-docking frame, so it stays null when docked and loadLayout skips the
     * manual layout pass.
     */
    private MyFlowLayout myFlowLayout = null;

    private static final Set<DockingState> DOCKING_LAYOUT_STATE = Collections.unmodifiableSet(EnumSet.of(DockingState.OPEN_AS_TOOLBAR));

    private OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;

    private OEServiceChangedListener priceVerificationListener;
    private OEServiceChangedListener soundListener;

    private OEAccountPriceVerificationHandler oeAccountPriceVerificationHandler;
    private OEAccountSoundHandler oeAccountSoundHandler;

    /**
     * Separate registration target for the sound listener, so it is registered and removed apart
     * from the price-verification listener on the same event string.
     */
    private Object soundDummyTarget = new Object();

    private boolean needTSEVerbage;

    /**
     * Cached title suffix; null means getConnectionString may rebuild it from the current OE
     * connection.
     */
    private String connectionString;


    /**
     * Current transparency level despite the constant-style name; it is changed by setAlphaLevel
     * and loadLayout and saved by saveLayout.
     */
    private float DIM_ALPHA = .7f;
    private final float FULL_ALPHA = 1.0f;
    /**
     * Only changes while window effects are enabled, because setWindowOnTop ignores calls
     * otherwise.
     */
    private boolean WINDOW_ON_TOP = false;
    private boolean effectsEnabled = false;

    private Timer resizeCompleteTimer = null;
    /**
     * Counts timer ticks since the last resize; the timer stops after the third tick.
     */
    private int resizeCount = 0;

    private ComponentAdapter resizeListener;
    private NetworkManagerFrame networkManager = null;

    // constructors.......................................................................................................
    public LaunchToolBar() {
        // The only docking state passed is OPEN_AS_TOOLBAR.
        super(DOCKING_LAYOUT_STATE);

        JRootPane rootPane = getRootPane();
        rootPane.putClientProperty("Window.style", "small");

        // Closing the window does not close the frame directly; windowClosing posts a QuitEvent
        // instead.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        // Boolean.getBoolean reads the JVM system property "effects", so effects start enabled
        // only when it is set to true.
        effectsEnabled = Boolean.getBoolean("effects");

        // Make sure we set the opacity for the window I think this applies to the frame also.
        setWindowAlpha();
        // At this point this only takes effect if the "effects" property enabled window effects.
        setWindowOnTop(WINDOW_ON_TOP);

        // Assigned after super(...), so any superclass code that runs earlier sees mainPanel as
        // null; getPreferredSize and isOverLaunchBar guard against that.
        mainPanel = new LAFLaunchbarPanel() {

            @Override
            public void updateUI() {
                super.updateUI();
                // JPanel's constructor calls updateUI before mainPanel is assigned, so setColors
                // is deferred to the Swing thread instead of running at once; later look-and-feel
                // updates also reapply the colors this way.
                SwingUtilities.invokeLater(LaunchToolBar.this::setColors);
            }

        };

        initToolBar();

        getFrame().addMouseListener(this);
        // Creates the TargetNotify singleton early.
        TargetNotify.getInstance();
        // Initialize TraderStatus
        TraderStatus.getInstance();
    }

    private void initToolBar() {
        setTitle();
        setLocation(0, 0);

        // The content pane must be fetched before the layer and status bar are added to it.
        contentPane = getContentPane();


        mainPanel.setName("LaunchToolBar");
        mainPanel.setBackground(getBackgroundColor());
        AlertNotificationPanel layerUI = new AlertNotificationPanel();
        // The layer's UI draws over mainPanel; setParentJLayer gives the UI a reference back to
        // the layer that wraps it.
        JLayer<JComponent> jlayer = new JLayer<>(mainPanel, layerUI);
        layerUI.setParentJLayer(jlayer);
        // A docked bar keeps a fixed default size, while a floating bar lays out its tools with
        // MyFlowLayout and grows by rows, with the status bar below.
        if (isDockingFrame()) {
            mainPanel.setOpaque(true);
            mainPanel.setPreferredSize(getDefaultSize());
            contentPane.add(jlayer, BorderLayout.CENTER);
        } else {
            contentPane.setLayout(new BorderLayout());
            myFlowLayout = new MyFlowLayout();
            mainPanel.setLayout(myFlowLayout);

            contentPane.add(jlayer, BorderLayout.CENTER);
            DockingLayoutStatusBar statusBar = DockingLayoutStatusBar.getInstance();
            contentPane.add(statusBar, BorderLayout.SOUTH);
        }

        // Tools must exist before the resize listener and the color listeners act on mainPanel's
        // children.
        addFeatures();
        addWindowResizeListener();
        addListeners();

        initNetworkManager();
        initNetworkManagerList();
        // Load the OE reference IDs, including the ones stored in the file.
        OERefIDsData.getRefIDsIncludingOnesFromFile();

        addWindowListener(this);
    }

    @Override
    public NetworkManagerFrame initNetworkManager() {
        // Creates the frame at most once while one exists, and only when the master user has the
        // network manager feature or the "MLSHTML" system property is true; ClosedWindowListener
        // clears the field when the frame closes, so a later call can create a new one.
        if (networkManager == null && (UserData.getMasterUser().featuresUseNetworkManager() || Boolean.getBoolean("MLSHTML"))) {
            networkManager = new NetworkManagerFrame();
            WindowManager.getInstance().addNetworkManager(networkManager);
            EventRegistry.addListener("ClosedWindow", new ClosedWindowListener(this));
        }

        return networkManager;
    }

    public static void initNetworkManagerList() {


        // Each lightweight frame created pushes the next one 200 pixels lower; for example, with
        // features 66 and 187 enabled, the FX frame starts at offset 100, base metals at 300 and
        // user info at 500.
        DataSource masterUser = UserData.getMasterUser();
        int screenLocationYOffset = 100;
        if (masterUser.isFeatureEnabled(66) || masterUser.isFeatureEnabled(170)) {
            LightweightNetworkManagerFrame fxNetworkManager = LightweightNetworkManagerFrame.createLightweightNetworkManagerFrame(
                    "FXNetworkManager", "FX Network Manager",
                    "fxNetworkManagerVisible", screenLocationYOffset, "fx-nm", "/");
            WindowManager.getInstance().addNetworkManager(fxNetworkManager);
            StringOut.print("Initialized: " + fxNetworkManager.getTitle());
            screenLocationYOffset += 200;
        }
        if (masterUser.isFeatureEnabled(187)) {
            LightweightNetworkManagerFrame baseMetalsNetworkManager = LightweightNetworkManagerFrame.createLightweightNetworkManagerFrame(
                    "BaseMetalsNetworkManager",
                    "Base Metals Network Manager",
                    "baseMetalsNetworkManagerVisible", screenLocationYOffset, "base-metals-nm", "/");
            WindowManager.getInstance().addNetworkManager(baseMetalsNetworkManager);
            StringOut.print("Initialized: " + baseMetalsNetworkManager.getTitle());
            screenLocationYOffset += 200;
        }
        // add the User Information network manager

        if (masterUser.isFeatureEnabled(66) || masterUser.isFeatureEnabled(170) ||
                masterUser.isFeatureEnabled(187)) {
            LightweightNetworkManagerFrame userInfoNetworkManager = LightweightNetworkManagerFrame.createLightweightNetworkManagerFrame(
                    "UserInfoNetworkManager",
                    "User Info Network Manager",
                    "userInfoNetworkManagerVisible", screenLocationYOffset, "user-info-nm", "/");
            WindowManager.getInstance().addNetworkManager(userInfoNetworkManager);
            StringOut.print("Initialized: " + userInfoNetworkManager.getTitle());
            // The offset is not read again after this point.
            screenLocationYOffset += 200;
        }
    }

    @Override
    public boolean isGridSnapResizeAllowed() {
        return false;
    }

    @Override
    public boolean isGridSnapLocationAllowed() {
        return true;
    }

    // For a non-docked launchbar, re-pack the frame a few times after the main panel is resized.
    public void addWindowResizeListener() {
        if (!isDockingFrame()) {
            if (resizeCompleteTimer == null) {
                // Each tick re-packs the frame; after a resize the ticks run at 1, 2 and 3
                // seconds, and the third tick stops the timer and resets the count, so a resize
                // gets exactly three re-packs unless another resize restarts the sequence.
                resizeCompleteTimer = new javax.swing.Timer(1000, new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        resizeCount++;
                        if (resizeCount >= 3) {
                            resizeCompleteTimer.stop();
                            resizeCount = 0;
                        }

                        mainPanel.invalidate();
                        pack();
                        repaint();
                    }
                });
                resizeCompleteTimer.setRepeats(true);
            }

            resizeListener = new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    // Resetting the count makes every new resize start a full three-tick sequence.
                    resizeCount = 0;
                    // When the component is resized we're going to restart the timer.
                    resizeCompleteTimer.restart();
                }
            };
            mainPanel.addComponentListener(resizeListener);
        }
    }

    /**
     * This method can be used for changes to the settings. General restart timer.
     */
    public void optionSettingsChanged() {
        // Does nothing for a docked bar, where no timer was created.
        if (resizeCompleteTimer != null) {
            resizeCount = 0;
            resizeCompleteTimer.restart();
        }
    }

    @Override
    public void readHelpURL() {
        // helpBundle comes from the superclass and is keyed by LAYOUT_ID.
        String newHelpExtURL = helpBundle.getString(LAYOUT_ID);
        setHelpExtURL(newHelpExtURL);
    }


    private void addFeatures() {
        Component c;
        // The main menu tool always comes first; the ordered features and then the integrated
        // features follow it in their array order.
        Component mainMenuTool = createTool(new MainMenuFeature());
        mainPanel.add(mainMenuTool);
        mainMenuTool.addMouseListener(this);

        for (MenuFeature f : MenuFeatureData.getOrderedFeatureArray()) {
            c = createTool(f);
            if (c != null) {
                mainPanel.add(c);
                // Every tool gets this frame as its mouse listener so hovering over a tool counts
                // for the alpha effect.
                c.addMouseListener(this);
            }
        }

        // add Integrated menu features
        for (MenuFeature f : IntegratedMenuFeatureData.getOrderedFeatureArray()) {
            c = createTool(f);
            if (c != null) {
                mainPanel.add(c);
                c.addMouseListener(this);
            }
        }
    }

    /**
     * Returns null when the LaunchTool constructor throws; the error is logged and callers skip
     * the feature.
     */
    private Component createTool(MenuFeature feature) {
        LaunchTool newTool = null;

        try {
            newTool = new LaunchTool(this, feature.getShortName(), feature);
        } catch (Exception e) {
            StringOut.printException("Error creating menu feature: " + feature.getShortName(), e);
        }

        if (newTool != null) {
            // A feature without an action command still gets a tool, but that tool is disabled.
            if (feature.getActionCommand() == null) {
                newTool.setEnabled(false);
            } else {
                newTool.setActionListener(feature.getActionCommand());
                newTool.setEnabled(true);
            }

            newTool.setToolTipText(feature.getTooltip());
            newTool.setOptions();
            newTool.setName(feature.getShortName());
        }

        return newTool;
    }

    @Override
    public String getLayoutID() {
        return LAYOUT_ID;
    }

    @Override
    public void dropHandledExternal(ShelfButton shelfBtn) {
        // Nothing to do for the tool bar.

    }

    @Override
    public boolean isOverLaunchBar(Point screenPoint) {
        boolean over = false;

        if (null != mainPanel) {
            // Copied because convertPointFromScreen changes its argument and the caller's point
            // must stay unchanged.
            Point point = new Point(screenPoint);

            SwingUtilities.convertPointFromScreen(point, mainPanel);
            boolean isOutSideX = (point.x < mainPanel.getX()) || (point.x > (mainPanel.getX() + mainPanel.getWidth()));
            boolean isOutSideY = (point.y < mainPanel.getY()) || (point.y > (mainPanel.getY() + mainPanel.getHeight()));
            // Both edges count as inside, so a point exactly on the far border still counts as
            // over the bar.
            over = !isOutSideX && !isOutSideY;
        }
        return over;
    }

    @Override
    public Dimension getPreferredSize() {
        // Null only while the superclass is still constructing, before mainPanel is assigned.
        if (null != mainPanel) {
            return mainPanel.getPreferredSize();
        } else {
            return getDefaultSize();
        }
    }

    private Dimension getDefaultSize() {
        // Five pixels narrower than the frame, for example 1915 wide for a 1920-pixel frame.
        return new Dimension(getJFrame().getWidth() - 5, PREF_HEIGHT);
    }

    @Override
    public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);

        // These keys match the ones loadLayout reads back.
        layout.put(name + ".always.on.top", String.valueOf(isWindowOnTop()));
        layout.put(name + ".transparency.alpha", String.valueOf(getAlphaLevel()));
        layout.put(name + ".window.effects", String.valueOf(effectsEnabled));

        StringOut.println("Saving Launchbar Settings");
    }

    @Override
    public void loadLayout(String name, SettingsData layout) {
        StringOut.println(2, "Loading layout " + name);
        // Colors are applied before the bounds so the restored bar does not show with old colors.
        setColors();
        // If reading the layout fails, the worker still applies this rectangle: origin 0,0 with
        // the full-screen-width size set in the catch below.
        Rectangle sizeRect = new Rectangle(0, 0, this.getSize().width, this.getSize().height);

        try {
            Properties props = layout.getProperties();
            if (props == null) {
                // Thrown on purpose so a layout without properties takes the same fallback path as
                // a read error.
                throw new NullPointerException("Could not read layout");
            } else {
                int x = layout.getInt(name + "WX", 0);
                int y = layout.getInt(name + "WY", 0);
                // Missing keys fall back to 300 by 300 at the origin, and every value is scaled
                // with ScaleUtil before use.
                int height = layout.getInt(name + "WH", 300);
                int width = layout.getInt(name + "WW", 300);
                sizeRect.setBounds(ScaleUtil.deriveSize(x), ScaleUtil.deriveSize(y), ScaleUtil.deriveSize(width), ScaleUtil.deriveSize(height));
            }
        }
        // end try and process the error.......................................................
        catch (Exception e) {
            StringOut.println(2, "No previous toolbar on " + layout.getName());
            int screenWidth = ILFrame.getScreenSize().getSize().width;
            Dimension dim = getSize();
            dim.setSize(screenWidth, dim.height);
            setSize(dim);
            sizeRect.setSize(dim);
        } // end catch the error and process it.................................................

        // Post the view change in the background, then apply the bounds on the Swing thread.
        LaunchToolChangeViewEvent event = new LaunchToolChangeViewEvent(this);
        new SizeLayoutSwingWorker(event, sizeRect).execute();

        // Window effects stay disabled unless both the layout and the -Deffects property enable them.
        boolean enableEffects = layout.getBoolean(name + ".window.effects", effectsEnabled) && effectsEnabled;
        boolean onTop = layout.getBoolean(name + ".always.on.top", WINDOW_ON_TOP);
        float alpha = (float) layout.getDouble(name + ".transparency.alpha", DIM_ALPHA);

        // Effects must be set before setWindowOnTop, which ignores its argument while effects are
        // disabled, and they are only switched on when transparency is supported.
        enableWindowEffects(enableEffects && TransparencyUtil.isTransparencySupported());
        setWindowOnTop(onTop);
        // Values outside 0 to 1 are ignored, so a bad saved alpha keeps the current level.
        setAlphaLevel(alpha);

        // If these are enabled we want to set them as early as possible.
        if (enableEffects) {
            setWindowAlpha();
        }

        if (myFlowLayout != null) {
            // calculateDesiredSize reads the tools from mainPanel, so the content pane passed here
            // only supplies the tree lock.
            myFlowLayout.layoutContainer(getContentPane());
        }
    }

    /**
     * Posts the view-change event off the Swing thread, then applies the saved bounds and shows
     * the bar from done, which SwingWorker runs on the Swing thread.
     */
    private static class SizeLayoutSwingWorker extends SwingWorker<Object, Object> {
        private final LaunchToolChangeViewEvent sizeEvent;
        private final Rectangle sizeRect;

        public SizeLayoutSwingWorker(LaunchToolChangeViewEvent event, Rectangle rect) {
            sizeEvent = event;
            sizeRect = rect;
        }

        @Override
        protected Object doInBackground() throws Exception {
            EventRegistry.postEvent("LaunchToolChangeViewEvent", sizeEvent);
            // Adding this thread so the code below executed on the EDT.
            Thread.sleep(200);
            return null;
        }

        @Override
        protected void done() {
            Object source = sizeEvent.getSource();
            // The event's source is the bar from loadLayout, so the bounds apply to that bar; any
            // other source is ignored.
            if (source instanceof LaunchBar) {
                LaunchBar toolBar = ((LaunchBar) source);
                toolBar.setBounds(sizeRect.x, sizeRect.y, sizeRect.width, sizeRect.height);
                if (!toolBar.isVisible()) {
                    toolBar.setVisible(true);
                }
            }

        }

    }

    private void addListeners() {
        // The same object is both the handler and the target of the message listener.
        messageListener = OEMessageReceivedListener.newListener(this, this);

        priceVerificationListener = new OEServiceChangedListener(getOeAccountPriceVerificationHandler(), this);
        // Both handlers are created here if needed, so later handleMessage calls reuse these
        // instances.
        soundListener = new OEServiceChangedListener(getOeAccountSoundHandler(), this.soundDummyTarget);

        EventRegistry.addListener("OEMessageReceivedEvent", messageListener);

        EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, priceVerificationListener);
        EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, soundListener);

        EventRegistry.addListener("SettingsEvent", new ReceivedSettingsDataListener(this));
        EventRegistry.addListener("LaunchToolBarColorChangeEvent", new ColorChangeEventListener(this));
    }

    private void removeListeners() {
        // Listeners are removed by event string and target: this for most of them and
        // soundDummyTarget for the sound listener.
        EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
        EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this.soundDummyTarget);
        EventRegistry.removeListener("OEMessageReceivedEvent", this);
        EventRegistry.removeListener("LaunchToolBarColorChangeEvent", this);
        // Colors may change in settings
        EventRegistry.removeListener("SettingsEvent", this);
        EventRegistry.removeListener("LogonSuccess", this);
        EventRegistry.removeListener("ClosedWindow", this);

        messageListener = null;
    }

    @Override
    public void dispose() {
        // The timer is stopped first so no pending tick re-packs a frame that is being disposed.
        if (resizeCompleteTimer != null && resizeCompleteTimer.isRunning()) {
            resizeCompleteTimer.stop();
        }
        removeListeners();

        if (networkManager != null) {
            networkManager.dispose();
        }
        super.dispose();
    }

    @Override
    public void handleMessage(OEMessageReceivedEvent e) {
        OEMessage message = e.getMessage();
        // Cases are chosen by the message ID; IDs with no case are ignored.
        int type = message.getID();

        switch (type) {
            case 7: {
                getOeAccountPriceVerificationHandler().handleMessage(e);
                // Clearing the suffix does not always remove it from the title:
                // getConnectionString rebuilds it while OEServerConnection reports authenticated.
                setConnectionString(null);
                setTitle();
                break;
            }

            case 16:
            case 1039: {
                // Target messages are skipped entirely.
                if (!message.isTarget()) {
                    if (!refresh) {
                        getOeAccountPriceVerificationHandler().handleMessage(e);
                        // Also play sound if sound dialog is enabled.
                        getOeAccountSoundHandler().handleMessage(e);
                    }
                    // Any exception while checking the fields is logged so one bad message does
                    // not stop later messages.
                    try {
                        OEField field = message.findField(25);
                        if (field instanceof OEFieldAction && (message.getID() == 16
                                || message.getID() == 1039)) {
                            // A symbol-override dialog opens only when field 25 is an action with
                            // value 14, 65115 or 65116, the message user equals the OE user ID,
                            // field 397 is a long equal to this connection's ID, and field 215 is
                            // absent.
                            if (((OEFieldAction) field).getInteger() == 14
                                    || ((OEFieldAction) field).getInteger() == 65115
                                    || ((OEFieldAction) field).getInteger() == 65116) {

                                String orderUserName = message.getUsername();
                                String oeUserName = OEServerConnection.getOEUserID();
                                if (orderUserName.compareTo(oeUserName) == 0) {
                                    OEField symbolOverride = message.findField(397);
                                    if (symbolOverride instanceof OEFieldLong) {
                                        if (((OEFieldLong) symbolOverride).getInteger() == OEServerConnection.getConnectionID()) {
                                            // Determine if the fields contain an wave execution ID.
                                            OEField executionWaveField = message
                                                    .findField(215);
                                            if (executionWaveField == null) {
                                                // The dialog is created on the Swing thread, since
                                                // messages may arrive on another thread.
                                                SwingUtilities.invokeLater(() -> new OESymbolOverride(this, message));
                                            }
                                        }
                                    }
                                }
                            }
                            // The trace is logged for any message with an action field 25, whether
                            // or not a dialog opened.
                            if (OEDebug.debug > 0) {
                                logTraceRoute(message);
                            }
                        }
                    } catch (Exception e1) {
                        StringOut.printException(e1);
                    }

                }
                break;

            }
            case 47: {
                refresh = false;
                // Leaving refresh mode posts cursor state 0; entering it (message 55) posts state
                // 3.
                EventRegistry.postEvent("OEAccountCursorStateEvent",
                        new OEAccountCursorStateEvent(this, 0));
                break;
            }

            case 55: {
                refresh = true;
                EventRegistry.postEvent("OEAccountCursorStateEvent",
                        new OEAccountCursorStateEvent(this, 3));
                break;
            }

            case 65: {
                String oeServer = OEServerConnection.getNServerConnectionName();
                Object[] parameters = new Object[]{oeServer};
                // The suffix is rebuilt from the current connection name each time message 65
                // arrives.
                String connectedString = MessageFormat.format(OESERVER_CONNECTED_STRING, parameters);

                setConnectionString(connectedString);
                setTitle();
                break;
            }

            case 61701: {
                setConnectionString(null);
                setTitle();
                break;
            }
            case 340: {
                doPostPassthroughData(this, message);
                break;
            }

        }
    }

    /**
     * Recolors the panel and each direct child with the LAF colors or their defaults, after
     * clearing both feature icon caches, then refreshes the panel's LAF settings and the status
     * bar.
     */
    private void setColors() {
        Color bColor = getBackgroundColor();
        Color fColor = getForegroundColor();

        MenuFeatureData.clearIconCaches();
        IntegratedMenuFeatureData.clearIconCaches();

        Component[] comps = mainPanel.getComponents();
        Component c;
        int i;
        for (i = 0; i < comps.length; i++) {
            c = comps[i];
            c.setBackground(bColor);
            c.setForeground(fColor);
        }
        this.mainPanel.setBackground(bColor);
        this.mainPanel.setForeground(fColor);
        if (this.mainPanel instanceof LAFLaunchbarPanel) {
            ((LAFLaunchbarPanel) this.mainPanel).initSettings();
        }
        DockingLayoutStatusBar.getInstance().updateLAF();
    }

    /**
     * Static, with the event source passed in, so it does not depend on a launch bar instance.
     */
    public static void doPostPassthroughData(Object source, OEMessage message) {
        String clientConnectionID = null;
        String strategyName = null;
        byte[] passthroughData = null;

        OEField data = message.findField(277);
        if (data instanceof OEFieldString) {
            clientConnectionID = ((OEFieldString) data).getString();
        }
        data = message.findField(321);
        if (data instanceof OEFieldString) {
            strategyName = ((OEFieldString) data).getString();
        }
        // Field 251 may be of any field type; only its raw data is used.
        data = message.findField(251);
        if (data != null) {
            passthroughData = data.getData();
        }

        // The event is posted only when all three fields are present; otherwise the missing values
        // are logged as null.
        if (clientConnectionID != null && strategyName != null && passthroughData != null) {
            PassthroughOEEvent passthroughEvent = new PassthroughOEEvent(source, clientConnectionID, strategyName, passthroughData, false);
            EventRegistry.postEvent("PassthroughOEEvent", passthroughEvent);
            try {
                StringOut.println("Post a passthrough message from OE server: " + passthroughEvent);
            } catch (Exception e) {
                // Do nothing.
            }
        } else {
            StringOut.println("Error: Missing passthrough parameters: connectID: " + clientConnectionID + " strategyName: " + strategyName
                    + " data: " + Arrays.toString(passthroughData));
        }
    }

    /**
     * Lays out LaunchTool children of mainPanel left to right and wraps to a new row when the
     * frame width is reached; the add and remove hooks keep no state.
     */
    private class MyFlowLayout implements LayoutManager {
        private Dimension preferredDim = null;
        private int desiredWidth = -1;
        private int desiredHeight = -1;

        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            // The minimum size is the same as the preferred size, so the bar is never given less
            // room than its tools need.
            return preferredLayoutSize(parent);
        }

        @Override
        public Dimension preferredLayoutSize(Container target) {
            synchronized (target.getTreeLock()) {
                // The same Dimension instance is returned on every call and updated in place.
                if (preferredDim == null) {
                    preferredDim = new Dimension(0, 0);
                }

                desiredHeight = desiredWidth = -1;
                calculateDesiredSize(target, false);

                // If no tool gives a positive size, for example with no tools, the previous
                // preferred size is kept (0 by 0 at first).
                if ((desiredHeight > 0) && (desiredWidth > 0)) {
                    preferredDim.height = desiredHeight;
                    preferredDim.width = desiredWidth;
                }

                return preferredDim;
            }
        }

        @Override
        public void layoutContainer(Container target) {
            calculateDesiredSize(target, true);
        }

        /**
         * Computes the desired size from the tools' preferred sizes and, when layoutComps is true,
         * also places each tool.
         */
        public void calculateDesiredSize(Container target, boolean layoutComps) {
            synchronized (target.getTreeLock()) {

                // The wrap limit is the frame's current width, not the panel's.
                int MAX_WIDTH = LaunchToolBar.this.getSize().width;

                int finalWidth = 0;
                int finalHeight = 0;

                int x = 0;
                int y = 0;

                Component[] comps = LaunchToolBar.this.mainPanel.getComponents();

                Component comp;
                Dimension pref;
                int compIndex;

                int lastCompIndex = comps.length - 1;

                for (compIndex = 0; compIndex < comps.length; compIndex++) {
                    comp = comps[compIndex];

                    // Components that are not LaunchTools are neither placed nor counted in the
                    // width.
                    if (comp instanceof LaunchTool) {
                        pref = comp.getPreferredSize();
                        if (layoutComps) {
                            comp.setBounds(x, y, pref.width, pref.height);
                        }

                        if (compIndex != lastCompIndex) {
                            x += pref.width;
                            finalWidth = Math.max(finalWidth, x);

                            // Wrap to the next row when the next tool would not fit.
                            if (x + pref.width > MAX_WIDTH) {
                                x = 0;
                                y += pref.height;
                            }
                        } else {
                            // Do not wrap after the last component.
                            x += pref.width;
                            finalWidth = Math.max(finalWidth, x);
                        }
                    }
                }

                finalHeight = y;
                if (comps.length > 0) {
                    // Only the first component's height is added for the last row, so rows assume
                    // equal tool heights.
                    finalHeight += comps[0].getPreferredSize().height;
                }

                desiredHeight = finalHeight;
                desiredWidth = finalWidth;

                // The computed size is snapped with GridSnap.getClosestPoint, and the snapped
                // point becomes the desired size.
                Point pt = GridSnap.getClosestPoint(finalWidth, finalHeight, true);
                desiredHeight = pt.y;
                desiredWidth = pt.x;
            }
        }
    }

    private class ColorChangeEventListener extends EREventListener {

        public ColorChangeEventListener(Object target) {
            super(target);
        }

        @Override
        public void doEvent(EventObject e) {
            // Other event types are ignored.
            if (e instanceof LaunchToolBarColorChangeEvent) {
                doEvent((LaunchToolBarColorChangeEvent) e);
            }
        }

        public void doEvent(LaunchToolBarColorChangeEvent e) {
            // Runs on whatever thread posts the event, unlike the settings listener, which moves
            // to the Swing thread first.
            LaunchToolBar.this.setColors();
        }
    }

    // end class ColorChangeEventListener.................................................................................

    /**
     * objects of this class receive a SettingsEvent and reload the launchbar colors when the launch tool settings have been loaded
     *
     */
    private class ReceivedSettingsDataListener extends EREventListener {
        /**
         * create the ReceivedSettingsDataListener passing in the source as the target
         *
         * @param target the source for this listener
         */
        public ReceivedSettingsDataListener(Object target) {
            super(target);
        }

        /**
         * Called when this event fires on the calling thread we call sendToEventDispatchThread() to make this method get called on the AWT EventDispatchThread
         *
         * @param e the SettingsEvent
         */
        @Override
        public void doEvent(EventObject e) {
            sendToEventDispatchThread(e);
        }

        /**
         * Called when this event fires on the Event Dispatch Thread call the appropraite method based on the class of the event
         *
         * @param e the SettingsEvent
         */
        @Override
        public void doOnEventDispatchThread(EventObject e) {
            if (e instanceof SettingsEvent) {
                doEvent((SettingsEvent) e);
            }
        }

        /**
         * Called when this event fires on the Event Dispatch Thread; reloads the colors for launch tool settings
         *
         * @param e the SettingsEvent
         */
        public void doEvent(SettingsEvent e) {
            int action = e.getAction();
            switch (action) {
                // Colors are reloaded only for action 5 with a new settings list of type 0; other
                // actions are ignored.
                case 5: {
                    SettingsCollection settingsCollection = e.getNewSettingsList();
                    if (settingsCollection != null && settingsCollection.getType() == 0) {
                        new LoadColorLayoutSwingWorker().execute();
                    }
                    break;
                }

                default:
                    break;
            }
        }

    }

    @Override
    public void reloadColors() {
        // Runs setColors through a SwingWorker so the work happens in done, on the Swing thread.
        new LoadColorLayoutSwingWorker().execute();
    }

    /**
     * doInBackground does nothing; the worker only serves to run done on the Swing thread.
     */
    class LoadColorLayoutSwingWorker extends SwingWorker<Object, Object> {

        @Override
        protected Object doInBackground() throws Exception {
            return null;
        }

        @Override
        protected void done() {
            LaunchToolBar.this.setColors();
            // The system status frame is initialised after each color reload.
            SystemStatusFrame.initSystemStatusFrame();
        }

    }

    @Override
    public void windowClosing(WindowEvent e) {
        QuitEvent quitEvent;

        quitEvent = new QuitEvent(this);
        // Because the default close operation does nothing, posting QuitEvent is the only effect
        // of closing the bar.
        EventRegistry.postEvent("QuitEvent", quitEvent);
    }

    @Override
    public void windowActivated(WindowEvent e) {
        // Do nothing
    }

    @Override
    public void windowClosed(WindowEvent e) {
        // Do nothing
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
        // Do nothing

    }

    @Override
    public void windowDeiconified(WindowEvent e) {
        // Do nothing

    }

    @Override
    public void windowIconified(WindowEvent e) {
        // Do nothing

    }

    @Override
    public void windowOpened(WindowEvent e) {
        // Do nothing

    }

    /**
     * Update the title of the application frame. In order to do that properly one needs to get the default title from SystemCheck and then add the OE
     * Server name afterwards. Every time the title is changed, it should be done with this method in order to avoid the different titles being
     * displayed.
     */
    public void setTitle() {
        // Applies the composed title from getTitle to the frame.
        setTitle(getTitle());
    }

    /**
     * Return a title for the frame based on SystemCheck +/- connection
     *
     * @return the frame title
     */
    @Override
    public String getTitle() {
        // The title is the SystemCheck base title, then the OE connection suffix when one is
        // available, then the market data connection when the "showMDConnection" system property
        // is true.
        String title = SystemCheck.getApplicationFrameTitle();

        if (needTSEVerbage) {

        }

        if (getConnectionString() != null) {
            title += getConnectionString();
        }


        if (Boolean.getBoolean("showMDConnection")) {
            // The master user must have a current server connection while that property is set.
            NServerConnection conn = UserData.getMasterUser().getCurrentServerConnection();
            title += " [MD " + UserData.getMasterUser().getUserID() + "@" + conn.getIpAddress() + ":" + conn.getPort() + "] ";
        }

        return title;
    }

    private void setConnectionString(String connectionString) {
        this.connectionString = connectionString;
    }

    private String getConnectionString() {
        // Lazily rebuilds and caches the suffix when it was cleared but the OE connection is still
        // authenticated; otherwise it stays null and no suffix is shown.
        if (connectionString == null && OEServerConnection.isAuthenticated()) {
            String oeServer = OEServerConnection.getNServerConnectionName();
            Object[] parameters = new Object[]{oeServer};
            String connectedString = MessageFormat.format(OESERVER_CONNECTED_STRING, parameters);
            setConnectionString(connectedString);
        }

        return connectionString;
    }

    @Override
    public void addTSEVerbiage() {
        // Only the first call sets the flag and refreshes the title; later calls do nothing.
        if (!needTSEVerbage) {
            needTSEVerbage = true;
            setTitle();
        }
    }

    @Override
    public void setAlphaLevel(float level) {
        // Out-of-range levels are ignored; for example, 1.5 keeps the previous level.
        if (level >= 0.0 && level <= 1.0) {
            this.DIM_ALPHA = level;
        }
    }

    @Override
    public float getAlphaLevel() {
        return this.DIM_ALPHA;
    }

    @Override
    public boolean isWindowOnTop() {
        return WINDOW_ON_TOP;
    }

    @Override
    public void setWindowOnTop(boolean onTop) {
        // Ignored while effects are disabled, so the saved flag and the frame state stay
        // unchanged.
        if (this.isWindowEffectsEnabled()) {
            this.WINDOW_ON_TOP = onTop;
            super.setWindowOnTop(onTop);
        }
    }

    @Override
    public boolean isWindowEffectsEnabled() {
        return effectsEnabled;
    }

    @Override
    public void enableWindowEffects(boolean enable) {
        this.effectsEnabled = enable;
        // Disabling effects calls setWindowAlpha so the frame's alpha is updated at once.
        if (!enable) {
            setWindowAlpha();
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // Runs for the frame and for each tool, since all of them register this listener.
        if (isWindowEffectsEnabled() && getRootPane().getMousePosition(true) != null) {
            setWindowAlpha();
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // Check to see if the mouse is outside of the frame, if it is not
        // then we still want to keep it the alpha level.
        if (isWindowEffectsEnabled() && getRootPane().getMousePosition(true) == null) {
            setWindowAlpha();
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    private OEAccountPriceVerificationHandler getOeAccountPriceVerificationHandler() {
        // Created on first use and reused afterwards; addListeners triggers the first creation.
        if (oeAccountPriceVerificationHandler == null) {
            oeAccountPriceVerificationHandler = new OEAccountPriceVerificationHandler();
        }
        return oeAccountPriceVerificationHandler;
    }

    private OEAccountSoundHandler getOeAccountSoundHandler() {
        if (oeAccountSoundHandler == null) {
            oeAccountSoundHandler = new OEAccountSoundHandler();
        }
        return oeAccountSoundHandler;
    }

    @Override
    public Color getForegroundColor() {
        // Falls back to white when LAFSettings has no launcher foreground color.
        Color fg = LAFSettings.getLauncherFgColor();
        if (fg == null) {
            fg = DEFAULT_FG_COLOR;
        }
        return fg;
    }

    @Override
    public Color getBackgroundColor() {
        Color bg = LAFSettings.getLauncherBgColor();
        if (bg == null) {
            bg = DEFAULT_BG_COLOR;
        }
        return bg;
    }

    @Override
    public void setVisible(boolean visible) {
        // When the brand check returns true, the bar is never shown, whatever the caller asks.
        if (CompanyBrand.isMorganMarketsClient()) {
            visible = false;
        }
        super.setVisible(visible);
    }

    @Override
    public NetworkManagerFrame getNetworkManager() {
        return networkManager;
    }

    /**
     * Registered by initNetworkManager; clears the cached network manager when that kind of frame
     * closes so initNetworkManager can create a new one.
     */
    class ClosedWindowListener extends EREventListener {

        public ClosedWindowListener(Object target) {
            super(target);
        }

        @Override
        public void doEvent(EventObject e) {
            if (e instanceof ClosedWindowEvent) {
                doEvent((ClosedWindowEvent) e);
            }
        }

        public void doEvent(ClosedWindowEvent e) {
            NeboParent window = e.getNeboParent();

            // Any closing NetworkManagerFrame clears the field; other windows are ignored.
            if (window instanceof NetworkManagerFrame) {
                networkManager = null;
                // The listener removes itself so that the next initNetworkManager call can
                // register a fresh one without adding a duplicate.
                EventRegistry.removeListener("ClosedWindow", LaunchToolBar.this);
            }
        }
    }
}
