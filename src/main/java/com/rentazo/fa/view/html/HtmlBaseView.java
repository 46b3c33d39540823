package com.rentazo.fa.view.html;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.html.HtmlMessageBusConstants;
import com.rentazo.fa.data.html.integrated.CycleCustomData;
import com.rentazo.fa.data.identity.provider.IdentityProviderConstants;
import com.rentazo.fa.data.oe.OELogonDoneNotifier;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.HTMLColorUtils;
import com.rentazo.fa.view.HtmlUrlGenerator;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.MenuFeatureData;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.html.integrated.IntegratedHtmlFrame;
import com.rentazo.fa.view.html.integrated.IntegratedHtmlMessageBusStandardAPI;
import com.rentazo.fa.view.html.integrated.IntegratedHtmlView;
import com.rentazo.fa.view.html.integrated.IntegratedMenuFeatureData;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.systemstatus.SystemStatusFrame;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.service.entitlements.IntegratedHtmlEntitlement;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.infonode.docking.DockingWindow;

public abstract class HtmlBaseView extends View implements OELogonDoneNotifier, HtmlMessageBusConstants {

    protected static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
            "com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    protected static final ResourceHandler htmlBaseToolBarBundle = ResourceManager.getResourceHandler(HtmlBaseToolBarBundle.class,
                                                                                                      IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private static final String RENTAZO_SUPPORT_URL = "https://support.vendor.example/support.html";
    private static final String DEFAULT_APPLICATION = "application";
    protected static final String STATE_LAYOUT = "state";
    /**
     * The quotes are part of the value, so it reaches setState as a quoted string.
     */
    protected static final String FACTORY_DEFAULT = "\"factory-default\"";

    private HtmlDebugPrint           debugLog;
    private String                   layoutName;
    private SettingsData             layoutSettings;
    /**
     * Set by the first ready message and cleared on dispose; it gates every message bus call.
     */
    private AtomicBoolean            isReady       = new AtomicBoolean(false);
    private AtomicBoolean            frameLoaded = new AtomicBoolean(false);
    protected AtomicBoolean          isDisposedAB   = new AtomicBoolean(false);
    protected boolean                excludeLayoutState = false;  // set to true for components that should not store state in a layout.

    protected String                 viewUrl;
    protected LinkButton             linkButton;
    private String                   componentName;
    protected HtmlBaseFrame          htmlParent;
    private JPanel                   browserViewPanel;
    private boolean                  enableCycling = true;
    private CycleWindowListener      cycleWindowListener;
    private HtmlAppHostChangeListener htmlAppHostChangeListener;

    protected HtmlBrowserManager     browserManager;

    protected HtmlMessageBusConnection messageBusConnection;
    protected HtmlBrowserManagerConfig bconfig = new HtmlBrowserManagerConfig();

    // this value is in HTML supported features
    // when set to false, the initiator of reverse integration calls (this class) should not
    // call the HtmlMessageBusStandardAPI methods
    protected HtmlBaseSupportedFeatures supportedFeatures = new HtmlBaseSupportedFeatures();
    private HtmlHealthMonitor        htmlComponentHealthMonitor = null;
    /**
     * True from a health or app-server reload request until the ready message that completes it.
     */
    private AtomicBoolean            isReloading = new AtomicBoolean(false);
    /**
     * Set once by replaceEntireHtmlComponent and never cleared in this class.
     */
    private AtomicBoolean		     isReplacing = new AtomicBoolean(false);
    /**
     * When set, the next access token triggers a reload with a freshly built URL.
     */
    private AtomicBoolean 		     isNewUrl = new AtomicBoolean(false);
    private boolean monitorHealth = false;
    private boolean                  respondToReadyMessage = true;

    /**
     * The zoom level returned when there is no browser manager; it is set by
     * getHtmlBrowserManagerInstance.
     */
    private double                   defaultZoomLevel = 0.0;

    public abstract String getViewURL();

    public HtmlBaseView(HtmlBaseFrame parent)
    {
        // parent must not be null; its title becomes the component name.
        this(parent, parent.getTitle());
    }

    public HtmlBaseView(HtmlBaseFrame parent, String componentName)
    {
        this.htmlParent = parent;
        this.componentName = componentName;
        // htmlParent is assigned first because getUniqueWindowTitle reads it to name the debug
        // log.
        this.debugLog = new HtmlDebugPrint(getUniqueWindowTitle(), View.class.getSimpleName());
    }

    /**
     * Get unique name for windowManager and setTitle
     */
    public String getUniqueWindowTitle()
    {
        return htmlParent.getUniqueWindowTitle();
    }

    public int getInstanceNumber()
    {
        return htmlParent.getInstanceNumber();
    }

    /**
     * Notification of a browser exception.
     * The base class implementation does nothing; subclasses may reimplement it.
     */
    public void notifyBrowserException(HtmlBaseBrowserException browserException)
    {
    }

    /**
     * Use in situations where the url needs extra information before it can
     * be used in the MessageBus logon.
     */
    public String getViewURLParameter()
    {
        return null;
    }

    /**
     * Subclasses call this method to initialize private instance variables
     * and initialize the browser in the HtmlBrowserManager.
     */
    protected void initialize(HtmlBrowserManagerConfig overrideConfig)
    {
        initPrivate(overrideConfig);
    }

    protected void initialize()
    {
        initPrivate(null);
    }

    private void initPrivate(HtmlBrowserManagerConfig overrideConfig)
    {
        // A null config is replaced by a fresh default one, so bconfig is never null after this.
        HtmlBrowserManagerConfig overrideBConfig = overrideConfig;
        if (overrideConfig == null) {
            overrideBConfig = new HtmlBrowserManagerConfig();
        }
        this.bconfig = overrideBConfig;

        try {
            // The browser must be initialized before the message bus connection is fetched and
            // before the panel is created.
            this.browserManager = getHtmlBrowserManagerInstance(this.htmlParent, this, overrideBConfig);

            // Initialize JxBrowser related objects and browser panel.
            this.browserManager.initBrowser();
            this.messageBusConnection = this.browserManager.getMessageBusConnection();

            // getViewURL runs after the browser manager exists because getDefaultViewURL pushes
            // the development-URL flag into it, and setIsDevelopmentURL drops the flag while
            // browserManager is null.
            this.viewUrl = this.getViewURL();
            this.browserViewPanel = this.browserManager.createBrowserPanel(viewUrl);

            this.setLayout(new BorderLayout());
            this.add(browserViewPanel, BorderLayout.CENTER);

            this.initToolBar();
            if (this.toolBar != null) {
                this.add(this.toolBar, BorderLayout.NORTH);
            }
            this.initBrowserFileChooser();
            installListenersPrivate();
            // setMonitorHealth must be called before initialize, because the monitor is created
            // only here. It starts with the factory default as its state.
            if (this.monitorHealth) {
                this.htmlComponentHealthMonitor = new HtmlHealthMonitor(this, this.htmlParent, FACTORY_DEFAULT);
                this.htmlComponentHealthMonitor.start();
            }
        } catch(Exception ex) {
            ServerMessageEvent event =
                    new ServerMessageEvent(this,
                            9,
                            0,
                            40,
                            "HTML Base View unable to initialize browser resources");
            SystemStatusFrame.addMessage(event);
            EventRegistry.postEvent("ServerMessage", event);
            StringOut.println("HTML Base View unable to initialize browser resources " + ex.getMessage());
            StringOut.printException(ex);
        }
    }

    protected JPanel getBrowserViewPanel()
    {
        return this.browserViewPanel;
    }

    protected void setIsDevelopmentURL(boolean isDevUrlConfig)
    {
        if (this.browserManager != null) {
            this.browserManager.setIsDevelopmentURL(isDevUrlConfig);
        }
    }

    /**
     * Returns true if the Url Config for this appName is redirected.
     * Otherwise it returns false.
     */
    public final boolean hasUrlConfigRedirect(String appName)
    {
        return HtmlUrlGenerator.hasUrlConfigRedirect(appName);
    }

    /**
     * Returns the generated url for the given application name.
     */
    public String getDefaultViewURL(String appName)
    {
        return getDefaultViewURL(appName, null);
    }

    /**
     * Returns the generated url for the given application name with the optional
     * parameter appended, or the default error url if none could be generated.
     */
    public String getDefaultViewURL(String appName, String appURLParameter)
    {
        String url = null;
        boolean isDevUrl = false;
        AtomicBoolean isDevelopmentURL = new AtomicBoolean(isDevUrl);
        try {
            HtmlUrlGenerator generator = new HtmlUrlGenerator(appName, "443", false, UserData.getMasterUser());
            url = generator.getURLString(null, appName, 0, isDevelopmentURL);
            if (url != null && !url.isEmpty()) {
                // Every "application" in the generated URL is replaced. appName is used as a
                // replaceAll replacement string, so "$" or "\" in it are treated specially. For
                // example, a URL containing "/application/" with appName "cfs" becomes "/cfs/",
                // and an appURLParameter of "?x=1" is then appended as is.
                url = url.replaceAll(DEFAULT_APPLICATION, appName);
                if (appURLParameter != null) {
                    url = url + appURLParameter;
                }
            }
        } catch(Exception ex) {
            url = null;
            this.debugPrintException(ex);
        }
        // An exception, a null URL or an empty URL all fall back to getDefaultErrorURL.
        if (url == null || url.isEmpty()) {
            url = this.getDefaultErrorURL();
        }
        // The development flag as left by getURLString is forwarded even when the error URL is
        // returned.
        setIsDevelopmentURL(isDevelopmentURL.get());
        return url;
    }

    /**
     * Return the default error URL.
     * Subclasses can reimplement this method to return a URL.
     */
    protected String getDefaultErrorURL()
    {
        return RENTAZO_SUPPORT_URL;
    }

    protected boolean isDisposed()
    {
        return this.isDisposedAB.get();
    }

    @Override
    public void dispose()
    {
        // The shutdown notice is sent before the disposed flag is set. checkMessageBusReady and
        // isReady return false once the flag is true, so the notice would otherwise be dropped.
        if (!this.isDisposedAB.get()) {
            notifyWindowShutDownBlocking();
        }
        // compareAndSet lets the teardown run exactly once, even when dispose is called again or
        // from two threads at once. Any later call only logs.
        if (isDisposedAB.compareAndSet(false, true) == true) {
            debugPrint("disposing view");
            if (this.monitorHealth) {
                this.htmlComponentHealthMonitor.die();
                this.htmlComponentHealthMonitor = null;
            }
            uninstallListenersPrivate();
            this.frameLoaded.set(false);
            this.isReady.set(false);
            if (this.browserManager != null) {
                this.browserManager.dispose();
                this.browserManager = null;
            }
            super.dispose();
        } else {
            debugPrint("dispose() called when view was already disposed");
        }
    }

    private void installListenersPrivate()
    {
        // enableCycling is read only here, so setEnableCycling must be called before initialize to
        // affect the listener.
        if (enableCycling) {
            this.cycleWindowListener = new CycleWindowListener(this);
            EventRegistry.addListener("CycleWindow", this.cycleWindowListener);
        }
        // Integrated views do not get the app host change listener.
        if (!(this instanceof IntegratedHtmlView)) {
            this.htmlAppHostChangeListener = new HtmlAppHostChangeListener(this);
            EventRegistry.addListener("HtmlAppHostChangeServer", this.htmlAppHostChangeListener);
        }
    }

    private void uninstallListenersPrivate()
    {
        if (this.cycleWindowListener != null) {
            EventRegistry.removeListener("CycleWindow", this);
            this.cycleWindowListener.setTarget(null);
            this.cycleWindowListener = null;
        }
        if (this.htmlAppHostChangeListener != null) {
            EventRegistry.removeListener("HtmlAppHostChangeServer", this);
            this.htmlAppHostChangeListener.setTarget(null);
            this.htmlAppHostChangeListener = null;
        }
    }

    public HtmlBaseFrame getHtmlParentFrame()
    {
        return this.htmlParent;
    }

    public IntegratedHtmlFrame getIntegratedHtmlParentFrame()
    {
        return (IntegratedHtmlFrame)this.htmlParent;
    }

    public HtmlBrowserManager getBrowserManager()
    {
        // Check if it is valid to return the browser.
        if (this.browserManager != null) {
            // Returns null after dispose, because dispose clears browserManager.
            return this.browserManager;
        }
        return null;
    }

    public HtmlMessageBusConnection getMessageBusConnection()
    {
        return this.messageBusConnection;
    }

    /**
     * JFrame title
     */
    public String getTitle()
    {
        return this.htmlParent.getTitle();
    }

    /**
     * This is the HTML view name, such as CFS.
     */
    public String getComponentName()
    {
        return this.componentName;
    }

    public void closeView()
    {
        this.htmlParent.sendCloseWindowEventAndDispose();
    }

    public void updateViewSize(Dimension dim)
    {
        this.htmlParent.setSize(dim);
    }

    public void handleGlobalSettingsChanged()
    {
    }

    public int getSystemMessageServiceType()
    {
        return 0;
    }

    /**
     * This method is called when the view needs to reload itself.
     * The view is currently reset to the factory default state.
     */
    public void reloadView()
    {
        if (isDisposedAB.get() == true) {
            debugPrint("reloadView called when view was disposed");
            return;
        }

        String savedLayout = null;
        if (savedLayout != null && !savedLayout.isEmpty()) {
            this.setState(savedLayout);
        } else {
            this.setState(FACTORY_DEFAULT);
        }
    }

    /**
     * Send message to Javascript to set the new state.
     */
    public void setState(String state)
    {
        if (isDisposedAB.get() == true) {
            debugPrint("setState called when view was disposed");
            return;
        }
        // Calls made before the view is ready are dropped, not queued.
        if (this.isReady()) {
            HtmlMessageBusStandardAPI api = this.messageBusConnection.getStandardMessageBusAPI();
            if (api != null) {
                api.setState(state);
            }
        }
    }

    /**
     * Same as getState by default, but subclasses can reimplement it to store
     * a different state format in the layout.
     */
    public String getStateForLayout()
    {
        return this.getState();
    }

    /**
     * Send message to Javascript to get the current state.
     */
    public String getState()
    {
        String state = null;
        // Returns null when the view is disposed, not ready, or has no standard API.
        if (!isDisposedAB.get() && isReady()) {
            HtmlMessageBusStandardAPI api = this.messageBusConnection.getStandardMessageBusAPI();
            if (api != null) {
                state = api.getState();
            }
        }
        return state;
    }

    /**
     * Reload the browser unless the view is disposed or already reloading.
     */
    protected void reloadBrowser()
    {
        if (isDisposedAB.get() == true) {
            debugPrint("reloadBrowser called when view was disposed");
            return;
        }
        // A reload already in progress is not restarted.
        if (isReloading() == true) {
            debugPrint("reloadBrowser called when view was reloading");
            return;
        }
        browserManager.reloadBrowser();
    }

    /**
     * Subclasses can reimplement this method and return a different state layout string.
     */
    protected String getStateLayoutString()
    {
        return STATE_LAYOUT;
    }

    /**
     * Save off the layout.
     */
    @Override
    public void loadLayout(String name, SettingsData layout)
    {
        if (isDisposedAB.get() == true) {
            debugPrint("loadLayout called when view was disposed");
            return;
        }
        if (this.monitorHealth) {
            // This uses the overridable getStateLayoutString, while loadLayoutNow and saveLayout
            // always use STATE_LAYOUT. With name "CFS1" the default key is "CFS1state"; there is
            // no separator, unlike name + ".linking".
            this.setLastKnownState(layout.get(name + this.getStateLayoutString()));
            debugPrint("Saved layout used as last known state: " + this.getLastKnownState());
        }
        super.loadLayout(name, layout);
        if (this.linkButton != null) {
            this.linkButton.loadLayout(name + ".linking", layout);
        }
        if (this.browserManager != null) {
            this.browserManager.loadBrowserLayout(name, layout);
        }
        // The layout is kept so that finishLoadLayout can apply it once the view becomes ready,
        // because setState is ignored before that.
        this.layoutName = name;
        this.layoutSettings = layout;
        // If the view is already ready, the layout is applied through InvokeLater rather than
        // inline.
        if (this.isReady() == true) {
            new InvokeLater() {
                @Override
                public void run()
                {
                    if (name != null && layout != null) {
                        loadLayoutNow(name, layout);
                    }
                }
            }.invoke();
        }
    }

    /**
     * Returns true if a layout was saved off by loadLayout and has not been applied yet.
     * finishLoadLayout uses this to invoke loadLayoutNow once the view becomes ready.
     */
    public boolean hasDelayedLoadLayout()
    {
        return ( this.layoutName != null &&
                this.layoutSettings != null );
    }

    /**
     * Apply the layout to the view, including the stored state unless
     * excludeLayoutState is set.
     */
    public void loadLayoutNow(String name, SettingsData layout)
    {
        if (isDisposedAB.get() == true) {
            debugPrint("loadLayoutNow called when view was disposed");
            return;
        }
        // The pending layout is cleared first so that finishLoadLayout does not apply it a second
        // time. It is cleared even when name or layout is null.
        this.layoutName = null;
        this.layoutSettings = null;
        if (name != null && layout != null) {
            debugPrint("loadLayoutNow");
            if (this.browserManager != null) {
                debugPrint("loadLayoutNow - calling loadBrowserLayout; layout name=" + name);
                this.browserManager.loadBrowserLayout(name, layout);
                debugPrint("loadLayoutNow - call to loadBrowserLayout complete");
            }
            if (!this.excludeLayoutState) {
                // state for HTML views is always stored using the "state" layout
                String state = layout.get(name + STATE_LAYOUT);
                // A missing or empty stored state leaves the view's current state unchanged.
                if (state != null && !state.isEmpty()) {
                    this.setState(state);
                }
            }
        }
    }

    /**
     * Resave off the layout, which will be loaded by loadLayout later.
     */
    @Override
    public void saveLayout(String name, SettingsData layout)
    {
        if (isDisposedAB.get() == true) {
            debugPrint("saveLayout called when view was disposed");
            return;
        }
        if (name != null && layout != null) {
            debugPrint("saveLayout");
            super.saveLayout(name, layout);

            if (this.linkButton != null) {
                this.linkButton.saveLayout(name + ".linking", layout);
            }
            // A null or empty state writes nothing, so any value already stored under the key is
            // kept.
            if (!this.excludeLayoutState) {
                String state = this.getStateForLayout();
                // state for HTML views is always stored using the "state" layout
                if (state != null && !state.isEmpty()) {
                    layout.put(name + STATE_LAYOUT, state);
                }
            }
            debugPrint("saveLayout - calling saveBrowserLayout");
            this.browserManager.saveBrowserLayout(name, layout);
        }
    }

    protected void initToolBar()
    {
        this.toolBar = new HtmlBaseToolBar(this);
        this.toolBar.setFloatable(false);
        this.toolBar.addResourceTools(htmlBaseToolBarBundle, "HtmlBaseToolBar");

        // Add a link button to the toolbar
        this.linkButton = new LinkButton(this);
        this.linkButton.setName("link.button");
        this.toolBar.add(this.linkButton, true);

        initLockPanelCallback(this.toolBar);
    }

    @Override
    public void toggleToolBar()
    {
        super.toggleToolBar();
    }

    @Override
    public boolean isToolBarVisible() 
    {
        return super.isToolBarVisible();
    }

    // Shows the lock button when the locked order panel is in mode 3.
    protected void initLockPanelCallback(ToolBar toolbar)
    {
        if (OESettingsData.isLockedOrderPanel() &&
                OESettingsData.getLockedOrderPanelMode() == 3 &&
                toolbar != null) {
            // Enable the lock button.
            toolbar.setLockTicketButtonVisible(true);

            toolbar.setLockMethod(comp->{
                // Toggle the button locked/unlocked.
                handleLockAction(toolbar.getTradingLockedButton().isSelected());
            });
        }
    }

    /**
     * Handle the lock button pushed.
     */
    protected void handleLockAction(boolean locked)
    {
        if (!checkMessageBusReady("Lock/Unlock Action")) {
            return;
        }
        HtmlMessageBusStandardAPI api = this.messageBusConnection.getStandardMessageBusAPI();
        if (api != null) {
            api.sendLocked(locked);
        }
    }

    final boolean hasToken()
    {
        if (this.browserManager != null) {
            return this.browserManager.hasToken();
        }
        // Returns false when there is no browser manager, for example after dispose.
        return false;
    }

    public boolean isTokenHandlingUsed()
    {
        return this.shouldValidateSingleSignon();
    }

    protected boolean shouldValidateSingleSignon()
    {
        if (this.bconfig != null) {
            return this.bconfig.isRequiresSingleSignonChecks();
        }
        // Without a config, single-signon checks are treated as required.
        return true;
    }

    /**
     * This is called when the NMC has finished logging on.
     *
     * When single signon checks are not required, the browser is reloaded
     * unless the message reports AlreadyConnected.
     */
    @Override
    public void notifyLogonDone(OEMessage message)
    {
        // Applies only when single-signon checks are off. The browser then reloads after every
        // logon except one reported as AlreadyConnected.
        if (!this.shouldValidateSingleSignon()) {
            String description = message.getString(508);
            boolean isAlreadyConnected = (description != null && description.equals("AlreadyConnected"));
            if (!isAlreadyConnected) {
                this.reloadBrowser();
            }
        }
    }

    /**
     * This is called when the NMC has failed to login.
     */
    @Override
    public void notifyLogonFailed(OEMessage message)
    {
    }

    @Override
    public void notifyDisconnect(OEMessage message)
    {
        // Notify the browser of the disconnect.
        this.browserManager.notifyDisconnect();
    }

    /**
     * Components that receive a sendSymbol or sendSymbolWithTarget message
     * from another component can call this method.
     */
    public void sendSymbolToHtml(String symbolStr, SymbolData optionalSymbolData)
    {
        HtmlMessageBusStandardAPI api = this.messageBusConnection.getStandardMessageBusAPI();
        if (api != null) {
            api.sendSymbol(symbolStr, optionalSymbolData);
        }
    }

    /////////////////////
    // CycleEvent handling
    /////////////////////

    /**
     * Listener for receiving CycleWindowEvents.
     */
    protected class CycleWindowListener extends EREventListener
    {
        public CycleWindowListener(Object target)
        {
            super(target);
        }

        @Override
        public void doEvent(EventObject inEvent)
        {
            // Events can still arrive after dispose until the listener is removed, so they are
            // dropped here.
            if (HtmlBaseView.this.isDisposedAB.get() == true) {
                return;
            }
            if (!(inEvent instanceof CycleEventManager.CycleWindowEvent)) {
                return;
            }
            // Events whose source is this view or its frame are skipped, so a view never receives
            // its own cycle back.
            if (inEvent.getSource() == HtmlBaseView.this.htmlParent ||
                inEvent.getSource() == HtmlBaseView.this) {
                return;
            }
            HtmlBaseView.this.handleCycleToHtml((CycleEventManager.CycleWindowEvent)inEvent);
        }
    }

    /**
     * Enables or disables cycling. The cycle listener is only installed
     * if cycling is enabled when the view is initialized.
     */
    protected void setEnableCycling(boolean enable)
    {
        this.enableCycling = enable;
    }
    /**
     * Reads the toolbar's link value rather than linkButton's, and returns 0 when there is no
     * toolbar.
     */
    public int getLinkedVlaue(){
    	return getToolBar()==null?0:getToolBar().getLinked();
    }
    /**
     * A CycleWindowEvent event was received, so send the matching cycle message to JavaScript
     * if the link settings and the supported features allow it.
     */
    protected void handleCycleToHtml(CycleEventManager.CycleWindowEvent cycleEvent)
    {
        // If there is no link button, then cycling is not enabled.
        if (this.linkButton == null) {
            return;
        }

        // If there is no linked value set, then return.
        int linkedValue = this.linkButton.getLinkedValue();
        if (linkedValue == 0) {
            return;
        }

        // Test if the linked value matches the window number.
        boolean linkedWindowTest = (linkedValue == 1 || linkedValue == cycleEvent.windowNum().intValue());
        if (!linkedWindowTest) {
            return;
        }

        // Make sure equivalent isEnable check is true.
        boolean eventAllowed = false;
        // A basic cycle passes if either symbol or target cycling is enabled. Each part is then
        // sent only if its own flag is set, and the target part only when the event carries a
        // target.
        if (cycleEvent.isBasicCycleType()) {
            eventAllowed = (supportedFeatures.isEnableCycleSymbol() || supportedFeatures.isEnableCycleTarget());
        } else if (cycleEvent.isCycleType(CycleEventManager.CycleType.ACCOUNT)) {
            eventAllowed = supportedFeatures.isEnableCycleAccount();
        } else if (cycleEvent.isCycleType(CycleEventManager.CycleType.DEST_RECOMMEND_FULL)) {
            // DEST_RECOMMEND_FULL also needs the SAC brand and a full message on the event.
            eventAllowed = (supportedFeatures.isEnableSendDestRecommendP72() && CompanyBrand.isSAC() && cycleEvent.drFullMessage() != null);
        } else if (cycleEvent.isCycleType(CycleEventManager.CycleType.CYCLE_CUSTOM_DATA)) {
        	eventAllowed = supportedFeatures.isEnableCycleCustomDataOut();
        }
        if (!eventAllowed) {
            return;
        }
        if (!checkMessageBusReady("Cycle Event: " + cycleEvent.getCycleType())) {
            return;
        }

        // Only send the message if the enable isXXX check is true above and
        // the HtmlMessageBusStandardAPI is installed.
        HtmlMessageBusStandardAPI api = this.messageBusConnection.getStandardMessageBusAPI();
        if (api != null) {
            // Send cycle events to Javascript.
            if (cycleEvent.isBasicCycleType()) {
                // Send basic cycle event types.
                if (supportedFeatures.isEnableCycleSymbol()) {
                    api.sendSymbol(cycleEvent);
                }
                NTarget target = cycleEvent.target();
                if (target != null && supportedFeatures.isEnableCycleTarget()) {
                    api.sendSymbolWithTarget(cycleEvent);
                }
            } else if (cycleEvent.isCycleType(CycleEventManager.CycleType.ACCOUNT)) {
                api.sendAccount(cycleEvent);
            } else if (cycleEvent.isCycleType(CycleEventManager.CycleType.DEST_RECOMMEND_FULL)) {
                api.sendDestRecommendP72(cycleEvent);
            }
            else if (cycleEvent.isCycleType(CycleEventManager.CycleType.CYCLE_CUSTOM_DATA) && api instanceof IntegratedHtmlMessageBusStandardAPI) {
                ((IntegratedHtmlMessageBusStandardAPI) api).sendCycleCustomData(cycleEvent);
            }
        }
    }

    protected boolean allowCyclingTargetToHtml(OEMessage nTargetMessage)
    {
        return true;
    }

    protected boolean allowCyclingSymbolToHtml(SymbolData symbol)
    {
        return true;
    }

    /**
     * This method is called when a symbol has been clicked on in the html view
     * and a cycle symbol message is to be sent to the linked windows.
     */
    public void handleCycleSymbolToJava(String pipeSymbol)
    {
        if (isDisposedAB.get() == true) {
            debugPrint("handleCycleSymbolToJava called when view was disposed");
            return;
        }

        // Gated only by enableCycling and the link value; supportedFeatures are not checked here.
        if (this.enableCycling && this.linkButton != null) {
            int linkNum = this.linkButton.getLinkedValue();
            if (linkNum == 0) {
                return;
            }
            CycleEventManager.CycleEventMap map = new CycleEventManager.CycleEventMap(this, pipeSymbol, linkNum);
            CycleEventManager.cycle(map);
        }
    }

    /**
     * Like handleCycleSymbolToJava, but also sends an order update message to the linked windows.
     */
    public void handleCycleUpdateOrderToJava(String pipeSymbol, OEMessage updateOrderMessage) {

        if (isDisposedAB.get() == true) {
            debugPrint("handleCycleUpdateOrderToJava called when view was disposed");
            return;
        }

        // Check we are allowed to send order action.
        if (!this.supportedFeatures.isEnableOrderUpdateActions()) {
            debugPrint("handleCycleUpdateOrderToJava - Order Update Actions are not enabled");
            return;
        }

        // Check if there is a link button.
        if (this.linkButton == null) {
            return;
        }

        // Check if there is a linked id for cycling.
        int linkNum = this.linkButton.getLinkedValue();
        if (linkNum == 0) {
            return;
        }

        // Check that the update order map contains all needed information.
        if (pipeSymbol == null || updateOrderMessage == null) {
            return;
        }

        // Make the symbol cycle event.
        CycleEventManager.CycleEventMap map = new CycleEventManager.CycleEventMap(this, pipeSymbol, linkNum);
        map.put(CycleEventManager.PARAMS.ORDER_TICKET_ACTION_MESSAGE, updateOrderMessage);
        CycleEventManager.cycle(map);
    }

    /**
     * This method is called when the html view has custom cycle data passed to java. we form a map and use the cycle event manager
     */
    public void handleCycleCustomDataIn(CycleCustomData cycleCustomData) {
        // Gated only by disposal, the link value and non-null data; neither enableCycling nor
        // enableCycleCustomDataIn is checked.
        if (isDisposedAB.get())
        {
            debugPrint("handleCycleUpdateOrderToJava called when view was disposed");
            return;
        }

        // Check if there is a link button.
        if (this.linkButton == null) {
            return;
        }

        // Check if there is a linked id for cycling.
        int linkNum = this.linkButton.getLinkedValue();
        if (linkNum == 0) {
            return;
        }

        // Check that the cycle custom data object contains all needed information.
        if (cycleCustomData == null) {
            return;
        }

        // Make the custom data cycle event.
        CycleEventManager.CycleEventMap map = new CycleEventManager.CycleEventMap(this, linkNum, cycleCustomData);

        CycleEventManager.cycle(map);
    }

    ////////////////
    // Message Bus API
    ////////////////

    /**
     * Call a Javascript method and return the response.
     * Only useful for quickly returned synchronous calls.
     * Returns null if the view is not ready.
     */
    protected String callJavaScriptAndGetResponseBlocking(String httpMessage)
    {
        if (this.isReady()) {
            return this.messageBusConnection.callJavaScriptAndGetResponseBlocking(httpMessage);
        }
        this.debugLog.print("Error: view is not yet ready, unable to invoke Javascript method " + httpMessage);
        return null;
    }

    /**
     * Use by reverse-integrated classes to notify react of sendMessage.
     */
    protected void sendMessageToJavaScript(String methodName, Object message)
    {
        // Messages are dropped once a replacement has started, so the old page is not driven after
        // the new window has been requested.
        if (isReplacing.get() == true) {
            debugPrint("Ignored sendMessageToJavaScript, since this component is getting replaced. message: " + methodName + " payload: " + message);
            return;
        }
        // When checkMessageBusReady refuses, it logs the reason.
        if (this.checkMessageBusReady(methodName))
            this.messageBusConnection.sendMessageToJavaScript(methodName, message);
    }

    // Set to true when the html view has finished loading the react inner html frame.
    public boolean isFrameLoaded() {
        return frameLoaded.get();
    }

    public void setFrameLoaded(boolean frameLoaded) {
        this.frameLoaded.set(frameLoaded);
    }

    protected void setRespondToReadyMessage(boolean value)
    {
        this.respondToReadyMessage = value;
    }
    protected boolean isRespondToReadyMessage()
    {
        return this.respondToReadyMessage;
    }
    protected void handleReadyReceived()
    {
        // Once a replacement has begun, this instance never becomes ready again, because
        // isReplacing is not cleared anywhere in this class.
        if (isReplacing.get() == true) {
            debugPrint("Ignored handleReadyReceived, since this component is getting replaced.");
            return;
        }
        debugPrint("handling ready received. isReloading? " + isReloading());
        if (this.monitorHealth) {
            if (isReloading()) {
                // If there is a saved state for this view, then finish the process.
                this.setReady(true, false);
                this.recoverComponentState();
                this.setIsReloading(false);
                debugPrint("Done with recovery");
            } else {
                // This is a clean initial load.
                this.setReady(true);
            }
        } else {
            // Without health monitoring, a ready message always ends any reload in progress.
            this.setIsReloading(false);
            this.setReady(true);
        }
    }

    /**
     * Return true if the view is ready to send and receive Javascript API messages e.g. symbols.
     */
    public boolean isReady()
    {
        if (isDisposedAB.get() == true) {
            debugPrint("isReady called when view was disposed");
            return false;
        }
        return isReady.get();
    }

    /**
     * Set the view's ready state.
     * This triggers the finishLoadLayout.
     */
    public void setReady(boolean ready)
    {
        this.setReady(ready, true);
    }
    /**
     * Passing false only clears the flag; nothing that ran on becoming ready is undone.
     */
    public void setReady(boolean ready, boolean finishLoading)
    {
        if (isDisposedAB.get() == true) {
            debugPrint("setReady called when view was disposed");
            return;
        }
        // getAndSet makes the layout finish and the render refresh fire only on a false-to-true
        // change. Repeated ready messages while already ready do nothing.
        boolean wasReady = this.isReady.getAndSet(ready);
        // finishLoading is false on the recovery path, so a delayed layout is not applied over the
        // state being recovered.
        if (!wasReady && ready && finishLoading) {
            this.finishLoadLayout();
        }
        if (!wasReady && ready) {
            this.requestRenderRefresh();
        }
    }

    private void requestRenderRefresh()
    {
        // The disposed check is repeated inside the action because it may run later on the event
        // thread, after dispose.
        Runnable refreshAction = () -> {
            if (isDisposedAB.get()) {
                return;
            }
            if (this.browserViewPanel != null) {
                this.browserViewPanel.revalidate();
                this.browserViewPanel.repaint();
            }
            this.revalidate();
            this.repaint();
        };
        // Runs inline on the event dispatch thread and is queued otherwise, since Swing components
        // may only be touched from that thread.
        if (SwingUtilities.isEventDispatchThread()) {
            refreshAction.run();
        } else {
            SwingUtilities.invokeLater(refreshAction);
        }
    }

    protected void finishLoadLayout()
    {
        if (this.hasDelayedLoadLayout()) {
            new InvokeLater() {
                @Override
                public void run()
                {
                    // The fields are checked again inside run because loadLayoutNow may have
                    // consumed the pending layout between scheduling and running.
                    if (layoutName != null && layoutSettings != null) {
                        loadLayoutNow(layoutName, layoutSettings);
                    }
                }
            }.invoke();
        }
    }

    /**
     * Returns true iff the view is ready and has a message bus connection.
     */
    protected boolean checkMessageBusReady(String messageCalled)
    {
        if (this.isDisposedAB.get() == true) {
            debugPrint("view is disposed, unable to send message to Javascript: " + messageCalled);
            return false;
        }
        // Disposal is checked first so a disposed view logs that reason rather than "not ready".
        if (!this.isReady()) {
            debugPrint("Error: view is not yet ready, unable to send message to Javascript: " + messageCalled);
            return false;
        }
        if (this.messageBusConnection == null) {
            debugPrint("Error: view HtmlMessageBusConnection is not ready, unable to send message to Javascript: " + messageCalled);
            return false;
        }
        return true;
    }

    protected void sendReload()
    {
        if (this.isDisposedAB.get() == true) {
            debugPrint("sendReload called when view was disposed");
            return;
        }
        HtmlMessageBusStandardAPI api = this.messageBusConnection.getStandardMessageBusAPI();
        if (api != null) {
            api.sendReload();
        }
    }

    /**
     * Called when the browser starts loading a frame.
     */
    protected void onStartLoadingFrame()
    {
    }

    /**
     * Called when the browser finishes loading a frame.
     */
    protected void onFinishLoadingFrame()
    {
    }

    /**
     * Called when the document is loaded in the main frame.
     */
    protected void onDocumentLoadedInMainFrame()
    {
    }

    /**
     * Handle any http error codes returned by the server.
     * Base class implementation does nothing.
     */
    protected boolean handleHttpErrorStatus(int statusCode, String urlString)
    {
        return false;
    }

    /**
     * Handle any errors returned when a response is received.
     * Base class implementation does nothing.
     */
    protected boolean handleResponseReceivedError(int responseStartedErrorCode, String dataReceivedMimeType, byte[] dataReceivedBytes)
    {
        return false;
    }

    // Lists the Java features implemented for the current HTML client component.
    public final void setSupportedFeatures(HtmlBaseSupportedFeatures supported)
    {
        this.supportedFeatures = supported;
    }

    public final HtmlBaseSupportedFeatures getSupportedFeatures()
    {
        return this.supportedFeatures;
    }

    /**
     *
     * List of features supported in each HTML reverse integrated application.
     *
     */
    public final static class HtmlBaseSupportedFeatures
    {

        // This is enabled by default.
        private boolean enableCycleSymbol = true;

        /**
         * Every flag below defaults to false except enableCycleSymbol and enableUpdateSize.
         */
        private boolean enableCycleSymbolToHtml = false;

        private boolean enableCycleTarget = false;

        private boolean enableCycleAccount = false;

        // sendDestRecommendP72 is only available on SAC.
        private boolean enableSendDestRecommendP72 = false;

        private boolean enableNotifyShutdownBlocking = false;

        // Only available on SAC.
        private boolean enableUserKey = false;

        private boolean enableClickTrading = false;

        private boolean enableSetState = false;
        
        private boolean enableCycleCustomDataOut = false;
        private boolean enableOrderUpdateActions = false;
        
        private boolean enableCycleSymbolToJava = false;

        private boolean enableUpdateSize = true;
        
        private boolean enableCycleCustomDataIn = false;

        // Defines the supported InstrumentTypes. An empty set means any instrument type.
        private HashSet<Integer> supportedInstrumentTypes = new HashSet<>();

        /**
         * Clears every flag, including the two that default to true, and leaves the instrument
         * type set unchanged.
         */
        public void setDisableAll()
        {
            this.enableCycleSymbol = false;
            this.enableCycleTarget = false;
            this.enableCycleAccount = false;
            this.enableSendDestRecommendP72 = false;
            this.enableNotifyShutdownBlocking = false;
            this.enableUserKey = false;
            this.enableOrderUpdateActions = false;
            this.enableClickTrading = false;
            this.enableCycleSymbolToJava = false;
            this.enableCycleSymbolToHtml = false;
            this.enableSetState = false;
            this.enableUpdateSize = false;
            this.enableCycleCustomDataOut = false;
            this.enableCycleCustomDataIn = false;
        }

        public void addSupportedInstrumentType(int instrumentType)
        {
            this.supportedInstrumentTypes.add(instrumentType);
        }

        /**
         * An empty set means all types, so adding the first type turns the set into an allow list.
         * For example, after only 2 is added, isInstrumentTypeEnabled(2) is true and
         * isInstrumentTypeEnabled(5) is false.
         */
        public boolean isAnyInstrumentType()
        {
            return this.supportedInstrumentTypes.isEmpty();
        }

        public boolean hasSupportedInstrumentTypes()
        {
            return (this.supportedInstrumentTypes.isEmpty() == false);
        }

        public boolean isInstrumentTypeEnabled(int instrumentType)
        {
            if (isAnyInstrumentType()) {
                return true;
            }
            return this.supportedInstrumentTypes.contains(instrumentType);
        }

        public boolean isEnableCycleSymbol()
        {
            return this.enableCycleSymbol;
        }

        public void setEnableCycleSymbol(boolean enableCycleSymbol)
        {
            this.enableCycleSymbol = enableCycleSymbol;
        }

        public boolean isEnableCycleSymbolToJava()
        {
            return this.enableCycleSymbolToJava;
        }

        public void setEnableCycleSymbolToJava(boolean enableCycleSymbolToJava)
        {
            this.enableCycleSymbolToJava = enableCycleSymbolToJava;
        }

        public boolean isEnableCycleSymbolToHtml()
        {
            return this.enableCycleSymbolToHtml;
        }

        public void setEnableCycleSymbolToHtml(boolean enableCycleSymbolToHtml)
        {
            this.enableCycleSymbolToHtml = enableCycleSymbolToHtml;
        }

        public boolean isEnableCycleCustomDataOut() {
            return this.enableCycleCustomDataOut;
        }

        public void setEnableCycleCustomDataOut(boolean enableCycleCustomDataOut) {
            this.enableCycleCustomDataOut = enableCycleCustomDataOut;
        }
        
        public boolean isEnableCycleCustomDataIn() {
        	return this.enableCycleCustomDataIn;
        }
        public void setEnableCycleCustomDataIn(boolean enableCycleCustomDataIn) {
        	this.enableCycleCustomDataIn = enableCycleCustomDataIn;
        }

        public boolean isEnableCycleTarget()
        {
            return this.enableCycleTarget;
        }

        public void setEnableCycleTarget(boolean enableCycleTarget)
        {
            this.enableCycleTarget = enableCycleTarget;
        }

        public boolean isEnableCycleAccount()
        {
            return this.enableCycleAccount;
        }

        public void setEnableCycleAccount(boolean enableCycleAccount)
        {
            this.enableCycleAccount = enableCycleAccount;
        }

        public boolean isEnableOrderUpdateActions()
        {
            return this.enableOrderUpdateActions;
        }

        public void setEnableOrderUpdateActions(boolean orderUpdateActionsIn)
        {
            this.enableOrderUpdateActions = orderUpdateActionsIn;
        }

        public boolean isEnableSendDestRecommendP72()
        {
            // The brand is applied in both the setter and the getter, so this is false off SAC
            // whatever was set.
            return (this.enableSendDestRecommendP72 && CompanyBrand.isSAC());
        }

        public void setEnableSendDestRecommendP72(boolean enableSendDestRecommendP72)
        {
            this.enableSendDestRecommendP72 = (enableSendDestRecommendP72 && CompanyBrand.isSAC());
        }

        public boolean isEnableNotifyShutdownBlocking()
        {
            return this.enableNotifyShutdownBlocking;
        }

        public void setEnableNotifyShutdownBlocking(boolean enableNotifyShutdownBlocking)
        {
            this.enableNotifyShutdownBlocking = enableNotifyShutdownBlocking;
        }

        public boolean isEnableUserKey()
        {
            // Masked by the brand in both the setter and the getter, like
            // enableSendDestRecommendP72.
            return (this.enableUserKey && CompanyBrand.isSAC());
        }

        public void setEnableUserKey(boolean enableUserKey)
        {
            this.enableUserKey = enableUserKey && CompanyBrand.isSAC();
        }

        public boolean isEnableClickTrading()
        {
            return enableClickTrading;
        }

        public void setEnableClickTrading(boolean enableClickTrading)
        {
            this.enableClickTrading = enableClickTrading;
        }

        public void setEnableSetState(boolean value)
        {
            this.enableSetState = value;
        }
        public boolean isEnableSetState()
        {
            return this.enableSetState;
        }

        public boolean isEnableUpdateSize() {
            return enableUpdateSize;
        }

        public void setEnableUpdateSize(boolean enableUpdateSize) {
            this.enableUpdateSize = enableUpdateSize;
        }
    }

    /**
     * Return a formatted html page with the given message
     * displayed with the component's title.
     */
    protected String getErrorMessageHtml(String errorMessage)
    {
        String bg = HTMLColorUtils.getHTMLColorString(LAFSettings.getPanelBgColor());
        String fg = HTMLColorUtils.getHTMLColorString(LAFSettings.getLabelFgColor());
        String title = this.getTitle();

        // errorMessage and the title are inserted as markup, so errorMessage may carry HTML tags.
        // The colours follow the current look and feel.
        return "<html><body style=\"background:" + bg + "\"><h3 style=\"color:" + fg + "\">" + title + "</h3>" +
                      "<p style=\"color:" + fg + "\">" + errorMessage +
                      "</p></body></html>";
    }

    protected void debugPrint(String message)
    {
        this.debugLog.print(message);
    }

    protected void debugPrint(String message, int logLevel)
    {
        this.debugLog.print(message, logLevel);
    }

    protected void debugPrintException(Exception ex)
    {
        this.debugLog.printException(null, ex);
    }

    protected void debugPrintException(String message, Exception ex)
    {
        this.debugLog.printException(message, ex);
    }

    /**
     * Returns an empty string by default.
     */
    protected String getApplicationName()
    {
        return "";
    }

    /////////////////////
    // Replacing window
    /////////////////////

    /**
     * Called after the replacement window was created; uses the current zoom level.
     */
    protected void recreateSubclassComponent(MainFrame newMainFrame, Point location)
    {
        this.recreateSubclassComponent(newMainFrame, location, this.getZoomLevel());
    }

    /**
     * This empty method can be reimplemented by subclasses to restore
     * their settings in the replacement window.
     */
    protected void recreateSubclassComponent(MainFrame newMainFrame, Point location, double zoomLevel)
    {
    }

    public double getZoomLevel()
    {
        // Reads from the live browser when there is one; otherwise falls back to defaultZoomLevel.
        if (this.browserManager != null) {
            return this.browserManager.getZoomLevel();
        }
        return this.defaultZoomLevel;
    }

    public void setZoomLevel(double zoomLevel)
    {
        if (this.browserManager != null) {
            this.browserManager.setZoomLevel(zoomLevel);
        }
    }

    /**
     * Get the threadIdentifier if the view is being tenanted.
     * Returns an empty string by default.
     */
    protected String getThreadIdentifier()
    {
        return "";
    }

    /**
     * Restore the known component state after a reload.
     */
    protected void recoverComponentState()
    {
    }

    /**
     * Turn on the health monitoring prior to the browser init.
     * The disableHTMLViewHealthMonitor system property turns it off.
     */
    protected void setMonitorHealth(boolean monitorHealthIn)
    {
        // The system property overrides the argument: with disableHTMLViewHealthMonitor set to
        // true, monitoring is always off.
        if (Boolean.getBoolean("disableHTMLViewHealthMonitor")) {
            this.monitorHealth = false;
            return;
        }
        this.monitorHealth = monitorHealthIn;
    }

    protected void setLastKnownState(String lastKnownState)
    {
        // Ignored until initialize has created the monitor.
        if (this.monitorHealth && this.htmlComponentHealthMonitor != null) {
            this.htmlComponentHealthMonitor.setLastKnownState(lastKnownState, true);
        }
    }

    protected String getLastKnownState()
    {
        if (this.monitorHealth) {
            return this.htmlComponentHealthMonitor.getLastKnownState();
        }
        return "";
    }

    protected void restoreLastKnownState(String lastKnownState)
    {
        if (this.monitorHealth) {
            debugPrint("Storing recovery state in new HTML component: " + lastKnownState);
            if (this.monitorHealth) {
                this.htmlComponentHealthMonitor.setLastKnownState(lastKnownState);
            }
            // Marks the view as reloading so the next ready message restores this state instead of
            // starting clean.
            this.setIsReloading(true);
        }
    }

    /**
     * Called when a new access token was received. Reloads the new url if one
     * is pending, otherwise updates the tokens in the webstore.
     */
    protected void reloadBrowserAfterAccessTokenReceived(IdentityProviderConstants.TokenType accessTokenType)
    {
        if (isDisposedAB.get() == true) {
            debugPrint("reloadBrowserAfterAccessTokenReceived called when view was disposed");
            return;
        }
        // A pending new URL takes priority and reloads even if a reload is already running.
        if (isNewUrl.get() == true) {
            debugPrint("reloadBrowserAfterAccessTokenReceived called when view needs to reload new url");
            this.reloadBrowserAfterAppServerChange();
            return;
        }
        // No token refresh is pushed while a reload is in progress.
        if (isReloading() == true) {
            debugPrint("reloadBrowserAfterAccessTokenReceived called when view was already reloading");
            return;
        }
        this.updateTokenInWebstore(accessTokenType);
    }

    /**
     * Refresh the tokens in the webstore.
     */
    protected void updateTokenInWebstore()
    {
        this.updateTokenInWebstore(IdentityProviderConstants.TokenType.JWT_AUTH);
    }

    /**
     * Refresh the tokens in the webstore.
     */
    protected void updateTokenInWebstore(IdentityProviderConstants.TokenType tokenType)
    {
        // JWT_AUTH also refreshes the local token; every token type refreshes the session token.
        if (tokenType == IdentityProviderConstants.TokenType.JWT_AUTH) {
            this.browserManager.updateLocalTokenInWebstore();
        }
        this.browserManager.updateSessionTokenInWebstore();
    }

    /**
     * Reloads the view url after a failed health check.
     */
    protected void reloadBrowserAfterHealthFailure()
    {
        // Set before reloading so that, with health monitoring on, the next ready message takes
        // the recovery path.
        this.setIsReloading(true);
        debugPrint("- reload " + this.getApplicationName());
        this.viewUrl = this.getViewURL();
        this.browserManager.reloadUrl(getApplicationName().toLowerCase(), this.viewUrl, this);
    }

    /**
     * Reloads the view with the new url after the app server changed.
     */
    protected void reloadBrowserAfterAppServerChange()
    {
        this.setIsReloading(true);
        debugPrint("- reload with new URL " + this.getApplicationName());
        this.viewUrl = this.getViewURL();
        this.browserManager.reloadUrl(getApplicationName().toLowerCase(), this.viewUrl, this, true);
        // Cleared only after the reload with the new URL has been requested.
        this.setIsNewUrl(false);
    }

    /**
     * Cache the returned state in front of reverse integration logic.
     */
    protected void handleKeepAliveStateReceived(String state) {
        if (!this.monitorHealth) {
            return;
        }
        // While recovering, keep-alive states are ignored so that they do not overwrite the state
        // being restored.
        if (!this.isReloading()) {
            this.setLastKnownState(state);
        } else {
            debugPrint("Ignored keep-alive-state, since the recovery is still in progress");
        }
    }

    /**
     * Subscribes to the SymbolData for the given symbology and passes the first
     * received SymbolData (or error) to the listener, then unsubscribes.
     * If no symbology is given, an error is returned to the listener.
     */
    protected void subscribeSymbolDataSnapshot(SymbologyInfo symbologyInfo, RequestCompleteListener<SymbolData> listener)
    {
        if (this.isDisposedAB.get() == true || listener == null) {
            return;
        }
        // A null symbology is answered at once with no data and error -1.
        if (symbologyInfo == null) {
            listener.handleRequestComplete(null, -1);
            return;
        }
        this.debugPrint("subscribing to SymbolData for: " + symbologyInfo.getSubscribedString());
        UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, new NSymbolChangedListener() {
            @Override
            public int getChangeTypeMask()
            {
                return 1;
            }
            @Override
            public void symbolChanged(SymbologyInfo info, NSymbolChangedEvent event)
            {
                SymbolData sd = event.getSymbolData();
                // The listener is removed only once SymbolData arrives. An event without data is
                // passed on, but the subscription stays.
                if (sd != null) {
                    HtmlBaseView.this.debugPrint("unsubscribing from SymbolData for: " + info.getSubscribedString());
                    UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
                }
                // After dispose the result is not delivered, although the removal above still
                // happens.
                if (isDisposedAB.get() == false) {
                    listener.handleRequestComplete(sd, event.getError());
                }
            }
        });
    }

    protected void notifyWindowShutDownBlocking()
    {
        // Without a connection there is nothing to notify.
        if (messageBusConnection == null) {
            return;
        } else {

            // Close-streams is sent whenever the API exists, even before the view is ready. The
            // shutdown notice additionally needs its feature flag and a ready bus.
            HtmlMessageBusStandardAPI api = messageBusConnection.getStandardMessageBusAPI();

            if ( api != null ) {
                api.sendCloseStreamsBlocking();
            }

            if(supportedFeatures != null && supportedFeatures.isEnableNotifyShutdownBlocking()) {
                if (!checkMessageBusReady("Notify HTML Window Shutdown")) {
                    return;
                }

                if (api != null) {
                    api.sendShutDownBlocking();
                }

            }

        }
    }

    /**
     * Return instance of HtmlBrowserManager7.
     */
    public HtmlBrowserManager getHtmlBrowserManagerInstance(HtmlBaseFrame htmlFrame, HtmlBaseView htmlView, HtmlBrowserManagerConfig inConfig) {
        // Sets defaultZoomLevel as a side effect, so getZoomLevel still has a value after
        // browserManager is disposed and set to null. The frame and view arguments are not used;
        // the fields are passed instead.
        defaultZoomLevel = HtmlBrowserManager.DEFAULT_ZOOM_LEVEL_7.value();
        return new HtmlBrowserManager7(this.htmlParent, this, inConfig);
   }

    /**
     * If this should use custom file chooser.
     */
    protected boolean shouldUseCustomFileChooser()
    {
        if ("CFS".equalsIgnoreCase(getComponentName())) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Initialize file chooser.
     */
    protected void initBrowserFileChooser() 
    {
        // Only handle Object specific process.
        if(shouldUseCustomFileChooser()) {
            this.browserManager.initBrowserFileChooser();
        }
    }

    protected void setIsReloading(boolean status)
    {
        debugPrint("setReloading " + status);
        this.isReloading.set(status);
    }

    protected boolean isReloading()
    {
        return this.isReloading.get();
    }

    protected void setIsReplacing(boolean status)
    {
        this.isReplacing.set(status);
    }

    protected boolean isReplacing()
    {
        return this.isReplacing.get();
    }

    protected void setIsNewUrl(boolean status)
    {
        this.isNewUrl.set(status);
    }

    protected boolean isNewUrl()
    {
        return this.isNewUrl.get();
    }

    protected void handleCatastrophicBrowserFailure(Exception ex)
    {
        debugPrint("Error: " + this.getComponentName() + " browser had a catastrophic browser failure: " + ex);
        debugPrintException(ex);
        // A browser that is already disposed is left as it is; only a live browser triggers a full
        // replacement.
        if (this.browserManager != null && this.browserManager.isJxBrowserDisposed()) {
            debugPrint("Error: The browser was already disposed, so don't recreate it here.");
            return;
        }
        this.replaceEntireHtmlComponent();
    }

    protected void prepareForNewWindowCreation()
    {
    }

    protected void replaceEntireHtmlComponent()
    {
        debugPrint("replaceEntireHtmlComponent entered.");

        if (isDisposed()) {
            debugPrint("replaceEntireHtmlComponent. Ignoring replace since component was already disposed.");
            return;
        }

        // Ensure it can only be called once
        if (!isReplacing.compareAndSet(false, true)) {
            debugPrint("replaceEntireHtmlComponent re-entered. Ignoring since a replacement has already happened.");
            return;
        }

        // Determine the menuFeatureLayoutID.  Note that the use of static method can be suboptimal when launching
        // simultaneously named instances of a view.
        String menuFeatureLayoutID = this.htmlParent.getLayoutID();
        MenuFeature f = MenuFeatureData.getMenuFeatureByLayoutID(menuFeatureLayoutID);
        if(f == null) {
            f = IntegratedMenuFeatureData.getMenuFeatureByLayoutID(menuFeatureLayoutID);
        }
        boolean menuFeatureNotEnabledYet = true;

        // Wait indefinitely until the user is permitted to recreate the currently menuFeatureLayoutID menuFeature.
        int sleepTime = 2000;
        while(menuFeatureNotEnabledYet) {
            boolean featureEnabled = UserData.getMasterUser().isFeatureEnabled(f.getID()) && UserData.getMasterUser().isIntegratedHtmlEnabled();
            if (featureEnabled) {
                menuFeatureNotEnabledYet = false;

                // Launch the new window and destroy the old one.
                WindowManager windowManager = WindowManager.getInstance();
                if (windowManager != null) {
                    // Switch threads so that launchWindow runs from the Swing thread.
                    SwingUtilities.invokeLater(()->
                    {
                        // The docking mode is flipped before launchWindow and flipped back after
                        // it, whether or not a window was created, so the global setting ends as
                        // it started.
                        boolean reverseLaunchAllDockingMode = false;

                        // If the currently docked property does not match the "load all in float mode" then soon after
                        // the new ticket is launched and docked, the "load all in float mode" will be undone.
                        // But if we reverse the setting here, then the user's choice will be left unchanged.
                        if (ILFrame.isDefaultDocking() && this.getParentILFrame() != null) {
                            boolean currentWindowIsDocked = this.getParentILFrame().isDocked();
                            if (this.getParentILFrame().getContainerLayout() instanceof DockingLayout) {
                                if (currentWindowIsDocked == DockingLayout.isLoadAllAsFloating()) {
                                    reverseLaunchAllDockingMode = true;
                                }
                            }
                        }
                        if (reverseLaunchAllDockingMode) {
                            DockingLayout.setLoadAllAsFloatingWindows(!DockingLayout.isLoadAllAsFloating());
                        }

                        debugPrint("replaceEntireHtmlComponent: creating new component");
                        prepareForNewWindowCreation();
                        MainFrame newMainFrame = windowManager.launchWindow(menuFeatureLayoutID);
                        if (newMainFrame != null) {
                            // The old frame's location is read while it is still open so it can be
                            // handed to recreateSubclassComponent.
                            Point location = this.htmlParent.getLocation();
                            debugPrint("replaceEntireHtmlComponent: component created. restoring location to: " + location);
                            // Ensure that the new panel is put in the same docking location as the original panel.
                            // This can throw a NullPointerException if the frame has already been removed
                            // from the docking framework, so the failure is only logged.
                            if (ILFrame.isDefaultDocking())
                            {
                                try {
                                    DockingWindow parentWindow = this.htmlParent.getDockingWindow().getWindowParent();
                                    DockingWindow oldWindow = this.htmlParent.getDockingWindow();
                                    parentWindow.replaceChildWindow(oldWindow, newMainFrame.getDockingWindow());
                                } catch (NullPointerException nex) {
                                    debugPrintException("Error: Unable to reposition new docked ticket", nex);
                                }
                            }
                            // This runs while the old browser is still alive, so the two-argument
                            // overload can read the current zoom level from it.
                            this.recreateSubclassComponent(newMainFrame, location);

                            debugPrint("replaceEntireHtmlComponent: killing current component");
                            // The old frame is closed only after the new one has taken its place
                            // in the docking tree.
                            this.htmlParent.windowClosing(null);
                            htmlParent.dispose();
                        } else {
                            debugPrint("replaceEntireHtmlComponent: Error creating new main window: " + newMainFrame);
                        }

                        if (reverseLaunchAllDockingMode) {
                            DockingLayout.setLoadAllAsFloatingWindows(!DockingLayout.isLoadAllAsFloating());
                        }
                    });
                }
            } else {
                debugPrint("replaceEntireHtmlComponent: User is not currently permitted to create " + menuFeatureLayoutID + " so sleep again.");
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException iex) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * Gets this window's additional properties that can be set on the specific subclass and specificied when the replacement window opens.
     * An emptyMap is the default implementation (no additional properties specified for a replacement window).
     */
    protected Map<String, Object> getAdditionalWindowProperties() {
        return Collections.emptyMap();
    }

    /**
     * Get a more readable jsonString
     */
    public static final String getPrettyJson(String originalJson)
    {
        String pretty = originalJson;
        // Null or empty input returns "", and text that is not valid JSON is returned unchanged.
        if (originalJson != null && !originalJson.isEmpty()) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                pretty = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(mapper.readTree(originalJson));
            } catch (Exception ex) {
                // Do nothing in the exception handler.
            }
        }
        if (pretty == null) {
            pretty = "";
        }
        return pretty;
    }

    public String[] getTrustedLocations()
    {
        // Falls back to DEFAULT_ALLOWED_LIST when there is no entitlement or its list is null or
        // empty.
        String[] allowedList = DEFAULT_ALLOWED_LIST;
        IntegratedHtmlEntitlement entitlement = getIntegratedHtmlEntitlement();

        if (entitlement != null) {
            String[] allowedServers = htmlParent.getIntegratedHtmlEntitlement().getAllowedUrlStringList();
            if (allowedServers == null || allowedServers.length == 0) {
                debugPrint(htmlParent.getIntegratedHtmlEntitlement().getEntitlementName() +
                           " html entitlement does not have any allowed trusted locations, using vendor.example and localhost");
            } else {
                allowedList = allowedServers;
            }
        }

        return allowedList;
    }

    public String[] getSendTokenLocations()
    {
        // Same fallback as getTrustedLocations, but built from the tokened URL list.
        String[] allowedList = DEFAULT_ALLOWED_LIST;
        IntegratedHtmlEntitlement entitlement = getIntegratedHtmlEntitlement();

        if (entitlement != null) {
            String[] allowedServers = htmlParent.getIntegratedHtmlEntitlement().getTokenedUrlsStringList();
            if (allowedServers == null || allowedServers.length == 0) {
                debugPrint(htmlParent.getIntegratedHtmlEntitlement().getEntitlementName() +
                           " html entitlement does not have any allowed trusted locations, using vendor.example and localhost");
            } else {
                allowedList = allowedServers;
            }
        }
        return allowedList;
    }

    public String getRentazoSupportUrl()
    {
        return RENTAZO_SUPPORT_URL;
    }

     public IntegratedHtmlEntitlement getIntegratedHtmlEntitlement()
    {
        // Returns null when there is no parent or the parent has no integrated HTML entitlement.
        return (htmlParent != null && htmlParent.hasIntegratedHtmlEntitlement()) ? htmlParent.getIntegratedHtmlEntitlement() : null;
    }
}
