/*
 * Boots the desktop trading client and shuts it down. main turns program arguments into startup
 * settings and system properties, checks the JAR signatures, creates the one AllApplet and calls
 * startApplication. startApplication then runs init and start on the Swing event thread, and start
 * shows the logon frame. A LogonSuccess event starts a background thread that requests server data
 * and polls until each data set is ready, then passes the event to the event thread to build the
 * main window, load layouts and start services. Static fields such as mainWindow, loggedOn and
 * allApplet hold the state these phases share, and quitApplet saves layouts, stops services and
 * ends the process with System.exit.
 */
package com.rentazo.fa.applet;

import com.google.common.base.Strings;
import com.rentazo.connection.AppGUID;
import com.rentazo.event.DefaultClientEventProducer;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.Disclaimers;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.FieldServerSubscriber;
import com.rentazo.fa.data.IPAddressesTest;
import com.rentazo.fa.data.InAppCampaignCommunications;
import com.rentazo.fa.data.JarTamperVerifier;
import com.rentazo.fa.data.KickOffListener;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SettingsDataController;
import com.rentazo.fa.data.SystemCheck;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.UserDataImpl;
import com.rentazo.fa.data.UserInformation;
import com.rentazo.fa.data.auth.ProxyAuthenticator;
import com.rentazo.fa.data.connection.ConnectionUtil;
import com.rentazo.fa.data.eventbus.MDInitializedBus;
import com.rentazo.fa.data.eventbus.MDInitializedEvent;
import com.rentazo.fa.data.filter.FilterRequester;
import com.rentazo.fa.data.guid.GUIDServer;
import com.rentazo.fa.data.interprocess.communiction.InterProcessCommunicationUtil;
import com.rentazo.fa.data.ipc.IPCServer;
import com.rentazo.fa.data.log.LogbackUtils;
import com.rentazo.fa.data.log.NStringOutDelegate;
import com.rentazo.fa.data.oe.CurrencyConverterImpl;
import com.rentazo.fa.data.oe.DependentOrderManager;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageLogon;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OEVerifierFactory;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.fileblackbox.FileOrderProcessor;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.helpers.OEAuthentificationInfo;
import com.rentazo.fa.data.oe.helpers.OEEnvironment;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.oe.strategyserver.OEPassthrough2StrategyServerSocketHandler;
import com.rentazo.fa.data.plugin.CustomPluginReader;
import com.rentazo.fa.data.plugin.NeoStartupPlugin;
import com.rentazo.fa.data.plugin.ObligatoryPluginsReader;
import com.rentazo.fa.data.properties.LayoutProperties;
import com.rentazo.fa.data.properties.LayoutSettingsData;
import com.rentazo.fa.data.rtd.NRTDServer;
import com.rentazo.fa.data.symbollookup.SymbolLookupCheck;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.updater.UpdaterServiceClient;
import com.rentazo.fa.event.AGPromptReceivedListener;
import com.rentazo.fa.event.AlertEventListener;
import com.rentazo.fa.event.LogonSuccessEvent;
import com.rentazo.fa.event.NavigationEventListener;
import com.rentazo.fa.event.QuitEvent;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.event.SettingsEvent;
import com.rentazo.fa.event.ShutdownEventListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.SynOptReceivedListener;
import com.rentazo.fa.event.TargetEventListener;
import com.rentazo.fa.event.UpdaterEventManager;
import com.rentazo.fa.event.oe.AGPromptReceivedEvent;
import com.rentazo.fa.event.oe.SynOptReceivedEvent;
import com.rentazo.fa.event.oe.strategyserver.PassthroughOEEventListener;
import com.rentazo.fa.idle.IdleListener;
import com.rentazo.fa.qa.UILoggingAWTEventListener;
import com.rentazo.fa.resources.FieldIDBundle;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.systemtray.NSystemTray;
import com.rentazo.fa.util.OSUtil;
import com.rentazo.fa.util.registry.WindowsThreadPriority;
import com.rentazo.fa.view.CopyUserSettingsDialog;
import com.rentazo.fa.view.DisclaimerViewerImpl;
import com.rentazo.fa.view.HtmlUrlGenerator;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.InAppMultiCampaignViewer;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.MenuFeatureData;
import com.rentazo.fa.view.NOptionPane;
import com.rentazo.fa.view.NProgressMgrWorker;
import com.rentazo.fa.view.OpenWindowListener;
import com.rentazo.fa.view.SymbolConflictResolutionDialog;
import com.rentazo.fa.view.UserInformationSetupAction;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.alert.AlertServerMessageService;
import com.rentazo.fa.view.autoroll.AutoRollExpiredFuturesUtil;
import com.rentazo.fa.view.browser.BrowserFrame;
import com.rentazo.fa.view.connection.ConnectionManagerView;
import com.rentazo.fa.view.eventbus.WindowEventBusSampleListener;
import com.rentazo.fa.view.html.JxBrowserSharedEngine;
import com.rentazo.fa.view.html.integrated.IntegratedMenuFeatureData;
import com.rentazo.fa.view.jni.AppUserIDModel;
import com.rentazo.fa.view.jni.JumpList;
import com.rentazo.fa.view.jni.UDPServer;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LAFThemeCache;
import com.rentazo.fa.view.laf.LAFThemeFactory;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.launchbar.DockingToolBar;
import com.rentazo.fa.view.launchbar.LaunchBar;
import com.rentazo.fa.view.launchbar.LaunchToolBar;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.launchwindow.LaunchWindowJsonListener;
import com.rentazo.fa.view.launchwindow.LaunchWindowServer;
import com.rentazo.fa.view.layout.GlobalHotKeyManager;
import com.rentazo.fa.view.logon.NeoLogonFrame;
import com.rentazo.fa.view.oe.CheckActionsOutOfSyncThread;
import com.rentazo.fa.view.oe.OEVerifierCreator;
import com.rentazo.fa.view.oe.algo.AlgoStrategyViewAccessImpl;
import com.rentazo.fa.view.oe.basket.BBEventListener;
import com.rentazo.fa.view.oe.helpers.Authentication;
import com.rentazo.fa.view.oe.mls.MLSMessageEventListener;
import com.rentazo.fa.view.oe.nbasket.NBEventListener;
import com.rentazo.fa.view.oe.pretrade.alert.PretradeMonitor;
import com.rentazo.fa.view.oe.target.notify.TargetNotify;
import com.rentazo.fa.view.preferences.MDPrefsPanelOptionTypes;
import com.rentazo.fa.view.services.ServiceAppManager;
import com.rentazo.fa.view.systemstatus.SystemStatusFrame;
import com.rentazo.fa.view.traderstatus.TraderStatus;
import com.rentazo.fa.view.util.CheckThreadVoliationRepaintManager;
import com.rentazo.fa.view.util.StackTraceThread;
import com.rentazo.html.service.ExchangeConflictDialogDelegate;
import com.rentazo.html.service.RentazoHttpServer;
import com.rentazo.html.service.RentazoHttpUtil;
import com.rentazo.log.cache.LogType;
import com.rentazo.morganmarkets.MMAuthenticationProvider;
import com.rentazo.morganmarkets.MorganMarketsHandler;
import com.rentazo.morganmarkets.client.MorganMarketsClient;
import com.rentazo.morganmarkets.json.JsonSymbolSubscribeListener;
import com.rentazo.neovestworld.common.SettingsDataConstants;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.FeatureUsageMask;
import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.PingTest;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import com.rentazo.util.logs.LogFileCleanupThread;
import com.rentazo.util.network.TraceRoute;
import com.softwarefx.chartfx.desktop.Chart;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.net.Authenticator;
import java.net.BindException;
import java.net.ConnectException;
import java.security.SecureRandom;
import java.util.EventObject;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LookAndFeel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.ToolTipManager;
import javax.swing.UIDefaults;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p/>
 * Initializes the netn applet.
 */
@SuppressWarnings("StringConcatenationMissingWhitespace")
public class AllApplet extends NeboApplet
        implements KickOffListener, MMAuthenticationProvider
{
    /**
     * Startup-property key. When its value is "true", quitApplet skips the save-layout prompt. It
     * is set by the prompt's checkbox, and for the isMorganMarketsClient brand it is set on every
     * quit.
     */
    public static final String LAYOUT_PROMPT_HIDE_KEY = "layout.prompt.hide"; //NON-NLS
    /**
     * Copies ILFrame.isDefaultDocking() during the logon UI phase so other code can read the
     * docking choice; it stays false until then.
     */
    public static boolean useDockingToolBar = false;

    /**
     * Each string constant below is looked up once, when the class loads, from this bundle, so the
     * bundle must resolve before AllApplet is first touched.
     */
    private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static final Logger logger = LoggerFactory.getLogger(AllApplet.class);
    private static final String EQUALS_STRING = "=";

    private static final String TIP_OF_WEEK_PAGE_URL = theStringBundle.getString("towPageURL");
    private static final String DUPLICATE_USER_STRING = theStringBundle.getString("AA_DuplicateUser_Err");

    private static final String USER_VERIFICATION_PROMPT = theStringBundle.getString("USER_VERIFICATION_Prompt");
    private static final String USER_VERIFICATION_RESPONSE = theStringBundle.getString("USER_VERIFICATION_Response");
    private static final String YES_STR = theStringBundle.getString("Yes_Str");
    private static final String NO_STR = theStringBundle.getString("No_Str");

    private static final String BBG_DISCONNECT_BANNER_STR = theStringBundle.getString("AA_BBG_Disconnect_Banner");
    private static final String BBG_RECONNECT_MESSAGE_STR = theStringBundle.getString("AA_BBG_Reconnect_Message");
    private static final String BBG_RECONNECT_TITLE_STR = theStringBundle.getString("AA_BBG_Reconnect_Title");
    private static final String BBG_DISCONNECT_ALERT_STR = theStringBundle.getString("AA_BBG_Disconnect_Alert");

    /**
     * Index of the Yes button. JOptionPane.YES_OPTION and the first entry of the custom options
     * array in quitApplet are both 0, so every dialog result here is compared against it.
     */
    private static final int YES_IDX = 0;

    /**
     * Returns the static handler. startApplication replaces it with
     * GlobalHotKeyHandler.getInstance(), so a caller before that point gets the instance built at
     * class load.
     */
    public GlobalHotKeyHandler getGlobalHotKeyHandler()
    {
        return globalHotKeyHandler;
    }

    /**
     * startApplication pushes this onto the system event queue, which places it ahead of normal
     * dispatch for every AWT event.
     */
    private static GlobalHotKeyHandler globalHotKeyHandler = new GlobalHotKeyHandler();
    /**
     * Set by initMainWindow in the logon UI phase and cleared by quitApplet. It is null before
     * logon, so the static accessors below return null until then.
     */
    private static LaunchBar mainWindow = null;
    /**
     * Set only by startApplication. When it is true, quitApplet takes the branch that stops
     * services and calls System.exit inside its own finally block.
     */
    private static boolean isApplication = false;
    /**
     * Set at the very end of a successful logon UI phase. In quitApplet it gates the exit and
     * allocation prompts, the layout save and the disposal of frames that exist only after logon.
     */
    private static boolean loggedOn = false;
    /**
     * The single instance created in main; doInitialization calls init and start on it.
     */
    private static AllApplet allApplet = null;
    private static boolean useDockingLayout = false;

    /**
     * Set by the "noMain" argument or by the isMorganMarketsClient brand. The main window is still
     * built at logon but is not made visible.
     */
    private static boolean hideMainWindowOnStart = false;
    /**
     * Cleared only for the isMorganMarketsClient brand in main, so start then creates the logon
     * frame without showing it.
     */
    private static boolean showLogonFrame = true;

    /**
     * Created once per process by initJumpList, listening on 5701 and writing to 5702.
     */
    private static UDPServer udpServer = null;
    private static JumpList jumpList = null;

    private UserData userData;
    private NeoLogonFrame logonFrame;

    /**
     * Set by server message 6 (duplicate user). The logon UI phase then skips the whole
     * main-window setup block.
     */
    private boolean bDuplicateUser = false;
    private Properties setupProperties;

    /**
     * Counts automatic BBG reconnect attempts after failure messages. After 3 the user is asked
     * instead, and a success message resets it to 0.
     */
    private int reconnectBBGAttempts = 0;

    /**
     * Set just before the application shutdown sequence and passed to the master user, so code
     * running during shutdown can tell that it is underway.
     */
    private boolean quitting = false;

    /**
     * Set to true by the logon background thread once settings and the four reference data sets
     * are loaded. Other threads read it through isSettingsReady, hence the atomic.
     */
    private AtomicBoolean settingsReady = new AtomicBoolean(false);
    /**
     * Allows only one BBG reconnect prompt at a time. Accepting a reconnect clears it, and
     * otherwise it stays set until resetBBGDisconnect.
     */
    private AtomicBoolean isBBGDisconnectShown = new AtomicBoolean(false);
    /**
     * 1000 * 60 * 60 = 3,600,000 ms. FinishStartupThread uses it as both the initial delay and the
     * period of the hourly statistics timer.
     */
    public long ONE_HOUR = 1000 * 60 * 60;
    private static final String RESTART_RENTAZO_PROMPT = "You will need to restart Rentazo for this option to take effect.";

    /**
     * Sets up process-wide services before logon and runs on the event thread through
     * doInitialization. One catch covers every step below, so the first exception shows a dialog,
     * is printed, and skips all the steps after it, including the GUID check.
     */
    @Override
    public void init()
    {
        // Touched first, so the connection manager view singleton exists before the rest of init
        // runs.
        ConnectionManagerView.getInstance();
        if (Boolean.getBoolean("enableWindowEventBus"))
        {
            new WindowEventBusSampleListener();
        }

        /**
         * turn on spy
         */
        try
        {
            // Boolean.getBoolean reads a system property, so these switches come from JVM -D
            // options or from -D program arguments that main has already copied into system
            // properties.
            Boolean doSpy = Boolean.getBoolean("do.spy");
            if (doSpy)
            {
                try
                {
                    // Loaded by reflection so the QA loader is optional. A missing class is
                    // ignored silently, any other failure is printed, and init carries on in both
                    // cases.
                    Class<?> clazz = Class.forName("com.rentazo.qa.QALoader");
                    clazz.newInstance();
                }
                catch (ClassNotFoundException e)
                {
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            Boolean doUILoggingOff = Boolean.getBoolean("qa.ui.loggingoff");
            // UI event logging is on by default and goes off only when qa.ui.loggingoff is true.
            // The listener receives window, mouse, key and focus events from the default toolkit.
            if (!doUILoggingOff)
            {
                java.awt.Toolkit.getDefaultToolkit().addAWTEventListener(new UILoggingAWTEventListener(), java.awt.AWTEvent.WINDOW_EVENT_MASK | java.awt.AWTEvent.MOUSE_EVENT_MASK | java.awt.AWTEvent.KEY_EVENT_MASK | java.awt.AWTEvent.FOCUS_EVENT_MASK);
            }

            if (Boolean.getBoolean("ShowEDTThreadViolations"))
            {
                // A non-blank EDTViolationFilterPath is passed to the checking repaint manager.
                // Otherwise that manager is built without a filter.
                String filterClass = System.getProperty("EDTViolationFilterPath");
                if (filterClass != null && filterClass.trim().length() > 0)
                {
                    RepaintManager.setCurrentManager(new CheckThreadVoliationRepaintManager(filterClass));
                }
                else
                {
                    RepaintManager.setCurrentManager(new CheckThreadVoliationRepaintManager());
                }
            }

            // use external logger (org.slf4j)
            boolean useExternalLogger = Boolean.getBoolean("isSlf4j");

            // Logback is configured only when isSlf4j is true, and is switched off otherwise.
            if (useExternalLogger)
            {
                LogbackUtils.setDefaultLogConfiguration();
            }
            else
            {
                LogbackUtils.turnOff();
            }

            // Set custom client EventProducer
            EventRegistry.setDefaultEventProducerClass(DefaultClientEventProducer.class);

            // Installed before super.init and before any dialog this method can show.
            LookAndFeelUtil.initDefaultLookAndFeel();

            // Tooltips appear after 600 ms and stay one second longer than the shared manager's
            // current dismiss delay.
            ToolTipManager.sharedInstance().setInitialDelay(600);
            ToolTipManager.sharedInstance().setDismissDelay(ToolTipManager.sharedInstance().getDismissDelay() + 1000);

            // super.init runs before the event listeners below are registered.
            super.init();
            addEventListeners();
            if (OSUtil.isMac())
            {
                registerAppleHandlers();
            }
            // The currency converter and the authentication requester are static hooks used by
            // order-entry code, so they are installed before any logon.
            OEFieldPrice.setCurrencyConveter(new CurrencyConverterImpl());
            Authentication authentication = new Authentication();
            OEAuthenticator.setAuthentificationInfoRequestor(authentication);

            // For every brand except SAC, logon messages use only the 5.3 headers and the
            // "IdeaLinkP53" connection flavor. doSharedOELogin later passes that flavor to
            // OEAuthenticator.doLogon.
            if (!CompanyBrand.isSAC())
            {
                OEMessageLogon.use40Headers = false;
                OEMessageLogon.use41Headers = false;
                OEMessageLogon.use53Headers = true;

                OEMessageLogon.OE_SERVER_CONNECTION_FLAVOR = "IdeaLinkP53";

                StringOut.println("OE_MSG", "use40Headers:" + OEMessageLogon.use40Headers);
                StringOut.println("OE_MSG", "use41Headers:" + OEMessageLogon.use41Headers);
                StringOut.println("OE_MSG", "use53Headers:" + OEMessageLogon.use53Headers);
            }

            // The chart license string is applied unless chartfx.developer is true.
            if(!Boolean.getBoolean("chartfx.developer"))
            {
                Chart.setLicenseString("CHARTFX_LICENSE_KEY");
            }

            // Integer.getInteger returns null when dlevel is unset or not numeric. The value is
            // then narrowed to short, so anything outside -32768..32767 wraps around.
            Integer devLevel = Integer.getInteger("dlevel");

            if (devLevel != null)
            {
                StringOut.setDevLevel(devLevel.shortValue());
            }

            boolean uLevel = false;

            uLevel = Boolean.getBoolean("ulevel");

            StringOut.setUserLevel(uLevel);

            // uname, when present, is passed to StringOut.setUser; when absent, no user is set.
            String userName = System.getProperty("uname");

            if (userName != null)
            {
                StringOut.setUser(userName);
            }

            // Log cleanup runs on its own thread, so init does not wait for it.
            new Thread(new LogFileCleanupThread(), "Log File Cleanup Thread").start();

            // the win.priority VM option is no longer supported. Process priority is now handled automatically
            // by WindowsThreadPriority.setCurrentThreadPriority() at EDT startup.
            if (System.getProperty("win.priority") != null)
            {
                NStringOutDelegate.NStringOut.println(LogType.LogEvent.CONFIGURATION, "WARNING: VM option -Dwin.priority=" +
                        System.getProperty("win.priority") + " is no longer supported." +
                        " Process priority is now set automatically via WindowsThreadPriority." +
                        " Please remove this option from your launch configuration.");
            }

            new StackTraceThread().start();

            // Order-entry font defaults are published as system properties: sans-serif, plain
            // style and size 10, with style and size stored as decimal strings.
            System.setProperty("rentazo.oe.default.font.family", Font.SANS_SERIF);
            System.setProperty("rentazo.oe.default.font.style", Integer.toString(Font.PLAIN));
            System.setProperty("rentazo.oe.default.font.size", Integer.toString(10));

            // The verifier creator is a static hook read through OEVerifierFactory.
            OEVerifierFactory.oeVerifierCreator = new OEVerifierCreator();

            WindowManager.getInstance();    // startup Window manager

            // The algo strategy view access instance is created once here, before logon.
            AlgoStrategyViewAccessImpl.initInstance();

            // Attempt to access the GUID server to obtain a common GUID with other applications
            String guid = AppGUID.getInstance().getGUID();

            // If no actual GUID was obtained then we should attempt to spawn our own GUID server
            if (guid == null || guid.length() <= 0)
            {
                // Reached when AppGUID returned null or an empty string. A local GUID server is
                // started and the OS name is logged next to the error; quitApplet stops this
                // server later.
                GUIDServer.startServer();
                String osName = System.getProperty("os.name");
                NStringOutDelegate.NStringOut.println(LogType.LogEvent.CONFIGURATION, "GUID Service Error: Not able to communicate with GUID service; client launched own.");
                NStringOutDelegate.NStringOut.println(LogType.LogEvent.CONFIGURATION, "GUID Service Error: " + osName);
            }
        }
        catch (Exception ee)
        {
            // One dialog reports any failure from the steps above, and init then returns without
            // finishing.
            NOptionPane.showMessageDialog(this, "Error initing Applet " + ee.toString());
            ee.printStackTrace();
        }
    }

    /**
     * Installs the Nimbus Look And Feel
     *
     * @return Success of the installation
     */
    public static boolean installLafNimbus()
    {
        return LookAndFeelUtil.installLafNimbus();
    }

    /**
     * Loads the Mac support class by reflection. Both Exception and NoClassDefFoundError are
     * swallowed, so a missing or failing class leaves startup unaffected.
     */
    public void registerAppleHandlers()
    {
        try
        {
            try
            {
                Class<?> mrjClass = Class.forName("com.rentazo.fa.apple.MRJSupport");

                mrjClass.newInstance();
            }
            catch (Exception e)
            {
            }
        }
        catch (NoClassDefFoundError e)
        {
        }
    }

    /**
     * On the first call neither the logon frame nor the main window exists, so the logon frame is
     * created and, unless showLogonFrame is false, shown. On later calls an existing main window
     * is made visible again, and the logon frame is reshown when allowed.
     */
    @Override
    public void start()
    {
        logger.info("start");
        // A new SecureRandom warm-up thread starts on every call, not just the first.
        new InitSecureRandom().start();
        if (logonFrame == null && mainWindow == null)
        {
            logonFrame = new NeoLogonFrame();
            if (showLogonFrame)
            {
                showLogonFrame();
            }
        }
        else
        {
            if (mainWindow != null)
            {
                mainWindow.setVisible(true);
            }

            if (logonFrame != null && showLogonFrame)
            {
                showLogonFrame();
            }
        }
    }

    /**
     * Requires logonFrame, which start creates. Called before that, logonFrame would still be
     * null.
     */
    @Override
    public void showLogonFrame()
    {
        logonFrame.setVisible(true);
    }

    /**
     * Quits with prompt set to true. The exit prompt itself appears only when logged on.
     */
    @Override
    public void destroy()
    {
        logger.info("destroy");
        quitApplet(true); // quit the app.
    }

    @Override
    public void stop()
    {
        logger.info("stop");
    }

    /**
     * This method initializes the LaunchToolbar or DockingToolbar depending on the properties setting.
     */
    private void initMainWindow()
    {
        // Records the toolbar style in the feature-usage mask before creating it: 512 for docking,
        // 256 for the launch toolbar. Only the launch toolbar gets an explicit 300x300 size at the
        // screen origin.
        if (ILFrame.isDefaultDocking())
        {
            FeatureUsageMask.getInstance().set(512L);
            mainWindow = new DockingToolBar();
        }
        else
        {
            FeatureUsageMask.getInstance().set(256L);
            mainWindow = new LaunchToolBar();
            mainWindow.setSize(300, 300);
            mainWindow.setLocation(0, 0);
        }
    }

    /**
     * Gets the MainFrame window.
     * This may be the launch toolbar or docking toolbar.
     *
     * @return the main frame.
     */
    public static LaunchBar getMainWindow()
    {
        return mainWindow;
    }

    /**
     * Returns null before initMainWindow and after quitApplet disposes the main window. Dialogs
     * given this as parent then open with no owner frame.
     */
    public static Container getMainWindowContainer()
    {
        Container returnFrame = null;
        if (mainWindow != null)
        {
            returnFrame = mainWindow.getFrame();
        }

        return returnFrame;
    }

    /**
     * Same null rule as getMainWindowContainer, but returns the toolbar's JFrame.
     */
    public static JFrame getMainWindowJFrame()
    {
        JFrame returnFrame = null;
        if (mainWindow != null)
        {
            returnFrame = mainWindow.getJFrame();
        }

        return returnFrame;
    }


    public void changeSymbol(String symbol)
    {
    }

    /**
     * Returns the same object as getMainWindow, typed as MainFrame.
     */
    public static MainFrame getLaunchToolBar()
    {
        return mainWindow;
    }

    public static AllApplet getAllApplet()
    {
        return allApplet;
    }

    /**
     * Turns true on the logon background thread once settings and reference data are loaded, and
     * never goes back to false.
     */
    public boolean isSettingsReady()
    {
        return settingsReady.get();
    }

    /**
     * Re-arms the BBG reconnect prompt, which stays blocked after the user declines it.
     */
    public void resetBBGDisconnect()
    {
        isBBGDisconnectShown.set(false);
    }

    /**
     * Entry from main. It redirects stderr, starts the keep-alive thread, installs the hot-key
     * queue on the event thread and waits for that, marks application mode, and then queues
     * doInitialization behind it on the event thread.
     */
    public void startApplication()
    {
        // Standard error now goes to standard output, so both streams reach the same sink.
        System.setErr(System.out);

        // This thread is created from main, so it is non-daemon. Because it sleeps forever, it
        // keeps the JVM alive until System.exit.
        FixTheClockThread fixTheClockThread = new FixTheClockThread();

        fixTheClockThread.start();

        try
        {
            // invokeAndWait ensures the hot-key queue is on the event thread before
            // doInitialization is queued. An interrupt or a failure there is only printed, and
            // startup goes on.
            SwingUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    globalHotKeyHandler = GlobalHotKeyHandler.getInstance();

                    EventQueue eq = Toolkit.getDefaultToolkit().getSystemEventQueue();

                    eq.push(globalHotKeyHandler);
                }
            });
        }
        catch (InvocationTargetException | InterruptedException e)
        {
            e.printStackTrace();
        }

        // Application mode decides which shutdown branch quitApplet takes, and Util receives the
        // same flag.
        isApplication = true;
        Util.setIsApplication(isApplication);
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                // Runs on the event thread, which is the current thread whose priority
                // setCurrentThreadPriority adjusts.
                if (OSUtil.isWindows())
                {
                    WindowsThreadPriority.setCurrentThreadPriority();
                }

                doInitialization();
            }
        });
    }

    /**
     * This method initializes the jump list
     */
    private void initJumpList()
    {
        // Any Throwable, including native link errors, is logged with its message and leaves the
        // jump list in whatever state it had reached.
        try
        {
            // Skipped when the OS has no jump lists or disableJumpList is true.
            if (OSUtil.supportsJumpLists() && !Boolean.getBoolean("disableJumpList"))
            {
                // The UDP server and the jump list are both static and built only once per
                // process, even if logon runs again.
                if (udpServer == null)
                {
                    final int WRITE_PORT = 5702;
                    udpServer = new UDPServer(5701, WRITE_PORT);
                }

                if (jumpList == null)
                {
                    AppUserIDModel tbLoader = new AppUserIDModel();
                    jumpList = new JumpList(tbLoader.getWindowId());

                    String partialParams = JumpList.getPartialJavawParams();

                    // Only features whose layout ID is in the jump-list action list get a task.
                    // The task command is the shared partial javaw arguments followed by the
                    // quoted layout ID, so an action X becomes the partial arguments plus "X" in
                    // quotes.
                    List<String> actionList = MenuFeatureData.getJumpListActions();
                    for (MenuFeature feature : MenuFeatureData.getOrderedFeatureArray())
                    {
                        String action = feature.getLayoutID();
                        if (actionList.contains(action))
                        {
                            String menuText = feature.getLongName();
                            StringBuilder javawParams = new StringBuilder(partialParams);
                            javawParams.append("\"").append(action).append("\"");
                            jumpList.addTask(menuText, javawParams.toString());
                        }
                    }

                    // The integrated feature array is scanned the same way, so a layout ID listed
                    // in both arrays adds two tasks.
                    for (MenuFeature feature : IntegratedMenuFeatureData.getOrderedFeatureArray())
                    {
                        String action = feature.getLayoutID();
                        if (actionList.contains(action))
                        {
                            String menuText = feature.getLongName();
                            StringBuilder javawParams = new StringBuilder(partialParams);
                            javawParams.append("\"").append(action).append("\"");
                            jumpList.addTask(menuText, javawParams.toString());
                        }
                    }

                    // Tasks reach the native side once, after both arrays have been scanned.
                    jumpList.sendTasksToDll();
                }
            }
        }
        catch (Throwable e)
        {
            StringOut.println("Could not load jump lists: " + e.getMessage());
        }
    }

    /**
     * Runs on the event thread and uses the static allApplet, so it depends on main having created
     * it. For the isMorganMarketsClient brand it then starts the external client bridge with this
     * applet as authentication provider and adds window-launch and symbol-subscribe listeners. For
     * integrated companies it starts IPC through the logon frame that start has just created.
     */
    public void doInitialization()
    {
        allApplet.init();
        allApplet.start();
        if(CompanyBrand.isMorganMarketsClient())
        {
            MorganMarketsHandler mmHandler = MorganMarketsHandler.getInstance();
            mmHandler.setMMAuthenticationProvider(allApplet);
            mmHandler.startOpenfinClient();
            MorganMarketsClient.getInstance().addListener(new LaunchWindowJsonListener());
            MorganMarketsClient.getInstance().addListener(new JsonSymbolSubscribeListener());
        }

        if (CompanyBrand.isIntegratedCompany())
        {
            logonFrame.getView().startIntegratedHeritageIPC();
        }
    }

    /**
     * Takes everything after the first '=' as the GUID, so "appguid=abc" gives "abc"; without '='
     * nothing is set. The flag must be true by the time this runs, from a JVM option or from a -D
     * argument earlier in the list, because main handles arguments in order.
     */
    private static void doAppGuid(String arg)
    {
        if (Boolean.getBoolean("citrix.mode"))
        {
            int equalsIndex = arg.indexOf(EQUALS_STRING);

            if (equalsIndex != -1)
            {
                String appGuid = arg.substring(equalsIndex + 1);

                AppGUID.setProgramArgumentGuid(appGuid);
            }
        }
    }

    /**
     * Sets the system properties based on the argument passed in.
     *
     * @param invmoption the vm option to be set.
     */
    private static void setSystemProperty(String invmoption)
    {
        // The key is the text between "-D" and the first '=', and the value is the rest:
        // "-Dfoo=a=b" sets foo to "a=b". An argument without '=' is ignored.
        int equalsIndex = invmoption.indexOf(EQUALS_STRING);

        if (equalsIndex != -1)
        {
            String key = invmoption.substring("-D".length(), equalsIndex);
            String value = invmoption.substring(equalsIndex + 1);

            System.setProperty(key, value);
        }
    }

    /**
     * Sets the startup properties file to be used.
     */
    private static void setStartupPropertiesFile(String string)
    {
        // The file name is everything after the first '=', so "-sp=custom.properties" names
        // custom.properties. main handles every argument before it reads the startup properties.
        int equalsIndex = string.indexOf(EQUALS_STRING);

        if (equalsIndex != -1)
        {
            String fileName = string.substring(equalsIndex + 1);

            UserDataImpl.setStartupFileName(fileName);
        }
    }

    /**
     * Adds AllApplets event listeners.
     */
    private void addEventListeners()
    {
        // Two listeners share "BlackBoxEvent". The LogonSuccess registration is removed at the end
        // of the logon UI phase, which then adds a SettingsEvent listener.
        EventRegistry.addListener("OpenWindow", new OpenWindowListener(this));
        EventRegistry.addListener("LogonSuccess", new LogonSuccessListener(this));
        EventRegistry.addListener("ServerMessage", new ServerMessageListener(this));

        EventRegistry.addListener("QuitEvent", new QuitListener(this));
        EventRegistry.addListener("ReloadPreloadedLayoutEvent", new ReloadPreloadedLayoutListener(this));
        EventRegistry.addListener("BlackBoxEvent", new NBEventListener(this));
        EventRegistry.addListener("BlackBoxEvent", new BBEventListener(this));
        EventRegistry.addListener("PassthroughOEEvent", new PassthroughOEEventListener(this));
        EventRegistry.addListener("NavigationEvent", new NavigationEventListener(this));
        EventRegistry.addListener("AlertEvent", new AlertEventListener(this));
        EventRegistry.addListener("TargetEvent", new TargetEventListener(this));
        EventRegistry.addListener(AGPromptReceivedEvent.EVENT_STRING, new AGPromptReceivedListener(this));
        EventRegistry.addListener(SynOptReceivedEvent.EVENT_STRING, new SynOptReceivedListener(this));
        // These two singletons are created here, during init, instead of on first use.
        MLSMessageEventListener.getInstance();

        DependentOrderManager.getOrderManager();
    }

    /**
     * Requests necessary initial server information such as tick rule tables, field categories, fields
     * and center mappings.
     */
    private void requestInitialServerInformation()
    {
        // Runs on the logon background thread. These calls only send requests. getSettingsData
        // then polls userData flags until the data it needs has arrived. The field subscriber is
        // looked up by name and cast, so the registered subscriber must be a
        // FieldServerSubscriber.
        userData.checkSettingsSetup();
        userData.getCurrentServerConnection().sendGetTickRuleTables((short) 1317);
        FieldServerSubscriber fieldSubscriber = (FieldServerSubscriber) userData.getSubscriber("FieldServerSubscriber");
        fieldSubscriber.sendGetFieldCategories();
        fieldSubscriber.sendGetFieldFields();
        userData.getCurrentServerConnection().sendGetCenterMappings();
    }

    /**
     * Listens for logon success events.
     */
    class LogonSuccessListener extends EREventListener
    {
        public LogonSuccessListener(Object target)
        {
            super(target);
        }

        /**
         * LogonSuccess is handled in two phases. This method starts a background thread that loads
         * settings and reference data, and the UI part of logon lives in doOnEventDispatchThread,
         * reached through sendToEventDispatchThread.
         */
        public void doEvent(EventObject e)
        {
            retrieveSettings(e);
        }

        private void retrieveSettings(EventObject ev)
        {
            // Any event other than a LogonSuccessEvent only updates the status text. userData is
            // stored on the applet before the thread starts, so the wait loops read that same
            // instance.
            NProgressMgrWorker.getInstance().updateStatus("Retrieving Settings...");
            if (ev instanceof LogonSuccessEvent)
            {
                userData = ((LogonSuccessEvent) ev).getUserData();
                new Thread(() -> getSettingsData(ev, userData)).start();
            }
        }

        private void settingsServerErrorCheck()
        {
            // Reports a pending settings-server error once. It clears the error first so later
            // calls see nothing, then posts it as server message 8, which ServerMessageListener
            // adds to the status frame, and shows a warning dialog on the event thread.
            String errorMsg = userData.getSDErrorMsg();
            if (errorMsg != null)
            {
                userData.setSDErrorMsg(null);
                ServerMessageEvent event = new ServerMessageEvent(new Object(), 8, 11, 30, errorMsg);
                EventRegistry.postEvent("ServerMessage", event);
                SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(ViewUtil.getLastFocusedContainer(), errorMsg, "Settings Server Error", JOptionPane.WARNING_MESSAGE));
            }
        }

        /**
         * The steps run in order on one background thread. An IOException while waiting for the
         * settings lists does not stop logon. The error text becomes the status, a
         * ConnectException gets fixed wording, and loading continues. The recorded settings time
         * covers only the request and list wait, not the waits that follow.
         */
        private void getSettingsData(EventObject ev, UserData userData)
        {
            long startMillis = System.currentTimeMillis();
            requestInitialServerInformation();
            String statusStr = "Done with Settings...";
            try
            {
                userData.waitForSettingsLists(); //waiting for the settings data to be returned.
            }
            catch (IOException ex)
            {
                StringOut.printException(ex);
                statusStr = (ex instanceof ConnectException) ? "Could not connect to SettingsServer." : ex.toString();
                SettingsDataController.sendSystemMessage(this, statusStr);
            }

            NProgressMgrWorker.getInstance().updateStatus(statusStr);
            long millisToLoad = (System.currentTimeMillis() - startMillis);
            UserData.getMasterUser().setSettingsDataTimeMillis(millisToLoad);
            StringOut.println("milliseconds to complete settings load = " + millisToLoad);

            // Each wait below polls with no timeout, so logon stays here until the server reports
            // that data set ready.
            waitForCustomerFieldListData();
            waitForCurrencyAndExchangeData();
            waitForLMEData();
            waitForExtendedSymTypeData();
            // settingsReady turns true only after all four data sets are loaded, before the shared
            // order-entry login and the entitlement wait.
            settingsReady.set(true);

            if (UserData.getMasterUser().isSharedLogin())
            {
                NProgressMgrWorker.getInstance().updateStatus(statusStr + "\nLogging into OE Server...");
                // With a shared login, the order-entry server is signed into with the market-data
                // logon credentials before the UI is built.
                doSharedOELogin();
            }

            waitForEntitlementServiceData();
            NProgressMgrWorker.getInstance().updateStatus("Loading UI.");
            // The exchange banner is posted after the hand-off to the UI phase, still from this
            // background thread.
            sendToEventDispatchThread(ev);
            // Entitlement to exchange 71 or 76 posts the exchange disclaimer as server message 8,
            // service type 10, so it reaches the system status frame.
            if (ExchangeUtil.isEntitledExchange(71) ||
                    ExchangeUtil.isEntitledExchange(76))
            {
                statusStr = "HKEX Information Services Limited, its holding companies and/or any subsidiaries of such holding companies endeavor to ensure the accuracy and reliability of the information provided but do not guarantee its accuracy or reliability and accept no liability (whether in tort or contract or otherwise) for any loss or damage arising from any inaccuracies or omissions.";
                ServerMessageEvent sev = new ServerMessageEvent(this, 8, 10, 30, statusStr);
                EventRegistry.postEvent("ServerMessage", sev);
            }
        }

        /**
         * Integrated and PMS integrated logins send the IdP access token as a federated login, and
         * other logins send the password store. The result is whether the order-entry connection
         * reports connected after doLogon. Any exception is printed and gives false, and in that
         * case authInfo.destroy is not reached.
         */
        private boolean doSharedOELogin()
        {
            boolean connected = false;
            try
            {
                OEAuthentificationInfo authInfo = new OEAuthentificationInfo();
                DataSource userData = UserData.getMasterUser();
                authInfo.setUserName(userData.getUserID());
                if (userData.isIntegratedLogin() || userData.isPmsIntegratedLogin())
                {
                    authInfo.setIsFederatedLogin(true);
                    authInfo.setFederatedToken(userData.getIdPUserToken().getAccessToken());
                }
                else
                {
                    authInfo.setPasswordStore(userData.getPasswordStore());
                }
                authInfo.setPreferredEnvironment(UserData.getPreferredOEEnviroment());
                OEAuthenticator.doLogon(authInfo, null, OEMessageLogon.OE_SERVER_CONNECTION_FLAVOR);
                connected = OEServerConnection.isConnected();
                authInfo.destroy();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return connected;
        }

        /**
         * Polls every 500 ms and redraws the status with a cycling dot suffix. Interrupts are
         * swallowed, so the loop keeps waiting.
         */
        private void waitForCurrencyAndExchangeData()
        {
            String endCap = "";
            while (!userData.isCurrencyAndExhangeDataReady())
            {
                NProgressMgrWorker.getInstance().updateStatus("Retrieving Currency and Exchange Information" + endCap);
                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                }
                // endCap cycles through "", ".", "..", "...", "...." and back to "". At length 4
                // the test 4 > 3 resets it.
                endCap = (endCap.length() > 3) ? "" : (endCap + ".");
            }
            StringOut.println("Currencies and Exchanges loaded = " + userData.isCurrencyAndExhangeDataReady());
            NProgressMgrWorker.getInstance().updateStatus("Currency and Exchange Information Loaded.");
        }

        /**
         * Same polling pattern, every 500 ms, for LME data; interrupts are ignored.
         */
        private void waitForLMEData()
        {
            String endCap = new String("");
            while(!userData.isLMEReady())
            {
                NProgressMgrWorker.getInstance().updateStatus("Retrieving LME Information" + endCap);
                try
                {
                    Thread.sleep(500);
                }
                catch(InterruptedException e) { }
                endCap = (endCap.length() > 3) ? "" : (endCap + ".");
            }

            StringOut.println("LME Data loaded = " + userData.isLMEReady());
            NProgressMgrWorker.getInstance().updateStatus("LME Information Loaded.");
        }

        /**
         * Same polling pattern, every 500 ms, for extended symbol type data.
         */
        private void waitForExtendedSymTypeData()
        {
            String endCap = new String("");
            while(!userData.isExtendedSymTypeReady())
            {
                NProgressMgrWorker.getInstance().updateStatus("Retrieving Extended Symbol Type Information" + endCap);
                try
                {
                    Thread.sleep(500);
                }
                catch(InterruptedException e) { }
                endCap = (endCap.length() > 3) ? "" : (endCap + ".");
            }

            StringOut.println("Extended Symbol Type Data loaded = " + userData.isExtendedSymTypeReady());
            NProgressMgrWorker.getInstance().updateStatus("Extended Symbol Type Information Loaded.");
        }

        /**
         * Same polling pattern, every 750 ms, for the customer field list.
         */
        private void waitForCustomerFieldListData()
        {
            String endCap = new String("");
            while(!userData.isCustomerFieldsListReady())
            {
                NProgressMgrWorker.getInstance().updateStatus("Retrieving Customer Field List Information" + endCap);
                try
                {
                    Thread.sleep(750);
                }
                catch(InterruptedException e) { }
                endCap = (endCap.length() > 3) ? "" : (endCap + ".");
            }

            StringOut.println("Customer Field List loaded = " + userData.isCustomerFieldsListReady());
            NProgressMgrWorker.getInstance().updateStatus("Customer Field List Information Loaded.");
        }

        private void waitForEntitlementServiceData()
        {
            // Users without third-party access skip this wait entirely.
            if (!userData.isThirdPartyEnabled()) return; // if user is not allow to login via html, no point ...

            String endCap = "";
            while (!userData.isRestHtmlEntitlementsReady())
            {
                NProgressMgrWorker.getInstance().updateStatus("Retrieving REST/HTML Entitlements" + endCap);
                try
                {
                    Thread.sleep(750);
                }
                catch(InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                    break;
                }
                endCap = (endCap.length() > 3) ? "" : (endCap + ".");
            }

            StringOut.println("REST/HTML Entitlements loaded = " + userData.isRestHtmlEntitlementsReady());
            NProgressMgrWorker.getInstance().updateStatus("REST/HTML Entitlements Loaded.");
        }

        /**
         * UI phase of logon. The whole first block is skipped when bDuplicateUser is set, but the
         * settings cleanup thread, login-end timing, error check, login-file thread and campaign
         * below it still run.
         */
        public void doOnEventDispatchThread(EventObject ev)
        {
            if ((ev instanceof LogonSuccessEvent) && !bDuplicateUser)
            {
                LogonSuccessEvent lev = (LogonSuccessEvent) ev;
                userData = lev.getUserData();
                // IOI and proxy system properties come from startup properties and are set before
                // the ping, trace-route and symbol-lookup probes start.
                setIOIProperties();
                setProxyProperties();

                PingTest.instance().start();
                TraceRoute.instance().start();
                SymbolLookupCheck.instance().start();

                // An empty accepted time sends nothing to the server.
                String acceptedTime = logonFrame.getAcceptedTime();

                if (acceptedTime.length() != 0)
                {
                    NServerConnection conn = UserData.getMasterUser().getCurrentServerConnection();
                    conn.sendTermAndConditionsAcceptanceTime(acceptedTime);
                }

                //Disclaimer(s)
                if (!CompanyBrand.isMorganMarketsClient())
                {
                    // The isMorganMarketsClient brand skips disclaimer processing.
                    Disclaimers.processDisclaimers(new DisclaimerViewerImpl(false), userData);
                }
                // Feature 77 adds the locally defined EZBorrow field to the field list.
                if (UserData.isFeatureEnabled(77))
                {
                    enableEZBorrowField();
                }
                IPAddressesTest.RunTest();

                if (UserData.getMasterUser().getShowTOW())
                {
                    BrowserFrame.launchURL(TIP_OF_WEEK_PAGE_URL);
                }

                userData.createBloombergConnection();

                StringOut.printWindow("Windowing Style :" + ILFrame.getLayoutDisplayName());
                // The docking choice is read once here. initMainWindow reads
                // ILFrame.isDefaultDocking again on its own.
                useDockingLayout = ILFrame.isDefaultDocking();
                useDockingToolBar = useDockingLayout;

                LookAndFeelUtil.installAllLookAndFeels();
                // For that brand, or when its look and feel is active, the predefined theme with
                // this key is saved into the theme cache so loadCurrentTheme can pick it up.
                if (CompanyBrand.isMorganMarketsClient() || LookAndFeelUtil.isMorganMarketsLAF())
                {
                    LAFTheme theme = LAFThemeFactory.getPredefinedTheme("theme.default.JPMorganMarkets");
                    LAFThemeCache.saveThemeSettings(theme, LAFThemeCache.getThemeList());
                }
                // note, must happen after installAllLookAndFeels
                LookAndFeelUtil.loadCurrentTheme();
                ServiceAppManager.getInstance(); // Launch startup service apps
                ShutdownEventListener.setupShutdownTime();

                WindowManager.getInstance().setLayoutListLoaded(true);

                // This runs on the event thread, so each startup plugin's initialize runs there
                // too.
                initializeStartupPlugins();

                // start the alert server message service
                AlertServerMessageService.instance();

                initHttpServer();   // Init Rentazo Http server

                // The jump list is built before the main window exists.
                initJumpList();

                try
                {
                    initMainWindow();
                }
                catch (SecurityException se)
                {
                    StringOut.printException("Fatal: JAR signing mismatch detected. " +
                            "This typically occurs when JARs from different builds are mixed " +
                            "in the same installation. Please reinstall the application.", se);

                    JOptionPane.showMessageDialog(null,
                            "A JAR signing mismatch was detected.\n\n" +
                            "This usually means the installation contains JARs from different builds.\n" +
                            "Please reinstall the application to resolve this issue.\n\n" +
                            "Details: " + se.getMessage(),
                            "Installation Error",
                            JOptionPane.ERROR_MESSAGE);

                    quitApplet(false);
                    return;
                }

                // The wait cursor covers the color reload and the start of FinishStartupThread,
                // and is reset a few lines below.
                mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                mainWindow.reloadColors();

                // FinishStartupThread continues startup off the event thread and queues
                // finishLaunching back onto it.
                new FinishStartupThread().start();

                // Feature 39 makes order-entry messages use deep copies.
                boolean useDeepCopy = UserData.isFeatureEnabled(39);
                OEMessage.setUseDeepCopy(useDeepCopy);

                mainWindow.setCursor(Cursor.getDefaultCursor());

                // The main window stays hidden for "noMain" starts and for the
                // isMorganMarketsClient brand.
                if (!hideMainWindowOnStart)
                {
                    mainWindow.setVisible(true);
                }

                OESubAccountsData.initializeCache();

                UserInformation.saveUserHostAndPortInformation();
                UserInformation.setDebugLevelSetting(userData);

                boolean noUserInformationForQA = Boolean.getBoolean("NoUserInformationForQA");
                // only show if the user's secure data is not complete
                boolean showDialog = !CompanyBrand.isSAC() && !noUserInformationForQA && (userData.getUserSecureDataComplete() == 0) && !CompanyBrand.isMorganMarketsClient();

                if (showDialog)
                {
                    // Users with an integrated login cannot supply the missing data here, so they
                    // get a warning and the process exits. For other users, the setup dialog's
                    // return value decides whether to exit.
                    boolean shouldExit = false;
                    if (userData.isIntegratedLogin())
                    {
                        shouldExit = true;
                        String msg = "<html>User is missing required information that needs to be added.<br>Please contact your account rep.</html>";
                        StringOut.println("UserInformationSetupAction: the user has not been setup correctly, probably wasn't setup using maker checker, review the users setup.");
                        JPanel panel = new JPanel();
                        panel.add(new JLabel(msg));                        
                        JOptionPane.showMessageDialog(null, panel, "User Setup", JOptionPane.WARNING_MESSAGE);
                    }
                    else
                    {
                        shouldExit = UserInformationSetupAction.showUserInfoDialog(userData, null, true);
                    }
                    if (shouldExit)
                    {
                        // loggedOn is still false at this point, so this quit shows no prompts and
                        // saves no layout.
                        quitApplet(false);
                    }
                }

                NProgressMgrWorker.getInstance().updateStatus("Loading Layout.");
                // Layout loading is skipped for the isMorganMarketsClient brand, but the
                // expired-futures check runs for every brand.
                if (!CompanyBrand.isMorganMarketsClient())
                {
                    loadLayouts();
                }   
                AutoRollExpiredFuturesUtil.checkLoadLayoutExpiredFutures(logonFrame.getView());

                // The LogonSuccess registration is dropped and ReceivedSettingsDataListener takes
                // over. It finishes layout setup once all five settings types have arrived.
                EventRegistry.removeListener("LogonSuccess", getTarget());
                EventRegistry.addListener("SettingsEvent", new ReceivedSettingsDataListener(this));

                IdleListener.instance().start();
                NSystemTray.instance();
                // loggedOn is set only after layouts load, so quitApplet's prompts and layout
                // saving apply from here on.
                loggedOn = true;
                OrderEntryDefaults.logVerificationPreferences();
                MDPrefsPanelOptionTypes.checkOptionTypesNeedMigrated();
                PretradeMonitor.instance().start();

                if(CompanyBrand.isMorganMarketsClient())
                {
                    MorganMarketsHandler.getInstance().startupComplete();
                }

                // Feature 91 turns on file order processing when the processor's startup property
                // processingOn equals "true" in any case. A new processor is created only when no
                // main processor exists yet.
                if (UserData.getMasterUser().isFeatureEnabled(91))
                {
                    Properties fopStartupProperties = FileOrderProcessor.getStartupProperties();
                    String processingOnStr = fopStartupProperties.getProperty("processingOn");
                    if (Boolean.TRUE.toString().equalsIgnoreCase(processingOnStr))
                    {
                        FileOrderProcessor orderProcessor = FileOrderProcessor.getMainFileOrderProcessor();
                        if (orderProcessor == null)
                        {
                            orderProcessor = new FileOrderProcessor();
                            orderProcessor.setProcessingOn(true);
                        }
                    }
                }
            }

            // When the settings server or its bridge is not in use, a background pass walks every
            // settings type and deletes each setting whose properties are null or empty. This runs
            // even for a duplicate user.
            if(!SettingsData.getUseSettingsServer() || !SettingsData.getUseSSBridge())
            {
                new Thread(() ->
                {
                    long startMillis = System.currentTimeMillis();
                    StringOut.println("2017 AuthServer Load review: START");
                    for (int i = 0; i < SettingsDataConstants.SETTINGS_TYPE_COUNT; i++)
                    {
                        SettingsCollection sca = userData.getSettingsCollection(i);

                        for (SettingsData sd : sca)
                        {
                            Properties prop = sd.getProperties();

                            if(prop != null && !prop.isEmpty())
                            {
                                continue;
                            }

                            StringOut.println(sd.getType() + ":" + sd.getName() + ":empty prop file...");
                            userData.deleteSetting(sd);
                        }
                    }
                    StringOut.println("2017 AuthServer Load review: COMPLETED");
                    StringOut.println("milliseconds to complete '2017 AuthServer Load review' = " + (System.currentTimeMillis() - startMillis));
                }).start();
            }

            // The login end time is recorded after the UI phase, whether or not the main window
            // was built.
            UserData.getMasterUser().setLoginEndMillis();
            settingsServerErrorCheck();
            new PrintLoginFileThread().start();
            doCampaign();
        }

        private void enableEZBorrowField()
        {
            FieldID ezBorrowFid = new FieldID();
            ezBorrowFid.setStringID(FieldIDBundle.EZBORROW_STRING);
            ezBorrowFid.setID(3920);
            ezBorrowFid.setTitle(FieldIDBundle.EZBORROW_STRING);
            ezBorrowFid.setClassType((Class<?>) null);
            ezBorrowFid.setRequestFromServer(false);
            ezBorrowFid.setFieldSubscriber(null);
            ezBorrowFid.setOptionOnly(false);

            FieldIDList.put(ezBorrowFid);
        }
    }

    private void doCampaign()
    {
        // processCampaigns runs on a worker thread, and done runs on the event thread. The viewer
        // is shown only when processCampaigns returned normally. An exception leaves success false
        // and stays inside the worker, so nothing is shown.
        SwingWorker<?, ?> worker = new SwingWorker<Object, Object>()
        {
            Boolean success = false;

            @Override
            protected Object doInBackground() throws Exception
            {
                InAppCampaignCommunications.processCampaigns(userData);
                success = true;

                return success;
            }

            @Override
            protected void done()
            {
                if (success)
                {
                    InAppCampaignCommunications.doCampaign(new InAppMultiCampaignViewer(), userData);
                }
            }
        };

        worker.execute();
    }

    private static class ReceivedSettingsDataListener extends EREventListener
    {
        /**
         * 31 is the bits 1, 2, 4, 8 and 0x10 together, one bit for each of the settings types 1,
         * 7, 12, 13 and 16.
         */
        private static int SETTINGS_DATA_ALL = 31;
        /**
         * Bits for the settings types received so far. A repeated type sets the same bit again,
         * and other types leave the value unchanged.
         */
        private volatile int receivedSettingsData = 0;
        /**
         * Makes the layout setup run only once, even if more events arrive before the listener is
         * removed.
         */
        private boolean initializedSettings = false;


        public ReceivedSettingsDataListener(Object target)
        {
            super(target);
        }

        public void doEvent(EventObject e)
        {
            if (e instanceof SettingsEvent)
            {
                doEvent((SettingsEvent) e);
            }
        }

        /**
         * Only action 5 with a non-null list counts. For example, after types 1, 7, 12 and 13 the
         * value is 15, and type 16 adds 0x10 to reach 31. That triggers hot keys, layout
         * preloading, removal of this listener and the completion flag, plus the locked layout
         * when the hot-key alt state is 402.
         */
        public void doEvent(SettingsEvent e)
        {
            int action = e.getAction();
            SettingsCollection settingsCollection = e.getNewSettingsList();
            if ((action == 5) && settingsCollection != null)
            {
                // collect received settings types as bits until all are present
                switch (settingsCollection.getType())
                {
                    case 1:
                        receivedSettingsData |= 1;
                        break;
                    case 7:
                        receivedSettingsData |= 2;
                        break;
                    case 12:
                        receivedSettingsData |= 4;
                        break;
                    case 13:
                        receivedSettingsData |= 8;
                        break;
                    case 16:
                        receivedSettingsData |= 0x10;
                        break;
                }

                if (receivedSettingsData == SETTINGS_DATA_ALL && !initializedSettings)
                {
                    initializedSettings = true;
                    GlobalHotKeyManager.activateHotKeyListener(true);
                    WindowManager.getInstance().preLoadLayouts();
                    EventRegistry.removeListener("SettingsEvent", this);
                    WindowManager.setLayoutInitializationComplete(true);
                    if (GlobalHotKeyHandler.getAltState() == 402)
                    {
                        WindowManager.getInstance().loadLockedLayout();
                    }
                }
            }
        }
    }

    /**
     * Does the same layout setup as ReceivedSettingsDataListener without waiting for settings
     * events, then loads the default layout. The logon UI phase calls it for every brand except
     * isMorganMarketsClient.
     */
    public void loadLayouts()
    {
        NProgressMgrWorker.getInstance().updateStatus("Loading Layout...");
        GlobalHotKeyManager.activateHotKeyListener(true);
        WindowManager.getInstance().preLoadLayouts();
        WindowManager.setLayoutInitializationComplete(true);

        if (GlobalHotKeyHandler.getAltState() == 402)
        {
            WindowManager.getInstance().loadLockedLayout();
        }

        WindowManager.getInstance().loadDefaultLayout();
    }

    class ServerMessageListener extends EREventListener
    {
        public ServerMessageListener(Object target)
        {
            super(target);
        }

        /**
         * Server messages may be posted from any thread, and the handling below is done in
         * doOnEventDispatchThread.
         */
        public void doEvent(EventObject e)
        {
            sendToEventDispatchThread(e);
        }

        public void doOnEventDispatchThread(EventObject e)
        {
            if (e instanceof ServerMessageEvent)
            {
                doEvent((ServerMessageEvent) e);
            }
        }

        /**
         * Dispatches on message ID: 6 is duplicate user, 8 is an alert, 10 is the TSE verbiage, 11
         * goes to the status frame only and 12 starts the out-of-sync check. Any other ID is
         * ignored.
         */
        public void doEvent(ServerMessageEvent e)
        {
            int messageID = e.getMessageID();
            switch (messageID)
            {
                // duplicate user
                case 6:
                {
                    // The flag is set before quitting, so a logon UI phase that has not run yet
                    // skips its setup.
                    bDuplicateUser = true;
                    NOptionPane.showMessageDialog(null, DUPLICATE_USER_STRING);
                    QuitEvent quitEvent = new QuitEvent(this);
                    EventRegistry.postEvent("QuitEvent", quitEvent);
                    break;
                }
                // server alert message
                case 8:
                {
                    SystemStatusFrame.addMessage(e);
                    // Bloomberg Handling
                    if (e.getServiceType() == 74)
                    {
                        // For service type 74, a failure message triggers up to three silent
                        // reconnects. For example, the counter at 0, 1 and 2 each reconnects and
                        // increments, and at 3 the user is asked instead.
                        if (e.getMessage().contains("Failed to connect to Bloomberg Desktop"))
                        {
                            if (reconnectBBGAttempts < 3)
                            {
                                userData.reconnectBloomberg(false);
                                reconnectBBGAttempts++;
                            }
                            else if (isBBGDisconnectShown.compareAndSet(false, true))
                            {
                                // compareAndSet lets only one prompt be open. Yes reconnects with
                                // true and re-arms the prompt. No reposts the disconnect banner
                                // with its popup text as a new message 8 and leaves the prompt
                                // blocked until resetBBGDisconnect. The counter stays at 3, so
                                // later failures are not reconnected silently.
                                if (NOptionPane.showConfirmDialog(getMainWindowContainer(), BBG_RECONNECT_MESSAGE_STR, BBG_RECONNECT_TITLE_STR,
                                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == YES_IDX)
                                {
                                    userData.reconnectBloomberg(true);
                                    isBBGDisconnectShown.set(false);
                                }
                                // Re-send the disconnect alert
                                else
                                {
                                    ServerMessageEvent serverEvent = new ServerMessageEvent(e.getSource(), 8, 74, 40, BBG_DISCONNECT_BANNER_STR);
                                    serverEvent.setAlertPopUpMessage(BBG_DISCONNECT_ALERT_STR);
                                    EventRegistry.postEvent("ServerMessage", serverEvent);
                                }
                            }
                        }
                        else if (e.getMessage().contains("Successfully connected to Bloomberg Desktop"))
                        {
                            // A success message resets the counter, allowing three silent
                            // reconnects again.
                            reconnectBBGAttempts = 0;
                        }
                    }

                    break;
                }
                //show the tse Verbiage on the main toolbar
                case 10:
                {
                    // Assumes the main window exists when this message arrives.
                    AllApplet.getMainWindow().addTSEVerbiage();
                    break;
                }
                case 11:
                {
                    if (SystemStatusFrame.addMessage(e))
                    {
                    }
                    break;
                }
                case 12:
                {

                    // The out-of-sync check runs on its own thread and uses the main window as its
                    // dialog parent.
                    CheckActionsOutOfSyncThread checkActionsOutOfSyncThread = new CheckActionsOutOfSyncThread(getMainWindowContainer());
                    checkActionsOutOfSyncThread.start();

                    break;
                }
                default:
                {
                }
            }
        }
    }

    private static class ReloadPreloadedLayoutListener extends EREventListener
    {
        public ReloadPreloadedLayoutListener(Object target)
        {
            super(target);
        }

        /**
         * Preloads layouts again on every event, independent of the one-time setup in
         * ReceivedSettingsDataListener.
         */
        public void doEvent(EventObject event)
        {
            WindowManager.getInstance().preLoadLayouts();
        }
    }

    @SuppressWarnings("InnerClassTooDeeplyNested")
    private class QuitListener extends EREventListener
    {
        public QuitListener(Object target)
        {
            super(target);
        }

        public void doEvent(EventObject e)
        {
            if (e instanceof QuitEvent)
            {
                doEvent((QuitEvent) e);
            }
        }

        /**
         * Runs quitApplet on the event thread and waits for it. Because quitApplet ends in
         * System.exit, the wait normally never returns.
         */
        public void doEvent(QuitEvent event)
        {
            try
            {
                SwingUtilities.invokeAndWait(() -> quitApplet(event.isPrompt()));
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    private void doCopyUsersSettingsSave()
    {
        // The user chosen in the dialog decides the outcome. ORIGINAL_USER restores the user's own
        // settings, and any other choice saves the current ones.
        CopyUserSettingsDialog copyUsersDialog = new CopyUserSettingsDialog(getMainWindowContainer());
        int userToKeep = copyUsersDialog.getSelectedUser();
        if (userToKeep == CopyUserSettingsDialog.ORIGINAL_USER)
        {
            UserData.getMasterUser().restoreMySettings();
        }
        else
        {
            UserData.getMasterUser().saveCurrentSettings();
        }
    }

    /**
     * When doPrompt is true and the user is logged on, up to two confirmations come first, and
     * declining either returns without quitting. After that the process always ends: services
     * stop, layouts may be saved, and System.exit(1) runs.
     */
    public void quitApplet(boolean doPrompt)
    {
        // if the prompt parameter is true, we prompt for Exit confirmation
        // if the prompt parameter is false, we don't prompt
        if (doPrompt && loggedOn)
        {
            String closePrompt = theStringBundle.getString("AA_Exit_Confirm_Prompt");
            Object response = NOptionPane.showConfirmDialog(mainWindow.getFrame(),
                    closePrompt, IdeaLinkBundle.PROGRAM_NAME + " Closing",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, true);
            // A null response counts as No, so closing the dialog cancels the exit.
            int closeOption = (response == null) ? JOptionPane.NO_OPTION : (Integer) response;
            //close options: yes=0, no=1
            StringOut.println(USER_VERIFICATION_PROMPT + closePrompt);
            StringOut.println(USER_VERIFICATION_RESPONSE + ((closeOption == YES_IDX) ? YES_STR : NO_STR));

            // if cancel is selected, abord exit
            if (closeOption != YES_IDX)
            {
                return;
            }
        }

        // if the user is a global trader allocate then we want to prompt if they have clicked exit
        DataSource user = UserData.getMasterUser();
        // Feature 65 adds an allocation confirmation, and declining it cancels the exit.
        if (loggedOn && doPrompt && null != user && user.isFeatureEnabled(65))
        {
            String prompt = theStringBundle.getString("AA_HaveYouAllocated");
            Object response = NOptionPane.showConfirmDialog(mainWindow.getFrame(),
                    prompt, "Allocation",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, true);
            int option = (response == null) ? JOptionPane.NO_OPTION : (Integer) response;
            //option close options: yes=0, no=1
            StringOut.println(USER_VERIFICATION_PROMPT + prompt);
            StringOut.println(USER_VERIFICATION_RESPONSE + ((option == YES_IDX) ? YES_STR : NO_STR));

            // if cancel is selected, abord exit
            if (option != YES_IDX)
            {
                return;
            }
        }

        try
        {
            // Reached only once every prompt has been accepted or skipped; from here on the
            // process exits.
            if (null != user && user.isOtherUsersSetting())
            {
                doCopyUsersSettingsSave();
            }

            PretradeMonitor.instance().stop();

            if (loggedOn)
            {
                ILFrame.saveParentLayout();
            }

            // With no layout windows showing, the save-layout prompt is skipped.
            if (WindowManager.getInstance().getShowing().size() == 0)
            {
                // do not prompt user if no layouts are showing
                doPrompt = false;
            }

            if (loggedOn && (doPrompt || CompanyBrand.isMorganMarketsClient()))
            {
                // let user save the current windows
                Properties properties = UserData.getStartupProperties();
                Boolean hidePrompt = Boolean.parseBoolean(properties.getProperty(LAYOUT_PROMPT_HIDE_KEY, Boolean.FALSE.toString()));
                // The isMorganMarketsClient brand saves the "jpmm-home" layout on every quit
                // without asking, over the stored one if present, and marks the prompt hidden.
                if (CompanyBrand.isMorganMarketsClient())
                {
                    LayoutSettingsData oldLayout = (LayoutSettingsData) UserData.getMasterUser().getSettingsCollection(1).get("jpmm-home");
                    if (oldLayout != null)
                    {
                        WindowManager.getInstance().saveLayout("jpmm-home", oldLayout);
                    }
                    else
                    {
                        WindowManager.getInstance().saveLayout(new LayoutProperties(false, "jpmm-home"));
                    }
                    properties.setProperty(LAYOUT_PROMPT_HIDE_KEY, Boolean.TRUE.toString());
                    UserData.saveStartupProperties();
                }
                else if (!hidePrompt)
                {
                    String prompt = theStringBundle.getString("AA_Save_Layout");
                    String dontPrompt = theStringBundle.getString("AA_Save_Layout_Prompt");
                    JCheckBox dontPromptSelection = new JCheckBox(dontPrompt);
                    int option;
                    // The options are Yes, No and a checkbox. The checkbox choice is saved whether
                    // Yes or No was picked.
                    Object[] options = {YES_STR, NO_STR, dontPromptSelection};
                    option = NOptionPane.showOptionDialog(mainWindow.getFrame(), prompt, "Save Layout",
                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, YES_STR);
                    if (option == YES_IDX)
                    {
                        WindowManager.getInstance().saveLayoutPrompt();
                    }

                    if (dontPromptSelection.isSelected())
                    {
                        properties.setProperty(LAYOUT_PROMPT_HIDE_KEY, Boolean.TRUE.toString());
                        UserData.saveStartupProperties();
                    }
                }
            }

            StringOut.println("Application exiting via AllApplet.quitApplet");

            // In application mode the inner finally calls System.exit(1), so the logon-frame,
            // connection and registry cleanup below runs only when the class was not started
            // through main.
            if (isApplication)
            {
                try
                {
                    //setting quitting to true
                    quitting = true;
                    UserData.getMasterUser().setQuitting(quitting);

                    // Services stop in this order: network probes, alerts, idle listener, tray,
                    // currencies, TM, GUID server, then every window and the shared browser
                    // engine. Frames that exist only after logon are disposed after that.
                    PingTest.instance().stop();
                    TraceRoute.instance().stop();
                    AlertServerMessageService.instance().destroy();
                    IdleListener.instance().stop();
                    NSystemTray.instance().dispose();
                    Currencies.dispose();
                    TMSystem.stop();
                    GUIDServer.stopServer();
                    WindowManager.getInstance().closeAllWindowsForQuitting(); // closes all the windows
                    JxBrowserSharedEngine.dispose();
                    if (loggedOn)
                    {
                        SystemStatusFrame systemStatus = SystemStatusFrame.getInstance();
                        if (systemStatus != null)
                        {
                            systemStatus.dispose();
                        }
                        TargetNotify.getInstance().dispose();
                        TraderStatus.getInstance().dispose();
                    }
                    if (mainWindow != null)
                    {
                        StringOut.println("Disposing Main");
                        mainWindow.dispose();
                        mainWindow = null;
                        StringOut.println("Disposed Main");
                    }

                    if (CompanyBrand.isMorganMarketsClient())
                    {
                        StringOut.println("Disposing MorganMarketsClient");
                        MorganMarketsClient.getInstance().dispose();
                        StringOut.println("Disposed MorganMarketsClient");
                    }

                    // clean up the application data directory.
                    File applicationDataPath = new File(HomeDirectoryUtil.findStartupDirectory().getAbsolutePath() + "/temp/" + ConnectionUtil.APPLICATIONS + "/");

                    // The temp applications directory under the startup directory is removed if
                    // present. deleteQuietly does not throw on failure.
                    if (applicationDataPath.exists())
                    {
                        FileUtils.deleteQuietly(applicationDataPath);
                    }

                    if (userData != null)
                    {
                        userData.closeSettingCache();
                        InterProcessCommunicationUtil.sendEmsClosing();
                        NServerConnection routerConnection = userData.getCurrentServerConnection();
                        if (routerConnection != null)
                        {
                            // give pending requests some time to complete
                            Object pendingRequestWaitSemaphore = new Object();
                            try
                            {
                                // Nothing ever notifies this local object, so each wait runs its
                                // full timeout. Requests that stay pending delay the exit by up to
                                // 2 + 5 + 5 = 12 seconds, with each later wait only if requests
                                // remain.
                                int numberOfPendingRequests = routerConnection.getPendingRequestSize();
                                StringOut.println("numberOfPendingRequests: " + numberOfPendingRequests);

                                if (numberOfPendingRequests != 0)
                                {
                                    synchronized (pendingRequestWaitSemaphore)
                                    {
                                        pendingRequestWaitSemaphore.wait(2000);
                                    }
                                }

                                numberOfPendingRequests = routerConnection.getPendingRequestSize();
                                if (numberOfPendingRequests != 0)
                                {
                                    StringOut.println("numberOfPendingRequests (still): " + numberOfPendingRequests);
                                    synchronized (pendingRequestWaitSemaphore)
                                    {
                                        pendingRequestWaitSemaphore.wait(5000);
                                    }
                                }

                                numberOfPendingRequests = routerConnection.getPendingRequestSize();
                                if (numberOfPendingRequests != 0)
                                {
                                    StringOut.println("numberOfPendingRequests (still): " + numberOfPendingRequests);
                                    synchronized (pendingRequestWaitSemaphore)
                                    {
                                        pendingRequestWaitSemaphore.wait(5000);
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                            int numberOfPendingRequests = routerConnection.getPendingRequestSize();
                            StringOut.println("numberOfPendingRequests (final...we're not waiting) : " + numberOfPendingRequests);

                            // Immediately stop processing log modules.
                            NStringOutDelegate.NStringOut.stopLogCacheThread();
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                catch (Error e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    StringOut.println("Shutting down");
                    if (userData != null)
                    {
                        userData.destroy();
                    }
                    StringOut.println("Calling System.exit()");
                    // The exit status is 1 even for a normal quit.
                    System.exit(1);
                }
            }

            if (logonFrame != null)
            {
                logonFrame.dispose();
                logonFrame = null;
            }

            if (userData != null)
            {
                // Connections are cleared before userData is destroyed and dropped.
                userData.getCurrentServerConnection().clearConnections();
                userData.destroy();
                userData = null;
            }

            FilterRequester.stopAllFilters();

            EventRegistry.clearRegistry();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (Error e)
        {
            e.printStackTrace();
        }
        finally
        {
            StringOut.println("Shutting down");
            // Runs on every path, including exceptions, so the process ends here whenever the
            // application branch has not already exited.
            System.exit(1);
        }
    }

    public Properties getSetupProperties()
    {
        return setupProperties;
    }

    class PrintLoginFileThread extends Thread
    {
        public void run()
        {
            // Writes the login file on its own thread after the logon UI phase.
            NStringOutDelegate.NStringOut.printLoginFile();
        }
    }

    class FinishStartupThread extends Thread
    {
        /**
         * true before run starts, false while startup work is running, and true again once
         * finishLaunching has run on the event thread.
         */
        private boolean stopped = true;

        public void flushAndStop()
        {

        }

        public void run()
        {
            try
            {
                // A 10 ms pause. An interrupt restores the thread's flag and the run continues.
                sleep(10);
            } catch (InterruptedException ie) { Thread.currentThread().interrupt(); }
            stopped = false;

            SystemCheck sc = new SystemCheck();

            sc.start();

            // On Windows the RTD server starts unless turnOffRTD is true, and the IPC server
            // starts only with useIPCServer. Failures are logged and do not stop the run.
            if (OSUtil.isWindows())
            {
                if (!Boolean.getBoolean("turnOffRTD"))
                {
                    try
                    {
                        NRTDServer.startServer();
                    } catch (Exception e) { StringOut.printException(e); }
                }

                if (Boolean.getBoolean("useIPCServer"))
                {
                    try
                    {
                        IPCServer.startServer();
                    } catch (Exception e) { StringOut.printException(e); }
                }
            }

            // launchWindowURL starts a launch-window server on port 5702.
            if (Boolean.getBoolean("launchWindowURL"))
            {
                LaunchWindowServer server = new LaunchWindowServer(5702);
                server.start();
            }

            // Feature 34 opens the strategy passthrough socket on 58033. A BindException is
            // reported as server message 8 instead of failing.
            if (UserData.isFeatureEnabled(34))
            {
                try
                {
                    new OEPassthrough2StrategyServerSocketHandler(58033).start();
                } catch (BindException e)
                {
                    ServerMessageEvent event = new ServerMessageEvent(this, 8,
                            0, 10,
                            "OEPassthrough2StrategyServerSocketHandler - " + e.getMessage());
                    EventRegistry.postEvent("ServerMessage", event);
                }
            }

            // finishLaunching is queued on the event thread, while the launch count, timer and
            // updater start continue on this thread.
            SwingUtilities.invokeLater(() -> finishLaunching());

            // update the launch count statistics
            UserData.updateStaticsPropertyLaunchCount();

            // hourly timer that adds to the run time statistics
            TimerTask timerTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    //update the run time for the application
                    UserData.updateStaticsPropertyRunTime();

                    pingUpdater();
                }
            };

            // new Timer() runs on a non-daemon thread. Its first run is one hour after startup,
            // and it repeats every hour.
            Timer timer = new Timer();

            timer.schedule(timerTask, ONE_HOUR, ONE_HOUR);

            // start the software updater client
            UpdaterServiceClient.startUpdaterServiceClient(UpdaterEventManager.getInstance());
        }

        /**
         * Logs an updater ping test message.
         */
        private void pingUpdater()
        {
            StringOut.println("SYSTEM_INFORMATION", "updater ping test.");
        }

        private void finishLaunching()
        {
            // Marks the release notes as viewed the first time, which only logs. The startup
            // properties are saved right after, so the flag persists.
            if(!UserData.getMasterUser().hasViewedReleaseNotes())
            {
                StringOut.println("launching release notes.");

                UserData.getMasterUser().setHasViewedReleaseNotes(true);
            }

            UserData.saveStartupProperties();

            UserData.getMasterUser().checkAccountExpiration();

            Currencies.getCurrencies();

            stopped = true;

            // MDInitializedEvent is posted last, after currencies have been requested.
            MDInitializedBus.getInstance().post(new MDInitializedEvent());
        }

        public boolean getStopped()
        {
            return stopped;
        }
    }

    void setIOIProperties()
    {
        // Copies the primary and secondary IOI hosts and ports from startup properties into system
        // properties. A missing port defaults to 9013.
        Properties props = UserData.getStartupProperties();

        String ioiHost = props.getProperty("IOIServerIP0", "alpha.example");
        String ioiPort = props.getProperty("IOIServerPort0", "9013");
        String ioiSecHost = props.getProperty("IOIServerIP1", "beta.example");
        String ioiSecPort = props.getProperty("IOIServerPort1", "9013");

        System.setProperty("IOIHost", ioiHost);
        System.setProperty("IOIPort", ioiPort);
        System.setProperty("SecIOIHost", ioiSecHost);
        System.setProperty("SecIOIPort", ioiSecPort);
    }

    void initHttpServer()
    {
        //Sets the url to that of the html server
        RentazoHttpUtil.injectOriginDelegate(new HtmlUrlGenerator("origin", "443", false, UserData.getMasterUser()));
        // The origin and exchange-conflict delegates are injected before the server instance
        // starts. A failure starting the server is printed, and logon continues.
        RentazoHttpUtil.injectExchangeConflictDelegate(new ExchangeConflictDialogDelegate()
        {
            @Override
            public void getExchangeConflictSelection(Object inParent, SymbologyInfo symbologyInfo, List<ExchangeCode> exchanges, RequestCompleteListener<ExchangeCode> listener)
            {
                SymbolConflictResolutionDialog.getExchangeConflictSelection(inParent, symbologyInfo, exchanges, listener);
            }
        });
        try
        {
            RentazoHttpServer.initInstance();
        } catch (Exception e) { e.printStackTrace(); }
    }

    void setProxyProperties()
    {
        Properties props = UserData.getStartupProperties();
        OEEnvironment defaultOEEnv = UserData.getPreferredOEEnviroment();

        // Each key is prefixed with the preferred OE environment's property key, so a prefix P
        // reads "PAppProxyPort" and publishes it as "AppProxyPort". Missing values default to
        // empty for address, port and PAC URL, true for the system proxy and false for the other
        // modes.
        String proxyAddress = props.getProperty(defaultOEEnv.getPropertyKey() + "AppProxyAddress", "");
        String proxyPort = props.getProperty(defaultOEEnv.getPropertyKey() + "AppProxyPort", "");
        String proxyPacFileURL = props.getProperty(defaultOEEnv.getPropertyKey() + "AppProxyPACFileURL", "");

        String useAuto = props.getProperty(defaultOEEnv.getPropertyKey() + "AppProxyUseProxyAuto", String.valueOf(false));
        String useNone = props.getProperty(defaultOEEnv.getPropertyKey() + "AppProxyUseProxyNone", String.valueOf(false));
        String useSystem = props.getProperty(defaultOEEnv.getPropertyKey() + "AppProxyUseProxySystem", String.valueOf(true));
        String usePacFile = props.getProperty(defaultOEEnv.getPropertyKey() + "AppProxyUseProxyPACFile", String.valueOf(false));

        String useAddress = props.getProperty(defaultOEEnv.getPropertyKey() + "AppProxyUseProxyAddress", String.valueOf(false));
        try
        {
            System.setProperty("AppProxyAddress", proxyAddress);
            System.setProperty("AppProxyPort", proxyPort);
            System.setProperty("AppProxyPACFileURL", proxyPacFileURL);

            System.setProperty("AppProxyUseProxyAuto", useAuto);
            System.setProperty("AppProxyUseProxyNone", useNone);
            System.setProperty("AppProxyUseProxyPACFile", usePacFile);
            System.setProperty("AppProxyUseProxySystem", useSystem);
            System.setProperty("AppProxyUseProxyPACFile", usePacFile);

            System.setProperty("AppProxyUseProxyAddress", useAddress);
        }
        catch(Exception ex)
        {
            StringOut.printException(ex);
        }
    }

    /**
     * This method initializes any startup plugins. The ui theme should be loaded before any plugin is started.
     */
    private void initializeStartupPlugins()
    {
        // The plugin resource must be set before the reader is requested.
        ObligatoryPluginsReader.setPluginResource("com.rentazo.fa.resources.plugin.PluginBundle");

        // Gets list of startup plugins.
        @SuppressWarnings("unchecked")
        CustomPluginReader reader = CustomPluginReader.getCustomPluginReader(NeoStartupPlugin.class);

        // A null reader means no plugins. Null classes are skipped, each plugin is built with
        // newInstance, and a failing plugin is printed while the rest still start.
        if (reader != null)
        {
            for (Class<?> pluginClass : reader.getPluginClasses())
            {
                if (pluginClass != null)
                {
                    try
                    {
                        // Create new instance
                        NeoStartupPlugin plugin = (NeoStartupPlugin)pluginClass.newInstance();

                        // Initialize the plugin.
                        plugin.initialize();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private static class InitSecureRandom extends Thread
    {
        public void run()
        {
            // Draws a 2-bit number from a new SecureRandom and discards it. Only the generator's
            // setup work happens, on this thread instead of the caller's.
            new BigInteger(2, new SecureRandom());
        }
    }

    private static class FixTheClockThread extends Thread
    {
        public FixTheClockThread()
        {
            // The thread name makes it easy to find in thread dumps.
            super("FixTheClockThread");
        }

        public void run()
        {
            // sleeps forever
            while (true)
            {
                try
                {
                    Thread.sleep(Integer.MAX_VALUE);
                } catch (InterruptedException ex) {}
            }
        }
    }

    public boolean isQuitting()
    {
        return quitting;
    }

    @Override
    public void kickOffReceived(final String message)
    {
        // InvokeSwing carries the message to the Swing thread. There the warning is shown, and
        // then quitApplet(false) exits with no prompts.
        new InvokeSwing<String>(message)
        {
            @Override
            public void run()
            {
                String message = getData();
                JOptionPane.showMessageDialog(getMainWindowContainer(), message, "", JOptionPane.WARNING_MESSAGE);
                quitApplet(false);
            }
        }.invoke();
    }

    public static boolean isHideMainWindowOnStart()
    {
        return hideMainWindowOnStart;
    }

    public NeoLogonFrame getLogonFrame()
    {
        return logonFrame;
    }

    /**
     * Sets sun.java2d.noddraw to false if it is set.
     */
    private static void setNoDDrawFalse()
    {
        // Only an existing value is changed to false; when the property is unset, it stays unset.
        if (System.getProperty("sun.java2d.noddraw") != null)
        {
            System.setProperty("sun.java2d.noddraw", Boolean.FALSE.toString());
        }
    }

    /**
     * Sets java2d options that enable hardware graphics acceleration for
     * certain Java2D API operations.
     */
    private static void setGraphicsAcceleration()
    {
        Properties properties = UserData.getStartupProperties();
        // The value names a system property to set to "true", so "some.flag" sets some.flag=true.
        // An empty or missing value does nothing.
        String property = properties.getProperty("java2d_acceleration", "");
        if (!Strings.isNullOrEmpty(property))
        {
            System.setProperty(property, Boolean.TRUE.toString());
        }
    }

    /**
     * Hook for showing restart Rentazo dialog.
     */
    public static void showRestartRentazoDialog()
    {
        // The parent is null before the main window exists and after it is disposed.
        JOptionPane.showMessageDialog(getMainWindowContainer(), RESTART_RENTAZO_PROMPT);
    }

    /**
     * Creates a JLabel with HTML content scaled for HiDPI.
     */
    private static JLabel createScaledDialogMessage(String text)
    {
        int baseFontSize = 12;
        // The base is 12 pt, scaled for HiDPI by ScaleUtil. Newlines become <br> because JLabel
        // HTML does not break on them.
        int scaledSize = ScaleUtil.deriveSize(baseFontSize);
        String html = "<html><body style='font-size:" + scaledSize + "pt;'>" +
                text.replace("\n", "<br>") + "</body></html>";
        return new JLabel(html);
    }

    /**
     * Set up JxBrowser error logging.
     */
    protected static void setJXBrowserLogging()
    {
        // Enable JxBrowser extended logging if -DdebugJXBrowser=Debug is set
        String debugJXBrowser = System.getProperty("debugJXBrowser", null);
        if (debugJXBrowser != null)
        {
            // The level is accepted case-insensitively from DEBUG, INFO, WARNING, ERROR and ALL
            // and stored upper-cased, so "debug" becomes "DEBUG". Any other value leaves logging
            // unset.
            if (debugJXBrowser.equalsIgnoreCase("DEBUG") || debugJXBrowser.equalsIgnoreCase("INFO") || debugJXBrowser.equalsIgnoreCase("WARNING") || debugJXBrowser.equalsIgnoreCase("ERROR") || debugJXBrowser.equalsIgnoreCase("ALL"))
            {
                String debugFileName = NStringOutDelegate.getLogFileName("jxbrowser");
                System.setProperty("jxbrowser.logging.level", debugJXBrowser.toUpperCase());

                // make sure the directory exists for the JxBrowser log file
                File file = new File(HomeDirectoryUtil.findLogDirectory().getAbsolutePath(), debugFileName);

                // Parent folders are created before JxBrowser writes there.
                file.getParentFile().mkdirs();

                System.setProperty("jxbrowser.logging.file", file.toString());
                StringOut.println("JxBrowser Debug Level set to " + debugJXBrowser + " in file: " + file.toString());
            }
        }
    }

    public static void main(String argv[])
    {
        // The log delegate is installed first, so argument logging below already uses it.
        StringOut.setDelegate(new NStringOutDelegate());

        // Trust store and DPI are set before any dialog, including the security prompts, can be
        // shown.
        OSUtil.configureTrustStore();

        ViewUtil.initSystemDPI();

        if (argv.length > 0)
        {
            for (String arg : argv)
            {
                StringOut.println("SYSTEM_INFORMATION", "Program Argument : " + arg);

                if (arg == null)
                {
                    continue;
                }

                // "noMain" is checked on its own. The -sp, -D and appguid prefixes exclude each
                // other, and any other argument is only logged.
                if ("noMain".equals(arg)) //$NON-NLS-1$
                {
                    hideMainWindowOnStart = true;
                }

                if (arg.startsWith("-sp")) //$NON-NLS-1$
                {
                    setStartupPropertiesFile(arg);
                }
                else if (arg.startsWith("-D")) //$NON-NLS-1$
                {
                    setSystemProperty(arg);
                }
                else if (arg.startsWith("appguid")) //$NON-NLS-1$
                {
                    doAppGuid(arg);
                }
            }
        }
        setJXBrowserLogging();

        UserDataImpl.NProperties props = UserData.getStartupProperties();
        // Read statuses -1 to -3 show a warning and startup continues, so the user can fix the
        // settings from the logon Setup button. The main window does not exist yet, so the dialog
        // has no parent.
        switch (props.getReadStatus())
        {
            case -3:
            case -2:
            case -1:
                JOptionPane.showMessageDialog(AllApplet.getMainWindowContainer(), "Rentazo could not read your " + UserData.getStartupFileName() + " file. \nPlease click on the Setup button to validate your connection details prior to logging in.");
                break;
            default:
                break;
        }

        setNoDDrawFalse();
        setGraphicsAcceleration();

        // For the isMorganMarketsClient brand, neither the logon frame nor the main window is
        // shown at start.
        if (CompanyBrand.isMorganMarketsClient())
        {
            //Hide the login screen.
            showLogonFrame = false;
            hideMainWindowOnStart = true;
        }

        // Register a ProxyAuthenticator if authentication params are specified
        String username = System.getProperty("java.net.socks.user.name"); //$NON-NLS-1$
        String password = System.getProperty("java.net.socks.password"); //$NON-NLS-1$

        // Both SOCKS properties must be set before the proxy authenticator is installed.
        if ((username != null) && (password != null))
        {
            Authenticator.setDefault(new ProxyAuthenticator(username, password));
        }

        // --- Jar integrity verification ---
        StringOut.println("Performing security verification...");
        String errorDialogTitle = "Rentazo Security";
        String logDelim = "======================================================";
        try
        {
            JarTamperVerifier.VerificationResult result = JarTamperVerifier.verifyJarSignedAndUntampered();

            // An unverified result asks the user. OK returns 0, equal to YES_OPTION, and
            // continues, while Cancel or closing the dialog exits with status 1.
            if (!result.isVerified())
            {
                StringOut.printError(logDelim);
                StringOut.printError("   SECURITY WARNING: " + result.getWarning());
                StringOut.printError(logDelim);

                int choice = 0;
                try
                {
                    choice = showStandardIconDialog(
                            "<html>The Application Author is unknown.<br>Reinstallation is recommended, <br>Proceed with caution?</html>",

                            errorDialogTitle, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                }
                catch (Exception e)
                {
                }

                if (choice != JOptionPane.YES_OPTION)
                {
                    StringOut.printError("User declined to continue with unverified JAR. Exiting.");
                    System.exit(1);
                }
                StringOut.println("User accepted security warning \u00e2\u20ac\u201d continuing.");
            }
            else
            {
                StringOut.println("Security verification passed.");
            }
        }
        catch (SecurityException se)
        {
            StringOut.printError(logDelim);
            StringOut.printError("   SECURITY VIOLATION: " + se.getMessage());
            StringOut.printError(logDelim);
            try
            {
                showStandardIconDialog("<html>The Application integrity cannot be verified.<br>Please reinstall from a trusted source.</html>",
                        errorDialogTitle, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
            }
            catch (Exception e)
            {
            }
            System.exit(1);
        }
        catch (Exception t)
        {
            StringOut.printError(logDelim);
            StringOut.printError("   CRITICAL ERROR DURING SECURITY VERIFICATION");
            StringOut.printError(logDelim);
            try
            {
                showStandardIconDialog("<html>The Application integrity cannot be verified.<br>Please reinstall from a trusted source.</html>",
                        errorDialogTitle, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
            }
            catch (Exception e)
            {
            }
            System.exit(1);
        }

        // Reached only when verification passed or the user accepted the warning.
        allApplet = new AllApplet();
        allApplet.startApplication();
    }

    private static Icon getStandardDialogIcon(int messageType)
    {
        // Maps the message type to a standard icon key. PLAIN_MESSAGE and any other type return
        // null.
        String key;
        switch (messageType)
        {
            case JOptionPane.ERROR_MESSAGE:
                key = "OptionPane.errorIcon";
                break;
            case JOptionPane.INFORMATION_MESSAGE:
                key = "OptionPane.informationIcon";
                break;
            case JOptionPane.WARNING_MESSAGE:
                key = "OptionPane.warningIcon";
                break;
            case JOptionPane.QUESTION_MESSAGE:
                key = "OptionPane.questionIcon";
                break;
            default:
                return null;
        }

        try
        {
            // Icons come from the defaults of a new MetalLookAndFeel, so they do not depend on the
            // installed look and feel. Any failure returns null, and the pane then uses its own
            // icon.
            LookAndFeel metalLF = new MetalLookAndFeel();

            UIDefaults metalDefaults = metalLF.getDefaults();

            return metalDefaults.getIcon(key);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    private static void scaleComponentFonts(Component comp)
    {
        // Walks the tree depth-first, rescaling each component's font before its children's.
        // Components without a font are passed over but their children are still visited.
        if (comp == null)
        {
            return;
        }
        Font font = comp.getFont();
        if (font != null)
        {
            float scaledSize = ScaleUtil.deriveSizeFloat(font.getSize());
            comp.setFont(font.deriveFont(scaledSize));
        }
        if (comp instanceof Container)
        {
            for (Component child : ((Container) comp).getComponents())
            {
                scaleComponentFonts(child);
            }
        }
    }

    private static int showStandardIconDialog(Object message, String title, int optionType, int messageType)
    {
        // The icon from getStandardDialogIcon is used when found; otherwise the pane chooses its
        // icon from the message type.
        Icon icon = getStandardDialogIcon(messageType);

        JOptionPane pane = icon != null
                ? new JOptionPane(message, messageType, optionType, icon)
                : new JOptionPane(message, messageType, optionType);

        JDialog dialog = pane.createDialog((Component) null, title);

        // The dialog uses the program icons instead of the default window icon.
        dialog.setIconImages(ImageUtil.getProgramIcons());

        // When font scaling applies, every font in the dialog is enlarged and the dialog is packed
        // and re-centered so the larger text fits.
        if (ScaleUtil.shouldScaleFont())
        {
            scaleComponentFonts(dialog);
            dialog.pack();
            dialog.setLocationRelativeTo(null);
        }

        // createDialog returns a modal dialog, so setVisible blocks until the user closes it.
        dialog.setVisible(true);
        dialog.dispose();

        // An Integer value is the button index. Null, or any other value such as the pane's
        // uninitialized marker, gives CLOSED_OPTION (-1).
        Object selectedValue = pane.getValue();
        if (selectedValue == null)
        {
            return JOptionPane.CLOSED_OPTION;
        }

        if (selectedValue instanceof Integer)
        {
            return (Integer) selectedValue;
        }

        return JOptionPane.CLOSED_OPTION;
    }

}
