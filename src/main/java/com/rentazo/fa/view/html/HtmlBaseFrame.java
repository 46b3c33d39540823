/*
 * Abstract Swing frame that hosts one HtmlBaseView and forwards layout, tool bar, active-symbol,
 * settings and logon traffic to it. Subclasses supply the title, layout ID, cache subdirectory and
 * initView, and must call initialize once constructed. Initialization builds and lays out the
 * view, sizes the frame, reads the help URL and subscribes to logon and service-changed events, or
 * posts a server message if view creation throws. Logon messages are filtered to four IDs, and a
 * completed logon may first validate single sign-on and close the window on a user mismatch.
 */
package com.rentazo.fa.view.html;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.clicktrading.KeyboardTradingFocusHandler;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.html.HtmlMessageBusConstants;
import com.rentazo.fa.data.oe.OELogonDoneNotifier;
import com.rentazo.fa.data.oe.OELogonDoneSubscriber;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageLogon;
import com.rentazo.fa.data.oe.helpers.OEServiceChangedHandler;
import com.rentazo.fa.data.oe.listeners.OEServiceChangedListener;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NFrameType;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.systemstatus.SystemStatusFrame;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.service.entitlements.IntegratedHtmlEntitlement;
import com.rentazo.util.OEUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

/**
 * Basic HTML browser frame.
 */
public abstract class HtmlBaseFrame extends MainFrame implements HtmlMessageBusConstants,
        NeboParent, WindowListener, KeyboardTradingFocusHandler, HasActiveSymbol,
        OELogonDoneNotifier, OEServiceChangedHandler {

    protected static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
            "com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Base sizes of 600 by 400 scaled by ScaleUtil; initPrivate applies them through the
     * overridable default size getters.
     */
    private static final int DEFAULT_WIDTH = ScaleUtil.deriveSize(600);
    private static final int DEFAULT_HEIGHT = ScaleUtil.deriveSize(400);

    private OEServiceChangedListener serviceChangedListener;
    private HtmlOELogonDoneSubscriber loginListener;

    /**
     * Guards dispose: compareAndSet lets only the first call tear down, even when a direct dispose
     * and the one queued by sendCloseWindowEventAndDispose both run.
     */
    private AtomicBoolean disposed = new AtomicBoolean();
    /**
     * Set from initView's result. It stays null if initialization failed and is nulled again on
     * dispose, which is why the forwarding methods check for null first.
     */
    private HtmlBaseView htmlView;
    private HtmlDebugPrint debugLog = new HtmlDebugPrint();

    /**
     * Shared across all subclasses: every constructor takes the next value, so the first HTML
     * frame of any type gets 1, the next 2, and so on.
     */
    private static AtomicInteger instanceNumbers = new AtomicInteger(0);
    private int instanceNumber = 0;

    private IntegratedHtmlEntitlement integratedHtmlEntitlement;

    public HtmlBaseFrame() {
        instanceNumber = instanceNumbers.incrementAndGet();
    }

    public HtmlBaseFrame(final IntegratedHtmlEntitlement integratedHtmlEntitlement) {
        super(integratedHtmlEntitlement);
        instanceNumber = instanceNumbers.incrementAndGet();
        this.integratedHtmlEntitlement = integratedHtmlEntitlement;
    }

    public HtmlBaseFrame(Set<DockingState> dockingLayoutState) {
        super(dockingLayoutState);
        instanceNumber = instanceNumbers.incrementAndGet();
    }

    public HtmlBaseFrame(Set<DockingState> dockingLayoutState,
            final IntegratedHtmlEntitlement integratedHtmlEntitlement) {
        super(dockingLayoutState, integratedHtmlEntitlement);
        this.integratedHtmlEntitlement = integratedHtmlEntitlement;
        instanceNumber = instanceNumbers.incrementAndGet();
    }

    public HtmlBaseFrame(Set<DockingState> dockingLayoutState, NFrameType defaultFrameType) {
        super(dockingLayoutState, defaultFrameType);
        instanceNumber = instanceNumbers.incrementAndGet();
    }

    public HtmlBaseFrame(Set<DockingState> dockingLayoutState, NFrameType defaultFrameType,
            final IntegratedHtmlEntitlement integratedHtmlEntitlement) {
        super(dockingLayoutState, defaultFrameType, integratedHtmlEntitlement);
        this.integratedHtmlEntitlement = integratedHtmlEntitlement;
        instanceNumber = instanceNumbers.incrementAndGet();
    }

    protected boolean isDisposed() {
        return disposed.get();
    }

    public IntegratedHtmlEntitlement getIntegratedHtmlEntitlement() {
        return integratedHtmlEntitlement;
    }

    protected boolean hasIntegratedHtmlEntitlement() {
        return integratedHtmlEntitlement != null;
    }

    protected void setIntegratedHtmlEntitlement(IntegratedHtmlEntitlement integratedHtmlEntitlement) {
        this.integratedHtmlEntitlement = integratedHtmlEntitlement;
    }

    // PUBLIC METHODS

    protected static NFrameType makeModelessInDocking() {

        // Yields MODELESS_DIALOG only when the application-wide default frame type is DOCKING;
        // every other default yields DEFAULT.
        NFrameType frameType = NFrameType.DEFAULT;
        if (ILFrame.getDefaultFrameType() == NFrameType.DOCKING) {
            frameType = NFrameType.MODELESS_DIALOG;
        }
        return frameType;
    }

    /** {@inheritDoc} */
    @Override
    public abstract String getTitle();

    /** {@inheritDoc} */
    @Override
    public abstract String getLayoutID();

    public abstract String getDataCacheSubdir();

    /**
     * @return the view shown in this frame
     * @throws Exception
     */
    protected abstract HtmlBaseView initView() throws Exception;

    /**
     * This initialize method is used by the HTML Frames.
     *
     * This method must be called by the child class method: <code>
     * <br>
     * <br>#protected void initialize()
     * <br>{
     * <br>&nbsp;&nbsp;super.initialize();
     * <br>}
     * </code>
     */
    protected void initialize() {
        // No constructor here calls it, so a subclass that leaves it out gets a frame with no
        // view, no window listener and no event subscriptions.
        initPrivate();
    }

    /**
     * Creates the view and sets up the frame.
     */
    private void initPrivate() {

        String title = getTitle();
        // Set before initView so debug output during view creation already carries the unique
        // title, e.g. ExampleHTMLWindow.1.
        debugLog.initPrefix(getUniqueWindowTitle(), "Frame");

        try {
            // If this throws, every step below is skipped. htmlView stays null and no listener or
            // subscription is added, so the null checks elsewhere turn forwarding into no-ops.
            htmlView = initView();

            // add the browser to the layout after creation - just in
            // case
            // something in initView throws an exception
            addViewToLayout(htmlView);

            // set the inherent attributes of this element
            setTitle(title);

            setSize(getDefaultFrameWidth(), getDefaultFrameHeight());

            setResizable(true);
            // The frame is its own window listener; only windowClosing acts, by posting a
            // ClosedWindow event and disposing.
            addWindowListener(this);
            setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

            // set Help from Idea Link
            readHelpURL();
            // Subscriptions come last, so logon and service events only reach a frame whose view
            // was built and laid out.
            installListenersPrivate();

        } catch (Exception ex) {

            // send an event that the services are not available
            ServerMessageEvent event =
                    new ServerMessageEvent(this, 9, 0, 40,
                            "HTML Base Frame unable to initialize application resources " + title);

            // The failure is recorded in the system status frame and also broadcast as a
            // ServerMessage event. The exception is then logged, not rethrown, so the constructor
            // completes.
            SystemStatusFrame.addMessage(event);
            EventRegistry.postEvent("ServerMessage", event);

            // log the error
            StringOut.println("HTMLBaseFrame  unable to initialize application resources " + title
                    + ex.getMessage());
            StringOut.printException(ex);

        }
    }

    public String getUniqueWindowTitle() {

        // Spaces are stripped and the instance number appended: "Example HTML Window" as instance
        // 3 gives "ExampleHTMLWindow.3", and a null or all-space title falls back to
        // "HtmlDebug.3". Only the space character is removed, not tabs.
        String title = getTitle();
        if (title != null) {
            title = title.replaceAll(" ", "");
        }
        if (title == null || title.isEmpty()) {
            title = "HtmlDebug";
        }

        if (instanceNumber > 0) {
            title += "." + instanceNumber;
        }

        return title;
    }

    /**
     * Add the view to the frame. This may be overridden if the frame wants to customize the layout.
     */
    protected void addViewToLayout(HtmlBaseView view) {

        // Adds the htmlView field rather than the parameter; initPrivate assigns the field just
        // before calling, so both are the same object there.
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(htmlView, BorderLayout.CENTER);

    }

    public int getInstanceNumber() {
        return instanceNumber;
    }

    protected void resetTitle() {
        setTitle(getTitle());
    }

    public final HtmlBaseView getHtmlView() {
        return htmlView;
    }

    @Override
    public void dispose() {
        // Only the first call passes. Teardown unsubscribes first so no logon or service event
        // reaches a closing frame, then disposes the window, then cleans up and disposes the view
        // and clears the field.
        if (disposed.compareAndSet(false, true)) {
            uninstallListenersPrivate();
            super.dispose();
            if (htmlView != null) {
                htmlView.cleanup();
                htmlView.dispose();
                htmlView = null;
            }
        }
    }

    private void installListenersPrivate() {
        loginListener = new HtmlOELogonDoneSubscriber(this);
        loginListener.subscribe();
        serviceChangedListener = new OEServiceChangedListener(this, this);
        EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, serviceChangedListener);
    }

    private void uninstallListenersPrivate() {
        if (serviceChangedListener != null) {
            EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
            serviceChangedListener.setTarget(null);
            serviceChangedListener = null;
        }

        if (loginListener != null) {
            loginListener.unsubscribe();
            loginListener = null;
        }

    }

    @Override
    protected int getDefaultFrameWidth() {
        return DEFAULT_WIDTH;
    }

    @Override
    protected int getDefaultFrameHeight() {
        return DEFAULT_HEIGHT;
    }

    @Override
    public void loadLayout(String name, SettingsData layout) {
        super.loadLayout(name, layout);
        if (htmlView != null) {
            htmlView.loadLayout(name, layout);
        }
    }

    @Override
    public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);
        if (htmlView != null) {
            htmlView.saveLayout(name, layout);
        }
    }

    @Override
    public boolean isToolBarVisible() {
        return this.htmlView != null && this.htmlView.isToolBarVisible();
    }

    @Override
    public void toggleToolBar() {
        if (this.htmlView != null) {
            this.htmlView.toggleToolBar();
        }
    }

    @Override
    public void initDefaults() {
        if (this.htmlView != null) {
            this.htmlView.initDefaults();
        }
    }

    public void readHelpURL() {
        // The help URL is looked up in the inherited help bundle under the layout ID, e.g. key
        // ExampleHtmlF for the example frame.
        String newHelpExtURL = helpBundle.getString(getLayoutID());
        setHelpExtURL(newHelpExtURL);
    }

    /**
     * Utility functions.
     *
     */
    @Override
    public void returnFocus() {
        super.requestFocus();
    }

    @Override
    public void setStatus(int status) {
    }

    public void sendCloseWindowEventAndDispose() {
        /*
         * this needs to be on the event dispatch thread
         */
        SwingUtilities.invokeLater(() -> {
            ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);
            EventRegistry.postEvent("ClosedWindow", cWindowEvent);
            dispose();
        });
    }

    /*
     * WindowListener methods
     */
    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
        sendCloseWindowEventAndDispose();
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    @Override
    public List<String> getActiveSymbolList() {
        // A null view also fails instanceof, so the result is null both when there is no view and
        // when the view does not implement HasActiveSymbol.
        if (htmlView instanceof HasActiveSymbol) {
            return ((HasActiveSymbol) htmlView).getActiveSymbolList();
        }
        return null;
    }

    @Override
    public void setActiveSymbol(String subscribeStr) {
        if (htmlView instanceof HasActiveSymbol) {
            ((HasActiveSymbol) htmlView).setActiveSymbol(subscribeStr);
        }
    }

    @Override
    public void handleServiceMessage(OEServiceChangedEvent event) {

        if (htmlView != null) {
            // The service is cast to String and compared case-insensitively; only
            // global.defaults.changed is acted on.
            String service = (String) event.getService();

            // just update the properties on a global defaults change
            if (service.equalsIgnoreCase("global.defaults.changed")) {
                // handle the change on the EDT
                InvokeSwing.now(() -> handleGlobalSettingsChanged());
            }
        }
    }

    protected void handleGlobalSettingsChanged() {
        if (htmlView != null) {
            htmlView.handleGlobalSettingsChanged();
        }
    }


    /**
     * Filters which logon messages reach this frame: only IDs 65, 61701, 7 and 12 pass, and null
     * never does. Each notify method below then checks for its own subset of these IDs.
     */
    private class HtmlOELogonDoneSubscriber extends OELogonDoneSubscriber {
        public HtmlOELogonDoneSubscriber(OELogonDoneNotifier notifier) {
            super(notifier);
        }

        @Override
        public boolean allowMessage(OEMessage message) {
            if (message != null) {
                return ((message.getID() == 65) || (message.getID() == 61701)
                        || (message.getID() == 7) || (message.getID() == 12));
            }
            return false;
        }
    }


    @Override
    public void notifyLogonDone(OEMessage message) {

        if (htmlView != null) {
            // Stays true unless the view asks for single sign-on validation, so views that do not
            // ask never close here.
            boolean isValid = true;

            if (htmlView.shouldValidateSingleSignon()) {
                isValid = validateSingleSignOnEnvironment();
            }

            if (isValid) {
                // Only ID 65 is forwarded; any other allowed ID arriving here, e.g. 7, is dropped
                // even when validation passed.
                if (message.getID() == 65) {
                    htmlView.notifyLogonDone(message);
                }
            } else {
                // On a user mismatch the message is posted with show true, then the window closes
                // through the same queued path as a user close.
                String error = getTitle()
                        + " closed - Auth and OE User mismatch. Requires single sign on.";
                postSystemMessage(0, 40, error, true /* show */, false);
                sendCloseWindowEventAndDispose();
            }
        }
    }

    @Override
    public void notifyLogonFailed(OEMessage message) {
        // Only ID 61701 counts as a failed logon; it is written to the frame's debug log before
        // reaching the view.
        if (htmlView != null && (message.getID() == 61701)) {
            debugPrint("notifyLogonFailed --> " + message.getInfo());
            htmlView.notifyLogonFailed(message);
        }
    }

    @Override
    public void notifyDisconnect(OEMessage message) {
        // IDs 12 and 7 are both treated as a disconnect and forwarded after a debug log line.
        if (htmlView != null && ((message.getID() == 12)
                || (message.getID() == 7))) {
            debugPrint("notifyDisconnect --> " + message.getInfo());
            htmlView.notifyDisconnect(message);
        }
    }

    public static final boolean hasToken(boolean includePingFedCheck) {

        boolean hasPrimary = false;
        boolean hasPingFed = false;

        DataSource userData = UserData.getMasterUser();
        if (userData != null) {

            CryptStore primaryToken = userData.getUserAccessToken();
            CryptStore pingFedToken = userData.getUserAccessToken(true);

            hasPrimary = primaryToken != null && !primaryToken.isNullOrEmpty();
            hasPingFed = pingFedToken != null && !pingFedToken.isNullOrEmpty();
        }


        // Without a master user both flags are false. Example: an empty primary token with a
        // PingFed token present gives true when PingFed is included and false otherwise.
        if (includePingFedCheck) {
            return hasPrimary || hasPingFed;
        } else {
            return hasPrimary;
        }
    }

    /** delegate */
    public static final boolean validateSingleSignOnEnvironment() {
        // Short-circuits in order: the user names are compared only under shared login, and system
        // consistency is checked last.
        return isSingleSignOn() && checkIsMDAndOEUsersEqual() && checkIfSystemConsistant();
    }

    public static final boolean isSingleSignOn() {
        return UserData.getMasterUser().isSharedLogin();
    }

    /** Part of preventing cross user in SSO mode. */
    public static final boolean checkIsMDAndOEUsersEqual() {
        // No OE logon means no match. Otherwise the OE user name and the user part of the master
        // user's user-and-domain are compared ignoring case, so Trader1 and trader1 match.
        Object oeLogon = UserData.getMasterUser().getOELogon();
        if (oeLogon == null) {
            return false;
        }
        String oeUserName = ((OEMessageLogon) oeLogon).getUsername();
        String mdUserName = UserData.getMasterUser().getUserAndDomain().getUser();
        return oeUserName.equalsIgnoreCase(mdUserName);
    }

    public static final boolean checkIfSystemConsistant() {
        return OEUtil.isOESystemConsistant();
    }

    protected void debugPrint(String text) {
        debugLog.print(text);
    }

    protected void debugPrint(String text, int minLevel) {
        debugLog.print(text, minLevel);
    }

    protected void debugPrintException(String text, Exception ex) {
        debugLog.printException(text, ex);
    }

    public void postSystemMessage(int serviceType, int severity, String error, Boolean show,
            Boolean showAll) {
        // The event source is a new plain Object rather than this frame, and serviceType is
        // narrowed to short, so values above 32767 wrap; for example, 70000 becomes 4464.
        ServerMessageEvent event =
                new ServerMessageEvent(new Object(), 8,
                        (short) serviceType, severity, error);
        event.setShowDialog(show);
        event.setShowDialogOnlyForAll(showAll);
        EventRegistry.postEvent("ServerMessage", event);
    }
}
