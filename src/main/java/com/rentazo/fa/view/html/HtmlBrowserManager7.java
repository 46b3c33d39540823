/*
 * Owns one embedded Chromium browser per HTML view and links it to the Swing frame, the view and a
 * JavaScript message bus. initBrowser creates the browser from the shared engine and installs the
 * network, navigation, console and zoom listeners that the config selects. createBrowserPanel then
 * wraps the browser in a BrowserView and starts a load that first checks the URL is reachable. On
 * each navigation the main frame's local and session storage are filled with theme, window,
 * entitlement and token data. On each frame load a Java callback object is put on the JavaScript
 * window so the page can post messages back. A shared disposed flag makes listeners and entry
 * points stop once dispose has run.
 */
package com.rentazo.fa.view.html;

import com.google.common.eventbus.Subscribe;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.html.HtmlMessageBusConstants;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.event.AccessTokenEvent;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.event.ServerEventBus;
import com.rentazo.fa.view.CheckProxyServer;
import com.rentazo.fa.view.HtmlUrlGenerator;
import com.rentazo.fa.view.JSONUserObject;
import com.rentazo.fa.view.ReadCSSFile;
import com.rentazo.fa.view.fx.ChromeZoomLookUp;
import com.rentazo.fa.view.fx.FXTicketLiteViewNew7;
import com.rentazo.fa.view.html.integrated.IntegratedHtmlFrame;
import com.rentazo.fa.view.html.integrated.IntegratedHtmlMessageBusStandardAPI;
import com.rentazo.fa.view.html.integrated.IntegratedHtmlView;
import com.rentazo.html.service.RentazoHttpUtil;
import com.rentazo.service.entitlements.IntegratedHtmlEntitlement;
import com.rentazo.service.entitlements.RestEntitlementConstants;
import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.StringOut;
import com.teamdev.jxbrowser.VersionInfo;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.CreatePopupCallback;
import com.teamdev.jxbrowser.browser.callback.OpenFilesCallback;
import com.teamdev.jxbrowser.browser.callback.ShowContextMenuCallback;
import com.teamdev.jxbrowser.browser.event.ConsoleMessageReceived;
import com.teamdev.jxbrowser.dom.Document;
import com.teamdev.jxbrowser.dom.Element;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.frame.WebStorage;
import com.teamdev.jxbrowser.frame.WebStorageSecurityException;
import com.teamdev.jxbrowser.js.ConsoleMessage;
import com.teamdev.jxbrowser.js.ConsoleMessageLevel;
import com.teamdev.jxbrowser.js.JsAccessible;
import com.teamdev.jxbrowser.js.JsObject;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFailed;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.navigation.event.NavigationFinished;
import com.teamdev.jxbrowser.navigation.event.NavigationStarted;
import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.MimeType;
import com.teamdev.jxbrowser.net.NetError;
import com.teamdev.jxbrowser.net.Network;
import com.teamdev.jxbrowser.net.UrlRequest;
import com.teamdev.jxbrowser.net.event.ResponseBytesReceived;
import com.teamdev.jxbrowser.net.event.ResponseStarted;
import com.teamdev.jxbrowser.spellcheck.SpellChecker;
import com.teamdev.jxbrowser.ui.Point;
import com.teamdev.jxbrowser.view.swing.BrowserView;
import com.teamdev.jxbrowser.zoom.ZoomLevel;
import com.teamdev.jxbrowser.zoom.ZoomLevels;
import com.teamdev.jxbrowser.zoom.event.ZoomLevelChanged;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.AbstractMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Serves as the HtmlBrowserManager for one view, and this instance is also handed to
 * JxBrowserSharedEngine.newBrowser as its engine listener. Implementing HtmlMessageBusConstants
 * gives unqualified access to constants such as connectionTimeOut and DEFAULT_ZOOM_LEVEL_7.
 */
public class HtmlBrowserManager7 implements HtmlBrowserManager, HtmlMessageBusConstants, JxBrowserEngineListener {

    private static final String UNDEFINED_ERROR = "Error - value is undefined: ";
    /**
     * A 404 for exactly this URL is only logged, never reported to the user; see
     * getResponseErrorString.
     */
    private static final String LOCAL_HOST_FAV_ICON = "http://localhost:9222/favicon.ico";
    private static final String RELOAD_BROWSER = "reloadBrowser";

    protected Browser browser;
    protected BrowserView browserView;

    /**
     * JavaScript window of the main frame. It is read again on every FrameLoadFinished, because
     * each new document has its own window, and it is cleared on dispose.
     */
    private JsObject window;

    protected HtmlMessageBusConnection messageBusConnection;
    protected HtmlBaseFrame parentFrame;

    private HtmlBaseView parentView;
    private String viewTitle;
    private HtmlDebugPrint debugLog;

    /**
     * True only when the system property logHtmlKeepAlive is set to true, ignoring case. It is
     * read once per instance and lets keep-alive console messages through to the debug log.
     */
    private boolean logKeepAlive = Boolean.getBoolean("logHtmlKeepAlive");
    /**
     * Selects the configuration-oriented or the support-oriented wording of the load error in
     * loadURLWithCheckReachable.
     */
    private boolean isDevelopmentURL = false;

    /**
     * Flipped once by dispose. Event handlers and JavaScript entry points test it first, so engine
     * callbacks that arrive late do nothing after the references are cleared.
     */
    private AtomicBoolean disposed = new AtomicBoolean(false);
    /**
     * Held only while the queued reload task runs on the Swing thread, so a second reloadBrowser
     * arriving in that window is logged as reentrant instead of reloading twice.
     */
    private AtomicBoolean inReload = new AtomicBoolean(false);

    private AccessTokenSubscriber accessTokenEventHandler;

    /**
     * One instance, exposed to the page under the property name from
     * config.getJavaObjectCallbackProperty(). The same object is attached again after every
     * main-frame load.
     */
    private JavaObject javaObject = new JavaObject();

    private Path lastSelectedFile = null;

    protected HtmlBrowserManagerConfig config;

    /**
     * Shared by all instances as the reference level. FrameLoadFinished reapplies the remembered
     * zoom only when it is not this exact object, and getZoomLevel falls back to its value.
     */
    private static ZoomLevel defaultZoomLevel = ZoomLevel.P_100;
    /**
     * Last level applied through setZoomLevel(ZoomLevel), or captured from the browser at the
     * start of a frame load. It is reapplied after the load so that navigating does not drop the
     * user's zoom.
     */
    private ZoomLevel zoomLevelToRestore = defaultZoomLevel;
    /**
     * Engine-wide zoom registry. Its change events fire for any browser on the engine, not just
     * this one.
     */
    private ZoomLevels zoomLevels;

    /**
     * Marks that a FrameLoadFinished handler is running. Only the handler that finds it false
     * captures the current zoom before the load completes.
     */
    private AtomicBoolean isLoading = new AtomicBoolean(false);

    /**
     * Error messages found on ResponseStarted, keyed by request id, waiting for the body of the
     * same request in ResponseBytesReceived. It is a ConcurrentHashMap so the two network
     * callbacks can add and remove entries without extra locking.
     */
    private final Map<Object, Map.Entry<Integer, String>> pendingResponseErrors = new ConcurrentHashMap<>();

    /**
     * Each callback and subscription handle is kept so that uninstallListeners can undo exactly
     * what was installed. Null means the item was never installed or was already removed.
     */
    private ShowContextMenuCallback showContextMenuCallback = null;
    private OpenFilesCallback openFilesCallback = null;

    private Subscription responseStartedSubscription = null;
    private Subscription responseBytesReceivedSubscription = null;
    private Subscription consoleMessageReceivedSubscription1 = null;
    private Subscription consoleMessageReceivedSubscription2 = null;
    private Subscription zoomLevelChangedSubscription = null;
    private Subscription navigationStartedSubscription = null;
    private Subscription frameLoadFinishedSubscription = null;
    private Subscription navigationFinishedSubscription = null;
    private Subscription frameLoadFailedSubscription = null;
    /**
     * Static and shared by every instance. A message containing any of these substrings has its
     * text kept out of the debug log by executeJavaScript. Each constructor adds the same entry,
     * and the set keeps only one copy.
     */
    private static HashSet<String> redactedDontPrint = new HashSet<>();

    /**
     * parentView must not be null. initTokenHandling reads it and logs through debugLog, so both
     * are assigned before it is called.
     */
    public HtmlBrowserManager7(HtmlBaseFrame htmlParent, HtmlBaseView parentView, HtmlBrowserManagerConfig config) {
        redactedDontPrint.add("trader-status-info");
        this.parentFrame = htmlParent;
        this.parentView = parentView;
        this.config = config;
        this.viewTitle = htmlParent.getTitle();
        this.debugLog = new HtmlDebugPrint(htmlParent.getUniqueWindowTitle(), getClass().getSimpleName());
        initTokenHandling();
    }

    @Override
    public void setIsDevelopmentURL(boolean isDevUrlConfig) {
        this.isDevelopmentURL = isDevUrlConfig;
    }

    /**
     * Logs first, so the error is recorded even after dispose. It then forwards to the view only
     * while the manager is not disposed and the view is still set.
     */
    @Override
    public void notifyBrowserException(HtmlBaseBrowserException browserException) {
        if (browserException.getException() != null) {
            debugPrintException(browserException.toString(), browserException.getException());
        } else {
            debugPrint(browserException.toString());
        }

        if (isDisposedDebug("notifyBrowserException")) {
            return;
        }

        if (parentView != null) {
            parentView.notifyBrowserException(browserException);
        }
    }

    /**
     * Creates the {@link Browser browser} instance from the shared engine and installs the configured listeners.
     *
     * @throws Exception if the browser cannot be initialized
     */
    @Override
    public void initBrowser() throws Exception {
        // The engine is shared by all managers. Settings read or changed through it, such as the
        // spell checker, apply to every browser it hosts.
        Engine engine = JxBrowserSharedEngine.getSharedEngine();
        debugPrintTpp("cache data dir: " + engine.options().userDataDir(), 2);
        // newBrowser may return null. In that case nothing below runs: no listeners are installed
        // and messageBusConnection stays null, so sending and blocking calls refuse to proceed.
        this.browser = JxBrowserSharedEngine.newBrowser(this);
        if (this.browser == null) {
            return;
        }
        // Starts the new browser at the default zoom. A saved level is applied later by
        // loadBrowserLayout or by the restore step in FrameLoadFinished.
        this.browser.zoom().reset();
        zoomLevels = engine.zoomLevels();
        debugPrintTpp("using JxBrowser version: " +  VersionInfo.version() + " Chromium version: " + VersionInfo.chromiumVersion(), 2);

        SpellChecker spellChecker = engine.spellChecker();

        if (spellChecker != null) {
            spellChecker.disable();
        }

        // Integrated HTML views always get clipboard access from JavaScript. Rentazo app views get
        // it only when the config allows it, and all other views never get it.
        if (HtmlUtil.isIntegratedHtmlAppView(parentView) || (HtmlUtil.isRentazoAppView(parentView) && config.isAllowJavaScriptAccessClipboard())) {
            browser.settings().allowJavaScriptAccessClipboard();
        }

        // Created before the load listeners are installed. The JavaObject callback and outgoing
        // messages use this connection as soon as the first frame finishes loading.
        this.messageBusConnection = createMessageBusConnection();

        if (HtmlUtil.isIntegratedHtmlAppView(parentView)) {
            // Integrated views get an API bound to the IntegratedHtmlView cast of the parent view.
            // All other views get the standard API for the plain view.
            messageBusConnection.setStandardMessageBusAPI(new IntegratedHtmlMessageBusStandardAPI(getIntegratedParentView(), messageBusConnection));
        } else {
            messageBusConnection.setStandardMessageBusAPI(new HtmlMessageBusStandardAPI(parentView, messageBusConnection));
        }

        if (config.isUseDefaultBrowserLoadListener()) {
            initBrowserLoadListener();
        }

        if (config.isUseDefaultNetworkDelegate()) {
            initNetworkDelegateListener();
        }

        if (config.isEnableBrowserContextMenu()) {
            initBrowserContextMenu();
        }

        if (config.isAllowPopUps() == false) {
            disablePopUps();
        }

        // Console and zoom listeners are installed for every browser, whatever the config flags
        // above say.
        initBrowserListeners();
    }

    /**
     * Public factory, kept separate so the message bus connection can be supplied differently by
     * overriding. The connection is created with the view title captured in the constructor.
     */
    public HtmlMessageBusConnection createMessageBusConnection() {
        return new HtmlMessageBusConnection(this, viewTitle);
    }

    @Override
    public HtmlMessageBusConnection getMessageBusConnection() {
        return messageBusConnection;
    }

    /**
     * Disposes the browser instance, should be called when the frame is closed
     */
    @Override
    public void dispose() {

        // compareAndSet makes dispose run only once, even if frame close and other teardown paths
        // both call it.
        if (this.disposed.compareAndSet(false, true)) {

            debugPrint("disposing browser manager");

            if (accessTokenEventHandler != null) {
                ServerEventBus.getInstance().unregister(accessTokenEventHandler);
                debugPrintTpp("unregister for access token events", 2);
            }
            if (messageBusConnection != null) {
                messageBusConnection.dispose();
            }
            // Must run while browser is still set, because uninstallListeners returns at once when
            // browser is null and would leave every subscription active.
            uninstallListeners();
            if (browser != null) {
                // The browser is closed through the shared engine helper rather than on its own,
                // so the engine's own bookkeeping stays consistent. The engine itself is not
                // closed.
                JxBrowserSharedEngine.closeBrowser(browser);
            }
            // All references are dropped so the view, frame and config can be collected even if
            // something still holds this manager. Later calls hit the disposed flag or the null
            // checks.
            this.browser = null;
            this.browserView = null;
            this.window = null;
            this.messageBusConnection = null;
            this.parentFrame = null;
            this.parentView = null;
            this.viewTitle = null;
            this.config = null;
            this.accessTokenEventHandler = null;
        }
    }

    /**
     * Removes the callbacks from the browser by type and unsubscribes each event subscription only
     * if it is still active. Each handle is cleared, so a second call does nothing.
     */
    private void uninstallListeners() {

        if (browser == null) {
            return;
        }

        if (showContextMenuCallback != null) {
            showContextMenuCallback = null;
            browser.remove(ShowContextMenuCallback.class);

        }

        if (openFilesCallback != null) {
            openFilesCallback = null;
            browser.remove(OpenFilesCallback.class);
        }

        if (responseStartedSubscription != null && !responseStartedSubscription.isUnsubscribed()) {
            responseStartedSubscription.unsubscribe();
            responseStartedSubscription = null;
        }

        if (responseBytesReceivedSubscription != null && !responseBytesReceivedSubscription.isUnsubscribed()) {
            responseBytesReceivedSubscription.unsubscribe();
            responseBytesReceivedSubscription = null;
        }

        if (consoleMessageReceivedSubscription1 != null && !consoleMessageReceivedSubscription1.isUnsubscribed()) {
            consoleMessageReceivedSubscription1.unsubscribe();
            consoleMessageReceivedSubscription1 = null;
        }

        if (consoleMessageReceivedSubscription2 != null && !consoleMessageReceivedSubscription2.isUnsubscribed()) {
            consoleMessageReceivedSubscription2.unsubscribe();
            consoleMessageReceivedSubscription2 = null;
        }

        if (zoomLevelChangedSubscription != null && !zoomLevelChangedSubscription.isUnsubscribed()) {
            zoomLevelChangedSubscription.unsubscribe();
            zoomLevelChangedSubscription = null;
        }

        if (navigationStartedSubscription != null && !navigationStartedSubscription.isUnsubscribed()) {
            navigationStartedSubscription.unsubscribe();
            navigationStartedSubscription = null;
        }

        if (frameLoadFinishedSubscription != null && !frameLoadFinishedSubscription.isUnsubscribed()) {
            frameLoadFinishedSubscription.unsubscribe();
            frameLoadFinishedSubscription = null;
        }

        if (navigationFinishedSubscription != null && !navigationFinishedSubscription.isUnsubscribed()) {
            navigationFinishedSubscription.unsubscribe();
            navigationFinishedSubscription = null;
        }

        if (frameLoadFailedSubscription != null && !frameLoadFailedSubscription.isUnsubscribed()) {
            frameLoadFailedSubscription.unsubscribe();
            frameLoadFailedSubscription = null;
        }
    }

    protected void disablePopUps() {
        if (browser != null) {
            // Every pop-up request from the page is suppressed, including ones started by link
            // targets or window.open, and no window is created.
            browser.set(CreatePopupCallback.class, params -> {
                return CreatePopupCallback.Response.suppress();
            });
            debugPrintTpp("Pop-ups are disabled for this browser", 2);
        } else {
            debugPrint("Cannot disable pop-ups, browser is null");
        }
    }

    /**
     * Installation is queued on the Swing thread. The disposed and parentFrame checks are
     * therefore repeated inside, since dispose may run before the task.
     */
    protected void initBrowserContextMenu() {
        SwingUtilities.invokeLater(() -> {
            if (isDisposedDebug("initBrowserContextMenu")) {
                return;
            }
            if (parentFrame == null) {
                debugPrint("initBrowserContextMenu: parentFrame is null, skipping");
                return;
            }
            // Evaluated once, when the callback is installed, so docking or undocking the frame
            // later does not change what the menus are built with.
            final boolean isFloating = (!parentFrame.isDocked() || HtmlBaseFrame.isLaunchAsFloating());
            try {
                // Runs on each right-click. The menu is built on the Swing thread, and the popup
                // listener must close tell when the menu goes away so the browser knows the
                // context menu is finished.
                showContextMenuCallback = browser.set(ShowContextMenuCallback.class, (params, tell) -> {
                    SwingUtilities.invokeLater(() -> {
                        JXBContextMenu popupMenu = new JXBContextMenu(parentView, viewTitle, isFloating, params.linkUrl(), params.browser());
                        popupMenu.init();
                        popupMenu.addPopupMenuListener(myPopupMenuListener(tell));
                        // Removes items whose text ends in window or tab, ignoring case; for
                        // example, an item labelled Open Link in New Tab is removed. getComponents
                        // returns an array copy, so removing items inside the loop does not skip
                        // any.
                        for (Component comp : popupMenu.getComponents()) {
                            if (comp instanceof JMenuItem) {
                                JMenuItem menuItem = (JMenuItem) comp;
                                if (menuItem.getText().toLowerCase().endsWith("window") || menuItem.getText().toLowerCase().endsWith("tab")) {
                                    popupMenu.remove(menuItem);
                                }
                            }
                        }
                        Point location = params.location();
                        popupMenu.show(browserView, location.x(), location.y());
                    });
                });
            } catch (Exception ex) {
                HtmlBaseBrowserException exception = new HtmlBaseBrowserException(-1, ex, HtmlBrowserManager.class, "initBrowserContextMenu");
                notifyBrowserException(exception);
            }
        });
    }

    /**
     * Closes the action when the menu is hidden or cancelled. Both events can fire for the same
     * menu, so isClosed keeps the action from being closed twice.
     */
    private static PopupMenuListener myPopupMenuListener(ShowContextMenuCallback.Action tell) {
        return new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                //do nothing
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                if (!tell.isClosed()) {
                    tell.close();
                }
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
                if (!tell.isClosed()) {
                    tell.close();
                }
            }
        };
    }

    protected void initNetworkDelegateListener() {
        // When the network manager is in use these engine events are not subscribed here at all,
        // and the pending-error map stays empty.
        if (config.isUseNetworkManager()) {
            return;
        }

        // The Network object is engine-wide, so both handlers receive responses for every browser
        // and use isMyEvent to drop the ones that belong to other browsers.
        Network network = browser.engine().network();

        responseStartedSubscription = network.on(ResponseStarted.class, rawEvent -> {
            ResponseStarted event = rawEvent;
            if (isDisposedDebug("onResponseStarted")) {
                return;
            } else if (!JxBrowserSharedEngine.isMyEvent(browser, event.urlRequest().browser())) {
                return;  // event belongs to another browser
            }

            Object requestId = event.urlRequest().id();
            // Removes any stale entry for this request id before deciding, so only the current
            // response's status is paired with its body.
            pendingResponseErrors.remove(requestId);

            try {
                int responseCode = event.responseCode();

                if (responseCode != 200) {
                    UrlRequest urlRequest = event.urlRequest();
                    if (!parentView.handleHttpErrorStatus(responseCode, urlRequest.url())) {
                        String errorMessage = getResponseErrorString(responseCode, urlRequest.url());
                        if (errorMessage != null) {
                            pendingResponseErrors.put(requestId, new AbstractMap.SimpleImmutableEntry<>(responseCode, errorMessage));
                        }
                    }
                }
            } catch (Exception ex) {
                HtmlBaseBrowserException exception = new HtmlBaseBrowserException(-1,ex, HtmlBrowserManager7.class, "onResponseStarted");
                notifyBrowserException(exception);
            }

        });

        if ((responseStartedSubscription == null) || responseStartedSubscription.isUnsubscribed()) {
            debugPrint("Error: ResponseStarted subscription is not installed.");
        }

        responseBytesReceivedSubscription = network.on(ResponseBytesReceived.class, rawEvent -> {
            ResponseBytesReceived event =  rawEvent;
            if (isDisposedDebug("onDataReceived")) {
                return;
            } else if (!JxBrowserSharedEngine.isMyEvent(browser, event.urlRequest().browser())) {
                return;  // event belongs to another browser
            }

            try {
                // Taking the entry out means only the first data chunk of an errored response is
                // examined; later chunks of the same request find nothing.
                Map.Entry<Integer, String> pendingError = pendingResponseErrors.remove(event.urlRequest().id());
                if (pendingError != null) {
                    int responseCode = pendingError.getKey();
                    String errorMessage = pendingError.getValue();

                    byte[] bytes = event.data();

                    // A non-empty body is offered to the view together with its lower-cased MIME
                    // type, or an empty string when the type is unknown. If the view declines, or
                    // there is no body, the parked message is posted as a system message.
                    if (bytes != null && bytes.length > 0) {
                        Optional<MimeType> mType = event.mimeType();
                        String mimeType = (mType.isPresent()) ? mType.get().toString().toLowerCase() : "";

                        // if the handler returns true just return, else continue to error handler code below.
                        if (parentView.handleResponseReceivedError(responseCode, mimeType, bytes)) {
                            return;
                        }
                    }
                    parentFrame.postSystemMessage(parentView.getSystemMessageServiceType(), 30, errorMessage, false, false);
                }
            } catch (Exception ex) {
                HtmlBaseBrowserException exception = new HtmlBaseBrowserException(-1, ex, HtmlBrowserManager.class, "onDataReceived");
                notifyBrowserException(exception);
            }
        });

        if ((responseBytesReceivedSubscription == null) || responseBytesReceivedSubscription.isUnsubscribed()) {
            debugPrint("Error: responseBytesReceived subscription is not installed.");
        }
    }

    /**
     * Returns the message with a server suffix, or null when the code is ignored. For example, 404
     * for a normal URL gives Resource Not Found server: URL. 500 gives Error: 500 URL server: URL.
     * 101 and 304 give null, so nothing is parked.
     */
    private String getResponseErrorString(int responseCode, String url) {
        debugPrint("error " + responseCode + " loading " + url);
        String errorMessage = null;
        switch(responseCode) {
            case 101:   // switching protocols
            case 304:   // not modified response code
                debugPrint("ignoring response code: " + responseCode + " " + url);
                break;

            // Besides returning a message, these two codes replace the page with a generated error
            // page encoded as a data URL. If the encoding comes back empty, the current page is
            // left as it is.
            case 403:   // SC_FORBIDDEN
            case 502:   // SC_BAD_GATEWAY
            {
                errorMessage = "Check users credentials";
                String msg = errorMessage;
                String html = HtmlUtil.getErrorMessageHtml(viewTitle, msg);
                String dataUrl = HtmlUtil.encodeHtml(html);
                if (!dataUrl.isEmpty()) {
                    browser.navigation().loadUrl(dataUrl);
                }
                break;
            }

            case 404:   // SC_NOT_FOUND
                // Only this exact favicon URL is excused. Any other 404 is reported as Resource
                // Not Found.
                if (url.equals(LOCAL_HOST_FAV_ICON)) {
                    debugPrint("Ignored missing favicon requested by DevTools");
                    break;
                }
                errorMessage = "Resource Not Found";
                break;

            case 405:   // SC_METHOD_NOT_ALLOWED
                errorMessage = "Not available for users credentials";
                break;

            case 406:   // SC_NOT_ACCEPTABLE
                errorMessage = "Request missing data";
                break;

            default:
                errorMessage = "Error: " + responseCode + " " + url;
                break;
        }

        if (errorMessage != null && !errorMessage.isEmpty()) {
            return errorMessage + " server: " + url;
        }
        return null;
    }

    protected void initBrowserListeners() {

        // Every console message goes through handleConsoleLogMessage, which decides whether and at
        // what level it is logged.
        consoleMessageReceivedSubscription1 = browser.on(ConsoleMessageReceived.class, rawEvent -> {
            ConsoleMessageReceived event =  rawEvent;
            ConsoleMessage consoleMessageReceived = event.consoleMessage();
            handleConsoleLogMessage(consoleMessageReceived);
        });

        if ((consoleMessageReceivedSubscription1 == null) || consoleMessageReceivedSubscription1.isUnsubscribed()) {
            debugPrint("Error: responseBytesReceived subscription is not installed.");
        }

        // Zoom events come from the engine-wide registry, so a change in any browser triggers the
        // slider update. The update runs on the Swing thread and checks parentView again, because
        // dispose may have cleared it in the meantime.
        zoomLevelChangedSubscription = zoomLevels.on(ZoomLevelChanged.class, rawEvent -> {
            ZoomLevelChanged event = rawEvent;
            if (parentView instanceof FXTicketLiteViewNew7) {
                SwingUtilities.invokeLater(() -> {
                    if (parentView != null) {
                        ((FXTicketLiteViewNew7) parentView).updateZoomSliderValue();
                    }
                });
            }
        });

        if ((zoomLevelChangedSubscription == null) || zoomLevelChangedSubscription.isUnsubscribed()) {
            debugPrint("Error: ZoomLevelChanged subscription is not installed.");
        }
    }

    /**
     * Filters console output before logging it. Null or empty messages are dropped, and a missing
     * level counts as LOG. Keep-alive chatter is dropped unless logKeepAlive is set, and the
     * [RentazoLog] and %c prefixes are stripped. For example, [RentazoLog] %c ready becomes ready
     * and is logged at the default level.
     */
    void handleConsoleLogMessage(ConsoleMessage consoleMessage) {
        if (consoleMessage == null) {
            return;
        }
        String message = consoleMessage.message();
        if (message == null || message.isEmpty()) {
            return;
        }

        ConsoleMessageLevel level = consoleMessage.level();

        if (level == null) {
            level = ConsoleMessageLevel.LOG;
        }

        // keep alive messages are only logged when enabled
        final boolean isKeepAlive =  message.contains("keep") && message.contains("alive");
        if (isKeepAlive) {
            if (logKeepAlive) {
                debugPrint("Console log: " + message);
            }
            return;
        }

        final boolean isRentazoDebugLog = message.startsWith("[RentazoLog]");
        if (isRentazoDebugLog) {
            message = message.substring("[RentazoLog]".length()).trim();
        }
        // Checked after the [RentazoLog] prefix is removed, so a %c that follows the tag is also
        // stripped. Only a leading occurrence is removed.
        if (message.startsWith("%c")) {
            message = message.substring(2).trim();
        }

        // Errors and the level numbered 3 are always logged with a marker. Tagged Rentazo messages
        // are logged at the default level. Other page messages are logged only with minimum level
        // 2.
        if (ConsoleMessageLevel.LEVEL_ERROR.equals(level)) {
            debugPrint("Console log Error: " + message);
        } else if (level.getNumber() == 3) {
            debugPrint("Console log Warning: " + message);
        } else if (isRentazoDebugLog) {
            debugPrint("Console log: " + message);
        } else {  // user application console message in HTML
            debugPrint("Console log: " + message, 2);
        }
    }

    /**
     * Installs four navigation listeners: one resets the view's flags when a load starts, one
     * attaches the Java object and restores zoom when a frame finishes, one fills web storage when
     * navigation finishes, and one shows an error page when the main frame fails to load.
     */
    protected void initBrowserLoadListener() {

        navigationStartSubscription();

        frameLoadFinishedSubscription();

        navigationFinishedSubscription();

        frameLoadFailedSubscription();

    }

    private void navigationStartSubscription() {
        navigationStartedSubscription = browser.navigation().on(NavigationStarted.class, rawEvent -> {
            NavigationStarted event =  rawEvent;
            if (isDisposedDebug("NavigationStarted")) {
                return;
            }

            try {
                // Only a main-frame navigation clears the ready and frame-loaded flags, so a
                // subframe navigation leaves the view ready. onStartLoadingFrame is still called
                // for every frame.
                if (event.isInMainFrame()) {
                    parentView.setReady(false);
                    parentView.setFrameLoaded(false);

                    debugPrint("Main frame has started loading");
                }
                parentView.onStartLoadingFrame();
            } catch (Exception ex) {
                HtmlBaseBrowserException exception = new HtmlBaseBrowserException(-1, ex, HtmlBrowserManager7.class, "NavigationStarted");
                notifyBrowserException(exception);
            }
        });

        if ((navigationStartedSubscription == null) || navigationStartedSubscription.isUnsubscribed()) {
            debugPrint("Error: NavigationStarted subscription is not installed.");
        }
    }

    private void frameLoadFinishedSubscription() {
        frameLoadFinishedSubscription = browser.navigation().on(FrameLoadFinished.class, rawEvent -> {
            if (isDisposedDebug("FrameLoadFinished")) {
                return;
            }

            try {
                Optional<Frame>  mainFrame = browser.mainFrame();
                if (mainFrame.isPresent()) {
                    // Attaching javaObject is what marks the frame as loaded. If putProperty
                    // reports failure, the view keeps frameLoaded false even though
                    // onFinishLoadingFrame still runs below.
                    this.window = (JsObject) (mainFrame.get().executeJavaScript("window"));
                    if (window.putProperty(config.getJavaObjectCallbackProperty(), javaObject)) {
                        parentView.setFrameLoaded(true);
                    }

                    // Extra properties from the view are attached after the Java object. A null or
                    // empty map adds nothing.
                    Map<String, Object> additionalWindowProperties = parentView.getAdditionalWindowProperties();
                    if (additionalWindowProperties != null && !additionalWindowProperties.isEmpty()) {
                        additionalWindowProperties.keySet().forEach(key -> window.putProperty(key, additionalWindowProperties.get(key)));
                    }

                    window.property(config.getJavaObjectCallbackProperty()).ifPresent(p -> {
                        debugPrint("Main frame has finished loading: " + p);
                    });
                }

                // getAndSet lets only the first of overlapping load events capture the browser's
                // current zoom into zoomLevelToRestore. A nested event reuses the value already
                // captured.
                if (!isLoading.getAndSet(true)) {
                    zoomLevelToRestore = ZoomLevel.of(getZoomLevel());
                }
                // The level is reapplied only when it is not the shared default object; for
                // example, after the user zoomed to 125 percent. setZoomLevel also stores the
                // level back into zoomLevelToRestore.
                if (zoomLevelToRestore != defaultZoomLevel) {
                    setZoomLevel(zoomLevelToRestore);
                }
                // We can now finish browser load from the main frame
                parentView.onFinishLoadingFrame();

                // Forces Swing to lay out and repaint once the page is in place, so the view does
                // not keep showing stale content after the load.
                requestRenderNudge();

                isLoading.set(false);

            } catch (Exception ex) {
                HtmlBaseBrowserException exception = new HtmlBaseBrowserException(-1, ex, HtmlBrowserManager7.class,
                    "FrameLoadFinished");
                notifyBrowserException(exception);
            }
        });

        if ((frameLoadFinishedSubscription == null) || frameLoadFinishedSubscription.isUnsubscribed()) {
            debugPrint("Error: FrameLoadFinished subscription is not installed.");
        }
    }

    /**
     * Revalidates and repaints the browser view and the parent view on the event dispatch thread.
     */
    protected void requestRenderNudge() {
        Runnable nudgeAction = () -> {
            if (disposed.get()) {
                return;
            }
            if (browserView != null) {
                browserView.revalidate();
                browserView.repaint();
            }
            if (parentView != null) {
                parentView.revalidate();
                parentView.repaint();
            }
        };

        // Runs at once when already on the event dispatch thread, and is queued otherwise. The
        // disposed check inside covers a dispose that happens before the queued task runs.
        if (SwingUtilities.isEventDispatchThread()) {
            nudgeAction.run();
        } else {
            SwingUtilities.invokeLater(nudgeAction);
        }
    }

    /**
     * Copies html_theme_template.json from the css folder of the app data directory into local
     * storage under neovesttheme. If the file is missing nothing is written, so any earlier value
     * stays.
     */
    protected void setRentazoTheme(WebStorage webStorage) {
        if (webStorage == null) {
            debugPrint("setRentazoTheme - webStorage is null, cannot set theme");
            return;
        }
        ReadCSSFile fileObject = new ReadCSSFile(HomeDirectoryUtil.findRentazoAppDataDirectory().toString()+ "/css",
            "html_theme_template.json", StandardCharsets.UTF_8);

        if (fileObject.fileExists()) {
            webStorage.putItem("neovesttheme",fileObject.readFile());
            debugPrint("The css: " + webStorage.item("neovesttheme"), 3);
        }
    }

    protected void setOpenInDesktop(WebStorage webStorage) {
        if (webStorage == null) {
            debugPrint("setOpenInDesktop - webStorage is null, cannot set openindesktop");
            return;
        }
        webStorage.putItem("openedindesktop", "true");
        debugPrintTpp("is opened in browser: " + webStorage.item("openedindesktop"), 2);
    }

    /**
     * Writes the port only when an override is configured. Storage is not null-checked here
     * because setLocalWebstorage has already validated it with a probe write.
     */
    protected void setLocalOverridePort(WebStorage webStorage) {
        Integer localServiceOverridePort = RentazoHttpUtil.getOverridePort();
        if (localServiceOverridePort != null) {
            debugPrint("Setting: localHttpServiceOverridePort=\""+ localServiceOverridePort.toString() + "\"");
            webStorage.putItem("localHttpServiceOverridePort", localServiceOverridePort.toString());
        }
    }

    /**
     * The probe write must succeed before anything is stored. A page whose storage is blocked,
     * such as a data: error page, therefore gets none of these items, including the user object.
     */
    private void setLocalWebstorage(WebStorage webStorage) {
        boolean canAccessWebStorage = accessToWebstorageValid(webStorage, true);
        if (!canAccessWebStorage) {
            debugPrint("access to local storage is inValid.");
            return;
        }

       setRentazoTheme(webStorage);
       setOpenInDesktop(webStorage);
       setLocalOverridePort(webStorage);

       updateLocalTokenInWebstore(webStorage);
    }

    /**
     * Same rule as for local storage: nothing is written unless the probe write to session storage
     * succeeds first.
     */
    private void setSessionWebstorage(WebStorage webStorage) {
        boolean canAccessWebStorage = accessToWebstorageValid(webStorage, false);
        if (!canAccessWebStorage) {
            debugPrint("access To session storage is inValid.");
            return;
        }

        setWindowIdSessionStorage(webStorage);
        setEntitlmentIdSessionStorage(webStorage);

        updateSessionTokenInWebstore(webStorage);
    }

    protected void setWindowIdSessionStorage(WebStorage sessionStorage) {
        if (sessionStorage == null) {
            debugPrint("set window id - SessionStorage is null, cannot set window id");
            return;
        }

        // Uses the frame's unique window title, so each window's page can tell which desktop
        // window it runs in.
        sessionStorage.putItem("windowID", getParentFrame().getUniqueWindowTitle());
        debugPrintTpp("setSessionStorage - windowid set to: " + sessionStorage.item("windowID"), 2);
    }

    protected void setEntitlmentIdSessionStorage(WebStorage sessionStorage) {
        if (sessionStorage == null) {
            debugPrint("set entitlment id - SessionStorage is null, cannot set entitlement id");
            return;
        }
        // Without an integrated HTML entitlement nothing is written, and any earlier entitlementid
        // value stays in session storage.
        IntegratedHtmlEntitlement entitlment = getParentFrame().getIntegratedHtmlEntitlement();
        if (entitlment != null) {
            sessionStorage.putItem("entitlementid", entitlment.getEntitlementId());
            debugPrintTpp("setSessionStorage - entitlementid set to: " + sessionStorage.item("entitlementid"), 2);
        }
    }

    /**
     * Returns empty instead of throwing when the browser is null or closed, or when reading the
     * main frame fails, so the navigation handler can skip storage work.
     */
    private Optional<Frame> getMainFrame(Browser browser) {
        if (browser == null || browser.isClosed()) {
            debugPrint("Browser is null or closed, cannot proceed with operation.");
            return Optional.empty();
        }
        try {
            return browser.mainFrame();
        } catch (Exception e) {
            debugPrint("Error getting main frame from browser: " + e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * Fills web storage again on every navigation, because a new document may have empty storage.
     * Local storage gets the theme, desktop flag, override port and user object; session storage
     * gets the window id, entitlement id and bearer token. onDocumentLoadedInMainFrame is called
     * even when neither storage could be obtained.
     */
    protected void navigationFinishedSubscription() {
        navigationFinishedSubscription = browser.navigation().on(NavigationFinished.class, rawEvent -> {
            NavigationFinished event = rawEvent;
            if (isDisposedDebug("NavigationFinished")) {
                return;
            }

            try {
               WebStorage localStorage = null;
               WebStorage sessionStorage = null;

               Optional<Frame> bFrame = getMainFrame(browser);
                if (bFrame.isPresent()) {
                    localStorage = getWebStorage(bFrame, false);
                    sessionStorage = getWebStorage(bFrame, true);
                }
               if (localStorage != null) {
                   setLocalWebstorage(localStorage);
               }
               if(sessionStorage != null) {
                   setSessionWebstorage(sessionStorage);
               }

                parentView.onDocumentLoadedInMainFrame();

            } catch (Exception ex) {
                HtmlBaseBrowserException exception = new HtmlBaseBrowserException(-1, ex, HtmlBrowserManager7.class,
                    "NavigationFinished");
                notifyBrowserException(exception);
            }

        });

        if ((navigationFinishedSubscription == null) || navigationFinishedSubscription.isUnsubscribed()) {
            debugPrint("Error: NavigationFinished subscription is not installed.");
        }
    }

    private void frameLoadFailedSubscription() {
        frameLoadFailedSubscription = browser.navigation().on(FrameLoadFailed.class, rawEvent -> {
            FrameLoadFailed  event = rawEvent;
            if (isDisposedDebug("FrameLoadFailed")) {
                return;
            }

            try {
                NetError netErrorCode = event.error();

                String title = viewTitle;
                String errorMessage = title + " application failed to load: " + netErrorCode.toString();
                String htmlErrorMessage = "application failed to load: <br>" + netErrorCode.toString();

                // Failures in subframes and ABORTED errors are ignored. Any other main-frame
                // failure replaces the page with an error page and posts a system message naming
                // the error.
                if (event.frame().isMain() && !netErrorCode.equals(NetError.ABORTED)) {
                    debugPrint(errorMessage);

                    String html = HtmlUtil.getErrorMessageHtml(title, htmlErrorMessage);
                    String dataUrl = HtmlUtil.encodeHtml(html);
                    if (!dataUrl.isEmpty()) {
                        browser.navigation().loadUrl(dataUrl);
                    }

                    parentFrame.postSystemMessage(parentView.getSystemMessageServiceType(), 30, errorMessage, false,
                        false);
                }
            } catch (Exception ex) {
                HtmlBaseBrowserException exception = new HtmlBaseBrowserException(-1, ex, HtmlBrowserManager7.class,
                        "FrameLoadFailed");
                notifyBrowserException(exception);
            }
        });

        if ((frameLoadFailedSubscription == null) || frameLoadFailedSubscription.isUnsubscribed()) {
            debugPrint("Error: FrameLoadFailed subscription is not installed.");
        }
    }

    @Override
    public void updateLocalTokenInWebstore() {
        try {
            if (browser != null) {
                WebStorage webStorage = null;
                Optional<Frame> bFrame = browser.mainFrame();
                if (bFrame.isPresent()) {
                    webStorage = bFrame.get().localStorage();
                }

                if (webStorage != null) {
                    updateLocalTokenInWebstore(webStorage);
                }
            }
        }catch (Exception ex) {
            HtmlBaseBrowserException exception = new HtmlBaseBrowserException(-1, ex, HtmlBrowserManager7.class,
                "updateLocalTokenInWebstore");
            notifyBrowserException(exception);
        }
    }


    @Override
    public void updateSessionTokenInWebstore() {
        try {
            if (browser != null) {
                WebStorage webStorage = null;
                Optional<Frame> bFrame = browser.mainFrame();
                if (bFrame.isPresent()) {
                    webStorage = bFrame.get().sessionStorage();
                }

                if (webStorage != null) {
                    updateSessionTokenInWebstore(webStorage);
                }
            }
        }catch (Exception ex) {
            HtmlBaseBrowserException exception = new HtmlBaseBrowserException(-1, ex, HtmlBrowserManager7.class,
                "updateSessionTokenInWebstore");
            notifyBrowserException(exception);
        }
    }


    /**
     * Does nothing unless the config enables user auth info. The user object is always written;
     * when no token is available, its bearer token field holds an empty string.
     */
    protected void updateLocalTokenInWebstore(WebStorage webStorage) {
        if (config.isEnableUserAuthInfo()) {

            String userName = UserData.getMasterUser().getUserID();
            String userDomain = UserData.getMasterUser().getDomain();
            // false selects the non-PingFederate token, the same choice getUserToken makes for
            // entitlements that use JWT auth.
            CryptStore userToken = UserData.getMasterUser().getUserAccessToken(false);
            String token = "";
            if (userToken != null && !userToken.isNullOrEmpty()) {
                token = userToken.getString();
            } else {
                debugPrint("update Local Token called but token not available");
            }
            UserObject userObject = new UserObject();
            userObject.name = userName;
            userObject.domain = userDomain;
            userObject.bearertoken = token;
            String userObjectJSon = RentazoHttpUtil.objectToJsonString(userObject, false);
            webStorage.putItem("userobj", userObjectJSon);
        }
    }

    /**
     * When no token applies, the bearer item is not removed, so a value written by an earlier
     * navigation stays in session storage.
     */
    protected void updateSessionTokenInWebstore(WebStorage webStorage) {
        CryptStore tokenStore = getUserToken();
        if (tokenStore != null && !tokenStore.isNullOrEmpty()) {
            webStorage.putItem("bearer", tokenStore.getString());
        } else {
            debugPrintTpp("Update Session Token called but token not available or required.", RestEntitlementConstants.TPP_DEBUG_LEVEL);
        }
    }

    @Override
    public JPanel createBrowserPanel(String url) {
        debugPrint("About to create browserView instance.");
        this.browserView = BrowserView.newInstance(browser);
        browserView.dragAndDrop().disable();
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(browserView, BorderLayout.CENTER);
        loadURLWithCheckReachable(url, true);
        return panel;
    }

    /**
     * Returns true on error. setUrl checks reachability on the calling thread, and only if that
     * passes does the worker start, check again in the background and load. A null, empty or
     * unreachable URL posts a system message and, when asked, shows an error page in the browser.
     */
    protected boolean loadURLWithCheckReachable(String url, boolean showErrorInBrowserView) {
        HtmlBaseLoadSwingWorker loadWorker = new HtmlBaseLoadSwingWorker();
        loadWorker.setConnectionTimeOut(connectionTimeOut);
        boolean isError = false;
        String urlError = null;
        if (url != null && !url.isEmpty()) {
            urlError = loadWorker.setUrl(url);
            if (urlError == null) {
                loadWorker.execute();
            } else {
                isError = true;
            }
        } else {
            isError = true;
        }
        if (isError) {
            String errorMsg = null;
            String errorMsgHtml = null;

            if (isDevelopmentURL) {
                errorMsg = viewTitle + " - unable to load view URL. Check your configuration. ";
            } else {
                errorMsg = viewTitle + " - unable to load view URL. Please contact support. ";
            }
            errorMsgHtml = errorMsg;

            // The underlying reason is added in both forms: with newlines for the system message
            // and with br tags for the HTML page.
            if (urlError != null) {
                errorMsg += "\n\nSystem error: " + urlError;
                errorMsgHtml += "<br><br>System error: " + urlError;
            }

            parentFrame.postSystemMessage(0, 30, errorMsg, false,
                false);
            if (showErrorInBrowserView) {
                String msg = errorMsgHtml;
                String html = HtmlUtil.getErrorMessageHtml(viewTitle, msg);
                String dataUrl = HtmlUtil.encodeHtml(html);
                if (!dataUrl.isEmpty()) {
                    browser.navigation().loadUrl(dataUrl);
                }
            }
        }
        return isError;
    }

    @Override
    public void loadBrowserLayout(String name, SettingsData layout) {
        // The key is the name followed by zoomFactor; for example, the name main reads
        // mainzoomFactor. A missing value falls back to the default. The value is then snapped
        // through ChromeZoomLookUp to a supported ZoomLevel before it is applied and remembered.
        double zoomFactor = layout.getDouble(name + "zoomFactor", getDefaultZoomLevel());
        int zoomIndex = ChromeZoomLookUp.getInstance().getIndexForZoom7(zoomFactor);
        ZoomLevel zoomLevelToLoad = ChromeZoomLookUp.getInstance().getChromeZoomMappingToLevel(zoomIndex);
        setZoomLevel(zoomLevelToLoad);

    }

    @Override
    public void saveBrowserLayout(String name, SettingsData layout) {
        // Saves under the same key that loadBrowserLayout reads. When there is no browser, the
        // default level's value is saved instead.
        layout.putDouble(name + "zoomFactor", getZoomLevel());
    }

    @Override
    public void setZoomLevel(double zoomFactor) {
        // Unlike the ZoomLevel overload, this does not check for a null browser and does not set
        // zoomLevelToRestore. The next frame load captures the browser's current level instead.
        browser.zoom().level(ZoomLevel.of(zoomFactor));
    }

    @Override
    public double getDefaultZoomLevel() {
        return DEFAULT_ZOOM_LEVEL_7.value();
    }

    @Override
    public double getZoomLevel() {
        try {
            if (browser != null) {
                return browser.zoom().level().value();
            }
        } catch (Exception ex) {
            HtmlBaseBrowserException exception = new HtmlBaseBrowserException(-1, ex, HtmlBrowserManager7.class, "getZoomLevel");
            notifyBrowserException(exception);
        }
        return defaultZoomLevel.value();
    }

    /**
     * Applies and remembers the level together. With no browser nothing changes, including the
     * remembered level.
     */
    public void setZoomLevel(ZoomLevel zoomFactor) {
        try {
            if (browser != null) {
                browser.zoom().level(zoomFactor);
                zoomLevelToRestore = zoomFactor;
            }
        } catch (Exception ex) {
            HtmlBaseBrowserException exception = new HtmlBaseBrowserException(-1, ex, HtmlBrowserManager7.class, "setZoomLevel");
            notifyBrowserException(exception);
        }
    }

    @Override
    public String callJavaScriptAndGetResponseBlocking(String method) {

        // Checks run in order: disposed, then view readiness, then the connection. A call made
        // before the page signals ready gets null, not an exception.
        if (isDisposedDebug("callJavaScriptAndGetResponseBlocking(" + method + ")")) {
            return null;
        } else if (!isReady()) {
            debugPrint("Error - view is not yet ready, unable to call Javascript method: " + method);
            return null;
        } else if (messageBusConnection == null) {
            debugPrint("Error - view htmlMessageBusConnection is not yet ready, unable to call Javascript method: " + method);
            return null;
        }

        return messageBusConnection.callJavaScriptAndGetResponseBlocking(method);
    }

    @Override
    public void sendMessageToJavaScript(String messageType, Object payload) {

        // Messages are dropped rather than queued when the manager is disposed, the view is not
        // ready or the connection is missing. Each case only writes a log line.
        if (disposed.get()) {
            debugPrint("Error - sendMessageToJavaScript called after browser manager was disposed, unable to send message: " + messageType + " " + (payload != null ? payload.toString() : ""));
            return;
        } else if (!isReady()) {
            debugPrint("Error - view is not yet ready, sendMessageToJavaScript unable to send message: " + messageType + " " + (payload != null ? payload.toString() : ""));
            return;
        } else if (messageBusConnection == null) {
            debugPrint("Error - view htmlMessageBusConnection is not yet ready, sendMessageToJavaScript unable to send message: " + messageType + " " + (payload != null ? payload.toString() : ""));
            return;
        }

        messageBusConnection.sendMessageToJavaScript(messageType, payload);
    }

    @Override
    public void notifyDisconnect() {
        // Sends close-streams with no payload. Like any other message, it is dropped when the view
        // is not ready.
        sendMessageToJavaScript("close-streams", null);
    }

    @Override
    public void reloadBrowser() {

        // The outer check only rejects calls while a reload task is running. The compareAndSet on
        // the Swing thread is the real guard, because two callers can both pass the outer check
        // before either task runs.
        if (isDisposedDebug(RELOAD_BROWSER)) {
            // log message already output
            return;
        } else if (inReload.get() == false) {
            SwingUtilities.invokeLater(() -> {
                if (isDisposedDebug(RELOAD_BROWSER)) {
                    // log message already output
                } else if (inReload.compareAndSet(false, true)) {
                    debugPrint("reload browser");
                    try {
                        // The flags are cleared before reloading so the view treats the page as
                        // not ready until the next load completes.
                        parentView.setReady(false);
                        parentView.setFrameLoaded(false);

                        browser.navigation().reload();

                    } catch (Exception ex) {
                        HtmlBaseBrowserException exception = new HtmlBaseBrowserException(-1, ex,
                            HtmlBrowserManager7.class, RELOAD_BROWSER);
                        notifyBrowserException(exception);
                    } finally {
                        // Cleared when the task ends, whether the reload call succeeded or threw,
                        // so a failed reload does not block later ones.
                        inReload.set(false);
                    }
                } else {
                    debugPrint("Error: " + RELOAD_BROWSER + " called reentrant");
                }
            });
        } else {
            debugPrint("Error: " + RELOAD_BROWSER + " called reentrant");
        }
    }

    private boolean isReady() {
        if (parentView == null) {
            return false;
        }
        return parentView.isReady();
    }

    protected void initTokenHandling() {

        // Registers on the server event bus only when the view says it uses token handling.
        // dispose unregisters the handler if it was created.
        if (parentView.isTokenHandlingUsed()) {

            debugPrintTpp("register for access token events", 2);
            this.accessTokenEventHandler = new AccessTokenSubscriber();

            ServerEventBus.getInstance().register(accessTokenEventHandler);
        }
    }

    @Override
    public boolean hasToken() {
        CryptStore token = getUserToken();
        return (token != null && !token.isNullOrEmpty());
    }

    /**
     * Non-overridable access to the user token determined for this view.
     *
     * @return the token, or null if no token is available or required
     */
    public final CryptStore getIntegratedToken() {
        return getUserToken();
    }

    /**
     * Picks the token from the frame and its entitlement. With no frame or no integrated
     * entitlement, the default user access token is used. If the entitlement needs no OAuth token,
     * the result is null. A third-party service uses the Tpp access token for its OAuth id. A
     * Rentazo service uses the PingFederate token unless the entitlement asks for JWT auth.
     */
    protected final CryptStore getUserToken() {
        DataSource userData = UserData.getMasterUser();
        // Without a master user no token can be found, so callers receive null and treat it the
        // same as a missing token.
        if (userData == null) {
            debugPrint("Error - userData is null, unable to get user token");
            return null;
        }

        // without a parent frame use the JWT Auth token, not PingFederate
        if (parentFrame == null) {
            debugPrint("Error - parentFrame is null, returning JWT-Auth  user token");
            return userData.getUserAccessToken();
        }

        // no integrated html entitlement: use the JWT Auth token
        if (!parentFrame.hasIntegratedHtmlEntitlement()) {
            debugPrintTpp("Info - using JWT-AUTH token for non-integrated html", 2);
            return userData.getUserAccessToken();
        }

        IntegratedHtmlEntitlement entitlement = parentFrame.getIntegratedHtmlEntitlement();
        if (entitlement == null) {
            debugPrint("Error - parentFrame is integrated html, but entitlement is null, unable to get user token");
            return null;
        }

        // Using integrated html entitlement
        debugPrintTpp("Info - Using integrated html entitlement to determine token requirements", 2);
        debugPrintTpp("Info - entitlement: " + entitlement.toString(), 2);

        if (entitlement.isOAuthTokenNotRequired()) {
            debugPrintTpp("Info - Integrated html entitlement indicates OAuth token is not required", 2);
            return null;

        } else if (!entitlement.isRentazoService()) {
            debugPrintTpp("Integrated html entitlement [" + entitlement.getTitle() + "] is third party service", 2);

            if (entitlement.getOAuthId() == null) {
                debugPrint("Error - parentFrame is integrated html, but OAuth config id is null, unable to get user token");
                return null;
            }
            return userData.getTpp(entitlement.getOAuthId()).getAccessToken();

        } else {
            boolean isPingFederate = !entitlement.isJwtAuthToken();
            debugPrintTpp("Integrated html entitlement [" + entitlement.getTitle() + "] is Rentazo service using " + (isPingFederate ? "PingFederate Token" : "JWT Auth Token"), 2);
            return userData.getUserAccessToken(isPingFederate);
        }
    }

    /**
     * This is a simple helper method to dispatch a message event passed from the user interface to a
     * Javascript method which should trigger an action appropriate at the HTML level. The message is
     * sent by calling the "receiveMessage" javascript method.
     *
     * @param messageString The message to be sent.
     */
    @Override
    public void executeJavaScript(String messageString, RequestCompleteListener<Boolean> requestCompleteListener) {

        // When the call cannot be made at all, the listener gets FALSE with code -1. It gets the
        // same code when the page's bus or its receiveMessage is undefined.
        if (disposed.get() || browser == null || browser.isClosed()) {
            debugPrint("Error - executeJavaScript called after browser manager was disposed, unable to send message: " + messageString);

            if (requestCompleteListener != null) {
                requestCompleteListener.handleRequestComplete(Boolean.FALSE, -1);
            }
            return;
        }

        int ccode = -1;
        HtmlBaseBrowserException exception = null;
        boolean printMessage = (messageString != null) ? true : false;

        // A message containing a redacted substring is still sent; only its text is kept out of
        // the log lines.
        if (messageString != null) {
            for (String redact: redactedDontPrint) {
                if (messageString.contains(redact)) {
                    printMessage = false;
                    break;
                }
            }
        }

        try {
            if (printMessage) {
                debugPrint("sending message to Javascript: " + messageString, 1);
            }

            Frame browserFrame = browser.mainFrame().orElse(null);
            if (browserFrame != null) {
                // Looks up the page's RentazoMessageBus global on every call instead of caching
                // it, so the bus of a reloaded page is used. The message is passed as a single
                // string argument.
                JsObject messageBusValue = (JsObject)browserFrame.executeJavaScript("RentazoMessageBus");
                if (messageBusValue == null) {
                    debugPrint(UNDEFINED_ERROR + "RentazoMessageBus");
                } else {
                    Object methodHandler = messageBusValue.property("receiveMessage").orElse(null);
                    if (methodHandler == null) {
                        debugPrint(UNDEFINED_ERROR + "receiveMessage");
                    } else {
                        messageBusValue.call("receiveMessage", messageString);
                        // Code 0 is set only after receiveMessage returns without throwing.
                        // Whatever the call returns is ignored here.
                        ccode = 0;
                        if (printMessage) {
                            debugPrint("message sent to html: " + messageString, 2);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            exception = new HtmlBaseBrowserException(-1, ex, HtmlBrowserManager7.class, "executeJavaScript");
            // For a redacted message the text is left out of the error log unless feature 164 is
            // enabled, in which case the full text is logged.
            if ((printMessage == false) && !UserData.isFeatureEnabled(164)) {
                // do not print full message if it contains sensitive information
                debugPrintException("Error sending message to Javascript: ", ex);

            } else {
                debugPrintException("Error sending message to Javascript: " + messageString, ex);
            }
        }

        // The listener hears the result first, and the exception is passed to
        // notifyBrowserException afterwards.
        if (requestCompleteListener != null) {
            boolean status = (ccode == 0) ? true : false;
            requestCompleteListener.handleRequestComplete(status, ccode);
        }

        if (exception != null) {
            notifyBrowserException(exception);
        }
    }

    /**
     * This is a simple helper method to dispatch a message event passed from the user interface to a
     * Javascript method which should trigger an action at the HTML level, and return the result. The
     * message is sent by calling the "receiveMessage" javascript method.
     *
     * @param method The message to be sent.
     */
    @Override
    public void executeJavaScriptAndReturnValue(String method, RequestCompleteListener<String> requestCompleteListener) {

        // The listener gets the empty string with code -1 unless the call succeeds with a string
        // result.
        String result = "";
        if (disposed.get() || browser == null || browser.isClosed()) {
            debugPrint(
                "Error - executeJavaScriptAndReturnValue called after browser manager was disposed, unable to call method: "
                    + method);
            if (requestCompleteListener != null) {
                requestCompleteListener.handleRequestComplete(result, -1);
            }
            return;
        }

        HtmlBaseBrowserException exception = null;
        int ccode = -1;

        try {
            debugPrint("calling Javascript and getting response for method: " + method, 1);
            Frame browserFrame = browser.mainFrame().orElse(null);
            if (browserFrame != null) {
                JsObject messageBusValue = (JsObject)browserFrame.executeJavaScript("RentazoMessageBus");
                if (messageBusValue == null) {
                    debugPrint(UNDEFINED_ERROR + "RentazoMessageBus");
                } else {
                    Object methodHandler = messageBusValue.property("receiveMessage").orElse(null);
                    if (methodHandler == null) {
                        debugPrint(UNDEFINED_ERROR + "receiveMessage");
                    } else {
                        Object completeResult = null;
                        // The method name is placed between the quotes unchanged, so it must not
                        // itself need JSON escaping. For example, getLayout sends
                        // {"type":"getLayout"}, and a numeric or undefined result counts as
                        // undefined.
                        completeResult = messageBusValue.call("receiveMessage",
                            "{\"type\":\"" + method + "\"}");

                        String returnValue = null;
                        if (completeResult instanceof String) {
                            returnValue = (String)completeResult;
                        }
                        if (returnValue == null) {
                            debugPrint("return value from method [" + method + "] is undefined");
                        } else {
                            ccode = 0;
                            result = returnValue.toString();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            exception = new HtmlBaseBrowserException(-1, ex, HtmlBrowserManager7.class,
                "executeJavaScriptAndReturnValue");
            debugPrintException("Error calling Javascript and getting response for method: " + method, ex);
        }

        if (requestCompleteListener != null) {
            if (ccode == 0) {
                debugPrint(method + " result: " + result, 1);
            }
            requestCompleteListener.handleRequestComplete(result, ccode);
        }
        if (exception != null) {
            notifyBrowserException(exception);
        }
    }

    /**
     * Called from the worker's background thread. Synchronizing on the browser orders it with
     * other code that locks the same browser. Errors are only logged.
     */
    private void loadURL(String url) {
        try {
            synchronized (browser) {
                browser.navigation().loadUrl(url);
            }
        } catch (Exception ex) {
            debugLog.printException("Error loading URL: " + url, ex);
        }
    }

    @Override
    public void initBrowserFileChooser() {
        // The callback is installed only after both the browser and its view exist. Until then,
        // the browser handles the page's file request itself.
        if ((browser == null) || (browserView == null)) {
            return;
        }

        // Answers each file request with a single path and records it in lastSelectedFile.
        openFilesCallback = browser.set(OpenFilesCallback.class, (params, tell) -> {

            Path selectedFile = getLastSelectedFile();

            selectedFile = Paths.get("<path-to-selected-file>");
            setLastSelectedFile(selectedFile);
            tell.open(selectedFile);
        });
    }

    private Path getLastSelectedFile() {
        return lastSelectedFile;
    }

    private void setLastSelectedFile(Path selectedFile) {
        this.lastSelectedFile = selectedFile;
    }

    /**
     * @return true if this object cannot be used anymore
     */
    @Override
    public boolean isJxBrowserDisposed() {
        // Checks the engine as well as the reference, so a manager whose shared engine has closed
        // reports disposed even before dispose is called.
        return (browser == null || browser.engine().isClosed());
    }

    /**
     * Returns the disposed flag and logs the calling method's name when it is set, so late
     * callbacks leave a trace.
     */
    protected boolean isDisposedDebug(String methodName) {

        boolean isDisposed = false;

        if (disposed.get()) {
            isDisposed = true;
            debugPrint("Error: " + methodName + " called after browser manager was disposed");
        }
        return isDisposed;
    }

    // shortcut to the debug.print
    protected void debugPrint(String text) {
        debugLog.print(text);
    }

    protected void debugPrint(String text, int minLevel) {
        debugLog.print(text, minLevel);
    }

    protected void debugPrintException(String text, Exception ex) {
        debugLog.printException(text, ex);
    }
    // shortcut to debugPrint for third party integration
    protected void debugPrintTpp(String string, int debugLevel) {
        if (debugLevel <= RestEntitlementConstants.TPP_DEBUG_LEVEL) {
            debugLog.print(string);
        }
    }

    @Override
    public void resize(int width, int height) {
        // Requires a live browser; there is no null check.
        browser.resize(width, height);
    }

    @Override
    public void reloadUrl(String applicationName, String viewUrl, HtmlBaseView view) {
        reloadUrl(applicationName, viewUrl, view, false);
    }

    @Override
    public void reloadUrl(String applicationName, String viewUrl, HtmlBaseView view, boolean forceReload) {
        try {
            if (browser.url().toLowerCase().contains(applicationName) && !forceReload) {
                view.setReady(false);
                view.setFrameLoaded(false);
                browser.navigation().reload();
            } else {
                loadURLWithCheckReachable(viewUrl, true);
            }
        } catch (Exception e) {
            debugPrintException("Error: reloadBrowser failed interacting with the browser:  ", e);
            view.handleCatastrophicBrowserFailure(e);
        }
    }

    @Override
    public void setWebStorageItems(Map<String, String> storageItems) {
        WebStorage webStorage = null;
        Optional<Frame> bFrame = browser.mainFrame();
        if (bFrame.isPresent()) {
            webStorage = getWebStorage(bFrame, false);
        }

        if (accessToWebstorageValid(webStorage, false)) {
            for (Map.Entry<String, String> entry : storageItems.entrySet()) {
                webStorage.putItem(entry.getKey(), entry.getValue());
            }
        } else {
            debugPrint("access To Webstorage is inValid.");
        }
    }

    /**
     * Tests access by writing a probe key, localStorageAccessTest or sessionStorageAccessTest,
     * which stays in storage. Only WebStorageSecurityException and IllegalStateException turn into
     * false; other exceptions propagate to the caller.
     */
    private boolean accessToWebstorageValid(WebStorage webStorage, boolean isLocal) {
        boolean accessToWebStoreValid = false;
        String storage = isLocal == true? "local" : "session";
        if (webStorage == null) {
            debugPrint("access to " + storage + " storage is null, cannot access " + storage + " storage.");
            return accessToWebStoreValid;
        }
        try {
            String key = storage + "StorageAccessTest";
            webStorage.putItem(key, "testIsSuccessful");
            debugPrint("Validated access to " + storage + " storage.");
            accessToWebStoreValid = true;
        }catch (WebStorageSecurityException e) {
            printWebStorageException(e);
        } catch (IllegalStateException e) {
            debugPrint("accessToWebstorageValid Error: " + e.getMessage());
        }
        return accessToWebStoreValid;
    }

    /**
     * Turns known engine messages into shorter log lines by matching substrings in order. Any
     * unknown message is logged in full.
     */
    private void printWebStorageException(WebStorageSecurityException e) {
        if(e.getMessage().contains("The frame is not available")) {
            debugPrint("Frame is not available, cannot access web/session storage at this time.");
        } else if (e.getMessage().contains("The browser is not initialized")) {
            debugPrint("Browser is not initialized, cannot access web/session storage at this time.");
        } else if (e.getMessage().contains("The browser is disposed")) {
            debugPrint("Browser is disposed, cannot access web/session storage at this time.");
        } else if (e.getMessage().contains("Access to Web Storage is not allowed")
            || e.getMessage().contains("Access to Web Storage is disabled")
            || e.getMessage().contains("The document is not allowed to access Web Storage")
            || e.getMessage().contains("Access is denied for this document")) {
            debugPrint("Access to web/session Storage is not allowed/denied, possibly due to failed URL check.");
        } else if (e.getMessage().contains("The frame is not a main frame")) {
            debugPrint("The frame is not a main frame, cannot access web/session storage at this time.");
        } else if (e.getMessage().contains("Storage is disabled inside 'data:' URLs.")) {
            debugPrint("Storage is disabled inside 'data:' URLs.");
        } else {
            debugPrint("Error accessing web storage for set: " + e.getMessage());
        }
    }

    /**
     * Returns null when the frame is absent or the storage call throws one of the two caught
     * types. The first two branches differ only in the log line. Other exception types propagate.
     */
    protected WebStorage getWebStorage(Optional<Frame> bFrame, boolean forSessionStorage) {

        if (bFrame.isPresent()) {
            try {
                return forSessionStorage ? bFrame.get().sessionStorage() : bFrame.get().localStorage();
            } catch (WebStorageSecurityException | IllegalStateException e) {
                if (e.getMessage().contains("An invalid response is received from the engine")) {
                    debugPrint("An invalid response is received from the engine, cannot access "
                        + (forSessionStorage ? "session" : "local") + " storage at this time.");
                    return null;
                } else if (e.getMessage().contains("Failed to receive the response")) {
                    debugPrint("Failed to receive the response, cannot access "
                        + (forSessionStorage ? "session" : "local") + " storage at this time.");
                    return null;
                } else {
                    debugPrint("Error accessing " + (forSessionStorage ? "session" : "local") + " storage: "
                        + e.getMessage());
                }
                return null;
            }
        }
        return null;
    }

    @Override
    public void addConsoleMessageNotification(String viewName) {
        if (browser != null) {
            consoleMessageReceivedSubscription2 = browser.on(ConsoleMessageReceived.class, rawEvent -> {
                ConsoleMessageReceived event = rawEvent;
                ConsoleMessage consoleMessage = event.consoleMessage();

                String message = consoleMessage.message();
                debugPrint(viewName + " Log Message: " + message);
            });

            if ((consoleMessageReceivedSubscription2 == null) || consoleMessageReceivedSubscription2.isUnsubscribed()) {
                debugPrint("Error: responseBytesReceived subscription is not installed.");
            }
        }
    }

    @Override
    public void clearInnerHtml(List<String> classNames) {
        Frame bFrame = browser.mainFrame().orElse(null);
        if (bFrame != null) {
            Document doc = bFrame.document().orElse(null);

            if (doc == null) {
                return;
            }
            for (String className : classNames) {
                List<Element> elements = doc.findElementsByClassName(className);
                for (Element element : elements) {
                    debugPrint("element: " + element.innerHtml());
                    element.innerHtml("");
                }
            }
        }
    }

    @Override
    public void setDocumentTitle(String title) {
        Frame browserFrame = browser.mainFrame().orElse(null);
        if (browserFrame != null) {
            // Sets document.title through the page's JavaScript object. It is skipped when there
            // is no main frame or the document cannot be read.
            JsObject jsdocument = (JsObject) browserFrame.executeJavaScript("document");
            if (jsdocument != null) {
                jsdocument.putProperty("title", title);
            }
        }
    }

    @Override
    public Browser getBrowser() {
        return browser;
    }

    @Override
    public Frame getBrowserFrame() {
        // Returns null, not an exception, once the browser reference is gone or its engine is
        // closed.
        if (isJxBrowserDisposed()) {
            return null;
        }
        return browser.mainFrame().orElse(null);
    }

    /**
     * Casts without checking, so callers must only use it for integrated HTML views, as
     * initBrowser does after isIntegratedHtmlAppView.
     */
    public IntegratedHtmlView getIntegratedParentView() {
        return (IntegratedHtmlView) parentView;
    }

    public IntegratedHtmlFrame getIntegratedParentFrame() {
        return (IntegratedHtmlFrame) parentFrame;
    }

    @Override
    public void doBeforeStartTransactionCallback(List<HttpHeader> httpHeaders) {

        // When user auth info is enabled, an existing Bearer Authorization header is replaced by
        // the token from getUserToken. The new header is added only if the Origin check passes.
        // The accept-header entry is added whenever auth info is enabled, with or without a token.
        if ((config != null) && config.isEnableUserAuthInfo()) {
            CryptStore token = getUserToken();
            if (token != null && !token.isNullOrEmpty()) {

                HttpHeader authHeader = null;
                // The loop keeps the last matching header, and only that one is removed. A header
                // whose value starts with another scheme, such as Basic, stays in place.
                for (HttpHeader header : httpHeaders) {
                    if (header.name().equalsIgnoreCase("Authorization") && (header.value().startsWith("Bearer"))) {
                        authHeader = header;
                    }
                }

                if (authHeader != null) {
                    httpHeaders.remove(authHeader);
                }
                boolean hasValidOrigin = validateOriginAllowEmpty(httpHeaders);
                if (hasValidOrigin) {
                    httpHeaders.add(HttpHeader.of("Authorization", "Bearer " + token.getString()));
                }
            } else {
                debugPrint("Warn: doBeforeStartTransactionCallback - missing Authorization information");
            }
            httpHeaders.add(HttpHeader.of("accept-header", "*" ));
        }
    }

    @Override
    public final void doReceiveHeadersCallback(List<HttpHeader> httpHeaders) {
        // Headers are printed only at debug level 3 or above.
        if (OEDebug.debug >= 3) {
            for (HttpHeader s : httpHeaders) {
                debugPrint("header: " + s.name() + "  " + s.value());
            }
        }
    }

    @Override
    public final void doRedirectReceivedCallback(String url, String oldUrl, int code) {
        // Unless feature 192 is enabled for the master user, each redirect target is checked with
        // isUrlValid against this browser. An invalid target is logged, posted as a system message
        // and replaced by an error page.
        boolean disableUrlValidation = UserData.getMasterUser().isFeatureEnabled(192);

        if ((!disableUrlValidation) && !JxBrowserSharedEngine.isUrlValid(Optional.of(browser), url)) {
            printRedirectReceivedCallbackMessages(url, oldUrl, code);
        }
    }

    /**
     * Writes to standard output as well as the system message, then loads the error page as a data
     * URL when the encoding is not empty.
     */
    private void printRedirectReceivedCallbackMessages(String url, String oldUrl, int code) {
        StringOut.println("*** unknown url redirected was detected, see redirected Url: " + url + ", old Url: " +
            oldUrl + ", code:  " +  code);
        String htmlErrorMessage = "Error loading resource, contact Rentazo Support";
        parentFrame.postSystemMessage(parentView.getSystemMessageServiceType(), 30, htmlErrorMessage, false, false);

        String html = HtmlUtil.getErrorMessageHtml(parentView.getTitle(), htmlErrorMessage);
        String dataUrl = HtmlUtil.encodeHtml(html);
        if (!dataUrl.isEmpty()) {
            browser.navigation().loadUrl(dataUrl);
        }

    }

    @Override
    public void doResponseStartedCallback(String url, int code) {
    }

    @Override
    public void doBeforeUrlRequestCallback(String url, String reqUrl, int code) {
    }

    private final boolean validateOriginAllowEmpty(List<HttpHeader> httpHeaders) {

        if ((config != null) && !config.isRentazoApp()) {
            debugPrintTpp("Not a Rentazo application, not validating OriginAllowEmpty", 2);
            return true;
        }

        boolean isOriginEmpty = true;
        boolean isOriginValid = false;
        HttpHeader originHeader = null;

        for (HttpHeader header : httpHeaders) {
            if (header.name().equalsIgnoreCase("Origin")) {
                originHeader = header;
                break;
            }
        }

        if (originHeader != null) {
            String origin = originHeader.value();
            if (origin != null && !origin.isEmpty()) {
                isOriginEmpty = false;
                // The trusted list comes from the view on every call and must not be null. Null
                // entries inside it are skipped.
                String [] trustedLoc = getTrustedLocations();
                for (int i=0; i < trustedLoc.length; i++) {
                    String listedURL = trustedLoc[i];
                    try {
                        URL originUrl = new URL(origin);
                        String hostString = originUrl.getHost();
                        if (listedURL != null && isHostInDomain(hostString, listedURL)) {
                            isOriginValid = true;
                            break;
                        }
                    } catch (Exception ex) {
                        isOriginValid = false;
                    }
                }
            }
        }
        if (isOriginEmpty == true) {
            isOriginValid = true;
        }
        if (!isOriginValid) {
            debugPrint("Error: Origin header: [" + originHeader.value() + "] not authorized");
        }
        return isOriginValid;
    }

    /**
     * Compares host and domain case-insensitively. A domain with a leading dot matches the bare
     * host and its subdomains: .example.com matches example.com and a.example.com. Without the
     * dot, example.com matches a.example.com but not badexample.com.
     */
    private static boolean isHostInDomain(String host, String domain) {
        if (host == null || domain == null || domain.isEmpty()) {
            return false;
        }
        String h = host.toLowerCase(Locale.ROOT);
        String d = domain.toLowerCase(Locale.ROOT);
        if (d.startsWith(".")) {
            return h.endsWith(d) || h.equals(d.substring(1));
        }
        return h.equals(d) || h.endsWith("." + d);
    }

    @Override
    public String[] getTrustedLocations() {
        return parentView.getTrustedLocations();
    }

    @Override
    public String[] getSendTokenLocations() {
        return parentView.getSendTokenLocations();
    }

    @Override
    public void requestFocusInWindow() {
        browserView.requestFocusInWindow();
    }

    public String getViewTitle() {
        return viewTitle;
    }

    public HtmlBaseFrame getParentFrame() {
        return parentFrame;
    }

    public HtmlBaseView getParentView() {
        return parentView;
    }

    /**
     * Object put on the JavaScript window so the page can call back into Java.
     */
    @JsAccessible
    public class JavaObject {

        /**
         * Entry point for the page. Messages that arrive after dispose are dropped silently, and
         * errors while handling a message are logged, not thrown back into JavaScript.
         */
        @JsAccessible
        public void callback(String jsonStringValue) {

            if (isDisposedDebug("JavaObject callback")) {
                // do nothing, the call will be ignored, no return value for javascript
                return;
            }

            try {
                if (messageBusConnection != null) {
                    messageBusConnection.handleMessageFromJavaScript(jsonStringValue);
                }
            } catch (Exception ex) {
                debugPrintException("Error processing received json message: " + jsonStringValue, ex);
            }
        }

        @JsAccessible
        public String getUser() {
            String userName = UserData.getMasterUser().getUserID();
            String domain = UserData.getMasterUser().getDomain();

            JSONUserObject user = new JSONUserObject(userName, domain);
            return user.toString();
        }
    }

    /**
     * Serialized by RentazoHttpUtil.objectToJsonString into the userobj local storage item.
     * updateLocalTokenInWebstore uses the no-argument constructor and then sets the fields
     * directly.
     */
    public class UserObject {
        String name;
        String domain;
        String bearertoken;

        public UserObject() {

        }

        public UserObject(String name, String domain, String bearertoken) {
            this.name = name;
            this.domain = domain;
            this.bearertoken = bearertoken;
        }
    }

    /**
     * Performs the actual load off the Swing thread after a second reachability check. It always
     * returns null, and done adds nothing to the default behaviour.
     */
    private class HtmlBaseLoadSwingWorker extends SwingWorker<Integer, String> {
        private String url = "";
        /**
         * Starts from the shared constant and is overwritten by setConnectionTimeOut before the
         * worker runs.
         */
        int connectionTimeOut = HtmlMessageBusConstants.connectionTimeOut;

        /**
         * Stores the URL and returns the error text from a verbose reachability check, or null
         * when the URL looks reachable.
         */
        public String setUrl(String loadUrl) {
            this.url = loadUrl;
            return urlReachable(this.url, true);
        }

        public void setConnectionTimeOut(int timeOut) {
            this.connectionTimeOut = timeOut;
        }

        @Override
        protected Integer doInBackground() throws Exception {

            // The check runs again here, in the background, and the URL is loaded only when it
            // passes. If it fails this time, nothing is loaded and no message is posted.
            if (urlReachable(url, false) == null) {
                loadURL(url);
            }
            return null;
        }

        private String urlReachable(String url, boolean verbose) {
            String retval = null;
            URL urlURL = null;
            try {
                if (verbose) {
                    debugPrint("url=" + url + ", connectionTimeOut=" + connectionTimeOut);
                }
                urlURL = new URL(url);
                int port = urlURL.getPort();
                if (port == -1) {
                    port = 443;
                    if ("http".equals(urlURL.getProtocol())) {
                        port = 80;
                    }
                }
                if (!CheckProxyServer.isDoProxy()&&
                    !HtmlUrlGenerator.isReachable(urlURL.getHost(), port, connectionTimeOut)) {
                    retval = "*** The URL: " + url + " is not reachable.";
                }
            } catch (Exception ex) {
                debugPrintException("urlReachable()", ex);

                // Each kind of exception gets its own message, printed to standard output as a
                // warning or error. Any other exception is returned as its toString text.
                if (ex instanceof MalformedURLException) {
                    retval = "*** The URL: " + url + " is not in a valid form.";
                    StringOut.println("WARNING", retval);
                } else if (ex instanceof IOException) {
                    String urlURLStr = (urlURL == null ? " missing URL " : urlURL.toString());
                    retval = "**** The connection to: " + urlURLStr + " could not be established.";
                    StringOut.println("ERROR", retval);
                } else if (ex instanceof IllegalArgumentException) {
                    retval = "***** The url: " + url + " is not a valid url.";
                    StringOut.println("ERROR", retval);
                } else {
                    retval = ex.toString();
                }
            }
            return retval;
        }

        @Override
        protected void done() {
            super.done();
        }

    }

    /**
     * Guava event bus handler, registered in initTokenHandling and unregistered in dispose. Each
     * token event asks the view to reload with the received token type unless the manager is
     * disposed.
     */
    private final class AccessTokenSubscriber {
        @Subscribe
        public void handleAccessTokenEvent(AccessTokenEvent event) {
            if (!isDisposedDebug("handleAccessTokenEvent")) {
                debugPrintTpp("access token received", 2);
                parentView.reloadBrowserAfterAccessTokenReceived(event.getTokenType());
            }
        }
    }

    @Override
    public IntegratedHtmlEntitlement getIntegratedHtmlEntitlement() {
        return parentView.getIntegratedHtmlEntitlement();
    }

    /**
     * Replaces the registry used for zoom events. It only affects the subscription if called
     * before initBrowserListeners, which subscribes on the registry present at that moment.
     */
    public void setZoomLevels(ZoomLevels zoomLevels) {
        this.zoomLevels = zoomLevels;
    }

}
