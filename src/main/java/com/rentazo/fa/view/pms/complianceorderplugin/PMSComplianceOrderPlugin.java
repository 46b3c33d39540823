package com.rentazo.fa.view.pms.complianceorderplugin;

import com.fasterxml.jackson.annotation.JsonRawValue;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.html.HtmlMessageBusConstants;
import com.rentazo.fa.data.html.Symbol;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.pms.complianceorderplugin.PMSComplianceEntitlements;
import com.rentazo.fa.data.pms.complianceorderplugin.PMSCompliancePluginObjects;
import com.rentazo.fa.data.pms.complianceorderplugin.PMSComplianceService;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.ExcludeAutoFont;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NWrappingLabel;
import com.rentazo.fa.view.common.ui.PackHorizontally;
import com.rentazo.fa.view.common.ui.PackVertically;
import com.rentazo.fa.view.html.HtmlBaseFrame;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.fa.view.html.HtmlBrowserManagerConfig;
import com.rentazo.fa.view.html.HtmlMessageBusAPI;
import com.rentazo.fa.view.html.HtmlMessageBusConnection;
import com.rentazo.fa.view.html.HtmlMessageBusObject;
import com.rentazo.fa.view.html.HtmlMessageBusStandardAPI;
import com.rentazo.fa.view.html.HtmlUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.pms.complianceorderplugin.results.PMSComplianceResultsDialog;
import com.rentazo.html.service.RentazoHttpUtil;
import com.rentazo.service.entitlements.IntegratedHtmlEntitlement;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Compliance panel for one order ticket. The check path runs the blocking message-bus round trips
 * and the service call on CompletableFuture's common pool and posts results back with
 * SwingUtilities.invokeLater. The cached ticket fields, pluginValues and complianceCheckResponse
 * are the state shared between those threads and the Swing side.
 */
public class PMSComplianceOrderPlugin extends JPanel {

    /**
     * The leading and trailing spaces pad the button labels inside the colored buttons.
     */
    private static final String TITLE = "Pretrade Compliance Check";
    private static final String CHECK_COMPLIANCE_BUTTON = " Check Compliance ";
    private static final String COMPLIANCE_RESULTS_BUTTON = " Compliance Results ";

    /**
     * Shown in the status label when the HTML view returns no values object at all.
     */
    private static final String GET_VALUES_ERROR = "Unable to get values for " + TITLE;
    /**
     * Shown when the check button is pressed before any order information with a symbol has
     * arrived.
     */
    private static final String NO_SYMBOL_ERROR = "Missing Symbol security information for " + TITLE;

    /**
     * Extra room added to the plugin's reported preferred size in setViewPreferredSize, so padding
     * and scrollbars fit without clipping the page.
     */
    private static final int WIDTH_ADJUSTMENT = ScaleUtil.deriveSize(20);
    private static final int HEIGHT_ADJUSTMENT = ScaleUtil.deriveSize(10);

    /**
     * Default frame size, the fallback when the plugin reports no usable size, and the width cap
     * for montage, options and docked layouts.
     */
    private static final int DEFAULT_WIDTH = ScaleUtil.deriveSize(500);
    private static final int DEFAULT_HEIGHT = ScaleUtil.deriveSize(100);

    /**
     * Caps on the scroll pane viewport; the height cap is raised to PLUGIN_MAX_PREF_HEIGHT when
     * the panel becomes the target view.
     */
    private static final int PLUGIN_SCROLLPANE_MAX_WIDTH = ScaleUtil.deriveSize(800);
    private static final int PLUGIN_SCROLLPANE_MAX_HEIGHT = ScaleUtil.deriveSize(500);
    /**
     * Tighter viewport height used only when the parent is an OE montage view.
     */
    private static final int PLUGIN_OEMONTAGE_MAX_HEIGHT = ScaleUtil.deriveSize(200);
    /**
     * Upper bound applied to any preferred size the plugin reports, both at startup and when it
     * sends set-preferred-size.
     */
    private static final int PLUGIN_MAX_PREF_WIDTH = ScaleUtil.deriveSize(2000);
    private static final int PLUGIN_MAX_PREF_HEIGHT = ScaleUtil.deriveSize(1500);

    /**
     * Passed to the hidden host frame so that, if shown, it opens as a floating window rather than
     * docking.
     */
    private static final Set<DockingState> DOCKING_LAYOUT_STATE = EnumSet.of(DockingState.ALWAYS_OPEN_AS_FLOATING);

    /**
     * Loaded once in initComponents; each stays null if its SVG fails to load, and the status
     * label then simply shows no icon.
     */
    private Icon greenCheckIcon, redErrorIcon, warningIcon;

    /**
     * Created in initComponents, so resetComplianceCheckStatus and updateComplianceStatus must not
     * run before initialization.
     */
    private NLabel statusIconLabel;
    private MyWrappingLabel complianceMessageLabel = new MyWrappingLabel();
    private NColoredButton complianceCheckButton = new NColoredButton(CHECK_COMPLIANCE_BUTTON);
    private NColoredButton complianceResultsButton = new NColoredButton(COMPLIANCE_RESULTS_BUTTON);

    /**
     * Used to detect an OEView for sizing rules, as the owner of the select-side dialog and as the
     * parent of the results dialog; dispose clears it.
     */
    private Container parentView;
    private String parentViewName;
    /**
     * Both are set in getPluginViewPanel only outside wizard mode; pluginView is the view the
     * frame created, and the outer class talks to the HTML page only through it.
     */
    private PMSOrderPluginHtmlFrame pluginFrame;
    private PMSOrderPluginHtmlView pluginView;
    private CappedSizeScrollPane pluginScrollPane;
    /**
     * In wizard mode a fixed placeholder panel replaces the HTML view, no button listeners are
     * added, and isActive always reports false.
     */
    private boolean isCustomTicketWizard;
    /**
     * When set, each active setOrderInformation call reloads the default layout, the viewport
     * height cap is raised, and check requests carry request type 1 instead of 2.
     */
    private boolean isTargetView = false;
    /**
     * Set by either layout load path or the first setOrderInformation, so the default layout is
     * pushed automatically only once outside the target view.
     */
    private boolean loadLayoutCalled = false;

    // current order information cache values
    private SymbolData ticketSymbolData = null;
    /**
     * Last order values seen, already converted to plugin side and order-type ids; the change
     * checks compare against these and getOrderParams copies them into the request.
     */
    private int ticketOrderQuantity = 0;
    private int ticketOrderSide = 0;
    private int ticketOrderType = 0;
    private double ticketOrderPrice = 0;
    /**
     * Side used for the latest check and for button colors after a status update; unlike
     * ticketOrderSide it keeps its last non-zero value from the ticket, or the side picked in the
     * select-side dialog.
     */
    private int complianceCheckSide = 0;

    // last get values
    private PluginGetValues pluginValues = null;

    // last compliance results; (reset on order params change that needs re-check)
    private PMSCompliancePluginObjects.PMSComplianceResults complianceCheckResponse = null;

    // retriggerable timer to send order information (to avoid too frequent updates)
    private OrderInfoRetriggerableTimer orderInfoRetriggerableTimer = new OrderInfoRetriggerableTimer();

    /**
     * Atomic so that initialization and disposal each happen at most once even if called from
     * different threads.
     */
    private final AtomicBoolean isDisposed = new AtomicBoolean(false);
    private final AtomicBoolean isInitialized = new AtomicBoolean(false);

    /**
     * Two-argument form is never wizard mode and builds its components immediately.
     */
    public PMSComplianceOrderPlugin(Container parentView, String parentViewNameDebug) {
        this(parentView, parentViewNameDebug, false);
        initializeNow();
    }

    /**
     * Only records its arguments; the Swing components and the HTML frame are built later by
     * initializeNow.
     */
    public PMSComplianceOrderPlugin(Container parentView, String parentViewNameDebug, boolean isCustomTicketWizard) {
        this.parentView = parentView;
        this.parentViewName = parentViewNameDebug;
        this.isCustomTicketWizard = isCustomTicketWizard;

        // for debug purposes
        String msg =  "PretradeCompliancePlugin - " + this.parentViewName + " -  wrapper created #"
                + System.identityHashCode(PMSComplianceOrderPlugin.this);
        StringOut.println(msg);
    }

    /**
     * The compare-and-set makes this run once. If dispose came first, the flag still flips to true
     * but no components are built, and isActive stays false because the disposed flag is set.
     */
    public void initializeNow() {
        // not initialized yet
        if (isInitialized.compareAndSet(false, true)) {

            // init wrapper
            if (!isDisposed.get()) {
                String msg =  "PretradeCompliancePlugin - " + this.parentViewName
                        + " -  wrapper initializing components now #"
                        + System.identityHashCode(PMSComplianceOrderPlugin.this);
                StringOut.println(msg);
                initComponents();
            }
        }
    }

    public boolean isInitialized() {
        return isInitialized.get();
    }

    /**
     * Gate for every public entry point that touches pluginView or the Swing components.
     */
    private boolean isActive() {
        return ((isInitialized.get()) && !isCustomTicketWizard && !isDisposed.get());
    }

    /**
     * Layout persistence is handed to the HTML view, which stores the page state under a
     * plugin-specific suffix.
     */
    public void saveLayout(String name, SettingsData layout) {
        if (!isActive()) return;
        pluginView.saveLayout(name, layout);
    }

    public void loadLayout(String name, SettingsData layout) {
        if (!isActive()) return;
        pluginView.loadLayout(name, layout);
    }

    /**
     * The flag is stored even when inactive so later calls see it; while active, true raises the
     * viewport height cap, and false leaves the current cap as it is.
     */
    public void setTargetView(boolean isTargetView) {
        this.isTargetView = isTargetView;

        if (!isActive()) return;

        if ((isTargetView) && (pluginScrollPane != null)) {
            pluginScrollPane.setMaxHeight(PLUGIN_MAX_PREF_HEIGHT);
        }
    }

    /**
     * Runs once. Stopping the timer first prevents a pending tick from sending messages to a view
     * being torn down; if the panel was never initialized, only the disposed flag changes.
     */
    public void dispose() {
        if (this.isDisposed.compareAndSet(false, true)) {

            // not initialized yet - no resources
            if (!this.isInitialized.get()) return;

            // stop any running timers and release any resources, dispose owned objects
            this.orderInfoRetriggerableTimer.dispose();

            // release frame and view
            if (this.pluginFrame != null) {
                this.pluginFrame.dispose();
            }
            this.pluginFrame = null;
            this.pluginView = null;

            // clear any references (help GC)
            this.parentView = null;
            this.ticketSymbolData = null;
            this.pluginValues = null;
            this.complianceCheckResponse = null;
        }
    }

    /**
     * Scroll pane whose preferred size follows its content but stops at caps and always reserves
     * room for the vertical scrollbar. Example with maxW 800 and maxH 500: content preferring
     * 900x300 gives a viewport of 800x300 plus both scrollbar widths, since 900 exceeds 800.
     * Inside a docked OE view the width drops further to min(800, DEFAULT_WIDTH), and the
     * horizontal bar is counted too.
     */
    public class CappedSizeScrollPane extends JScrollPane {

        private int maxW, maxH;

        public CappedSizeScrollPane(Component view, int maxW, int maxH) {
            super(view);
            this.maxW = maxW;
            this.maxH = maxH;

            super.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            super.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        }

        /**
         * Only stores the value; the new cap takes effect at the next layout pass that asks for
         * the preferred size.
         */
        public void setMaxHeight(int inMaxH) {
            this.maxH = inMaxH;
        }

        @Override
        public Dimension getPreferredSize() {

            Component view = this.getViewport().getView();
            // An empty viewport counts as 0x0, so the result is just scrollbars plus insets.
            Dimension viewPref = (view != null) ? view.getPreferredSize() : new Dimension(0, 0);

            OEView oeView = null;
            // The montage, options and docking rules apply only when the owning container is an
            // OEView.
            if (PMSComplianceOrderPlugin.this.parentView instanceof OEView) {
                oeView = ((OEView) PMSComplianceOrderPlugin.this.parentView);
            }

            // cap to max size in width/height to ensure good layout
            int desiredViewportW = Math.min(viewPref.width, maxW);
            int desiredViewportH = Math.min(viewPref.height, maxH);

            // special rule here for OE Montage
            if ((oeView != null) && oeView.isOEMontage()) {
                desiredViewportH = Math.min(desiredViewportH, PLUGIN_OEMONTAGE_MAX_HEIGHT);
            }

            int vScrollbarW = getVerticalScrollBar().getPreferredSize().width;
            int hScrollbarH = getHorizontalScrollBar().getPreferredSize().height;
            boolean vScrollbarNeeded = true;  // assume vertical scrollbar is always needed for Compliance plugins
            // The horizontal bar is counted only when the content is wider than the cap, or later
            // when the width is forced down to the default.
            boolean hScrollbarNeeded = viewPref.width > maxW;

            if (oeView != null) {
                boolean useDefaultWidth = oeView.isOEMontage() || oeView.isOptionsComboView()
                        || (oeView.isDockingLayout() && oeView.isDocked());

                // OE Montage, Options view, or docked in a docking layout: cap to the default width
                if (useDefaultWidth) {
                    desiredViewportW = Math.min(desiredViewportW, DEFAULT_WIDTH);
                    hScrollbarNeeded = true;
                }
            }

            // Insets are added last so that the border never eats into the capped viewport size.
            Insets insets = this.getInsets();
            int prefW = desiredViewportW + (vScrollbarNeeded ? vScrollbarW : 0) + insets.left + insets.right;
            int prefH = desiredViewportH + (hScrollbarNeeded ? hScrollbarH : 0) + insets.top + insets.bottom;

            return new Dimension(prefW, prefH);
        }
    }

    /**
     * Hidden HtmlBaseFrame used only as the host of the HTML view. Its mainContentPane is taken
     * out and placed in the plugin's scroll pane, while the frame itself stays invisible.
     */
    private class PMSOrderPluginHtmlFrame extends HtmlBaseFrame {

        public static final String LAYOUT_ID = "PMSCompliancePlugin";
        public static final String DATA_CACHE_SUBDIR = "PMSCompliancePlugin";

        private PMSOrderPluginHtmlView pluginView;
        private JPanel mainContentPane = null;

        /**
         * The outer class reads pluginView straight after this constructor returns, and pluginView
         * is assigned only in initView.
         */
        public PMSOrderPluginHtmlFrame() {
            super(DOCKING_LAYOUT_STATE);
            constructorInit();
            setVisible(false);
        }

        @Override
        public void dispose() {
            super.dispose(); // Dispose the HtmlBaseFrame super class
            pluginView = null;
        }

        private void constructorInit() {

            // mainContentPane must exist before super.initialize, because addViewToLayout adds the
            // view into it.
            mainContentPane = new JPanel(new BorderLayout());
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(mainContentPane, BorderLayout.CENTER);

            // The entitlement is set before initialization, and getViewURL later asks for the same
            // entitlement to find the page URL.
            super.setIntegratedHtmlEntitlement(PMSComplianceEntitlements.getPMSPluginEntitlement());

            // Initialize HtmlBaseFrame super class
            super.initialize();
        }

        /**
         * Each call resets the panel to the default frame size; the plugin's real size arrives
         * later through setViewPreferredSize.
         */
        public JPanel getMainContentPane() {

            // set initial size
            int w = getDefaultFrameWidth();
            int h = getDefaultFrameHeight();
            mainContentPane.setPreferredSize(new Dimension(w, h));

            return mainContentPane;
        }

        /**
         * Ignores null sizes and sizes of 20 or less on either axis, caps each axis, adds the
         * padding adjustments, then applies the result on the event thread. Where deriveSize
         * returns its argument, 2500x40 becomes 2000x40 and then 2020x50. After applying, the
         * enclosing view or dialog is asked to repack.
         */
        public void setViewPreferredSize(final Dimension inPref) {
            if ((inPref == null) || (inPref.width <= 20) || (inPref.height <= 20)) return;

            // cap to max size in width/height to ensure good layout
            int prefWidth = inPref.width;
            int prefHeight = inPref.height;
            if (prefWidth > PLUGIN_MAX_PREF_WIDTH) prefWidth = PLUGIN_MAX_PREF_WIDTH;
            if (prefHeight > PLUGIN_MAX_PREF_HEIGHT) prefHeight = PLUGIN_MAX_PREF_HEIGHT;

            // add sufficient buffer for padding and scrollbars in pref size
            final Dimension newPref = new Dimension(prefWidth + WIDTH_ADJUSTMENT, prefHeight + HEIGHT_ADJUSTMENT);
            SwingUtilities.invokeLater(() -> {
                        mainContentPane.setPreferredSize(newPref);
                        mainContentPane.revalidate();
                        mainContentPane.repaint();

                        // if packer, repack Window or container view if needed
                        pluginPreferredSizeChanged();
                    }
            );
        }

        @Override
        protected HtmlBaseView initView() {
            // Keeps a typed reference to the view so the outer class can reach its send and layout
            // methods.
            pluginView = new PMSOrderPluginHtmlView(this);
            return pluginView;
        }

        @Override
        protected void addViewToLayout(HtmlBaseView view) {
            // A null view adds nothing, which leaves the content pane empty.
            if (view != null) {
                mainContentPane.add(view);
            }
        }

        @Override
        public String getTitle() {
            return TITLE;
        }

        @Override
        public String getLayoutID() {
            return LAYOUT_ID;
        }

        @Override
        public String getDataCacheSubdir() {
            return DATA_CACHE_SUBDIR;
        }

        @Override
        protected int getDefaultFrameWidth() {
            return DEFAULT_WIDTH;
        }

        @Override
        protected int getDefaultFrameHeight() {
            return DEFAULT_HEIGHT;
        }

        /**
         * The three overrides below do nothing, so the hidden frame ignores connection events and
         * close requests.
         */
        @Override
        public void notifyDisconnect(OEMessage message) {
            // no action on disconnect
        }

        @Override
        public void notifyLogonDone(OEMessage message) {
            // no action on logon
        }

        @Override
        public void sendCloseWindowEventAndDispose() {
            // no action on close
        }

        /**
         * Delegates directly to the view, which assumes initView has already run.
         */
        @Override
        public void saveLayout(String name, SettingsData layout) {
            pluginView.saveLayout(name, layout);
        }

        @Override
        public void loadLayout(String name, SettingsData layout) {
            pluginView.loadLayout(name, layout);
        }
    }

    /**
     * HTML view that hosts the plugin page and talks to it through a custom message bus API.
     * Outgoing messages sent before the page is ready are kept in sendWhenReadyList and replayed
     * in order when setReady(true) arrives.
     */
    private class PMSOrderPluginHtmlView extends HtmlBaseView {

        /**
         * Key used to look for a URL config redirect; without a redirect, the entitlement URL is
         * loaded.
         */
        private static final String URL_APPLICATION_NAME = "pms-plugin-example";
        /**
         * Suffix added to layout names so the plugin's state keys do not collide with the host
         * view's own keys.
         */
        private static final String PMS_PLUGIN_PREFIX_LID = ".pms-compliance-plugin";
        /**
         * Settings id under which the state saved for the default layout is stored in the master
         * user's settings collection 0.
         */
        private static final String PMS_PLUGIN_DEFAULT_LAYOUT_ID = "PMSCompliancePluginFDefault";

        /**
         * Guards sendWhenReadyList; the send methods re-check isReady under this lock, so a
         * message is either queued before the drain in setReady or sent directly.
         */
        private Object sendWhenReadyLock = new Object();
        private List<Runnable> sendWhenReadyList = new ArrayList<>();

        private CustomMessageBusAPI customMessageBusAPI = new CustomMessageBusAPI();

        private PMSOrderPluginHtmlFrame parentFrame;

        /**
         * Last non-empty state from the page, so a save that happens while the page reports empty
         * state still writes the previous value.
         */
        private String lastKnownState = null;

        public PMSOrderPluginHtmlView(PMSOrderPluginHtmlFrame parent) {
            super(parent);
            this.parentFrame = parent;

            excludeLayoutState = true;

            // set the supported features
            HtmlBaseSupportedFeatures supported = new HtmlBaseSupportedFeatures();
            // All standard view features are turned off and symbol cycling is disabled; the plugin
            // gets only the custom message types below.
            supported.setDisableAll();
            supported.setEnableCycleSymbol(false);
            super.setSupportedFeatures(supported);

            // do not respond to the ready message
            super.setRespondToReadyMessage(false);

            // initialize the view with the Rentazo app browser config
            HtmlBrowserManagerConfig bconfig = HtmlBrowserManagerConfig.getRentazoAppInstance();
            super.initialize(bconfig);

            // set custom API for this view to define what message types the view supports
            messageBusConnection.setCustomMessageBusAPI(customMessageBusAPI);
        }

        @Override
        public void dispose() {
            super.dispose(); // Dispose the HtmlBaseView super class
            parentFrame = null;
        }

        /**
         * Returns null when there is no redirect and the user has no plugin entitlement.
         */
        @Override
        public String getViewURL() {
            // use the entitlement URL unless there is a URL config redirect
            if (!super.hasUrlConfigRedirect(URL_APPLICATION_NAME)) {
                IntegratedHtmlEntitlement entitlement = PMSComplianceEntitlements.getPMSPluginEntitlement();
                if (entitlement != null) {
                    return entitlement.getUrl();
                } else {
                    return null;
                }
            } else {
                return super.getDefaultViewURL(URL_APPLICATION_NAME, null);
            }
        }

        @Override
        public void setReady(boolean isReadyNow, boolean finishPostReadyActions) {
            // The super call comes first so that the ready state is in place before the queue is
            // drained.
            super.setReady(isReadyNow, finishPostReadyActions); // Call the super class to handle all the Ready state stuff

            if (isReadyNow) {
                // send our stuff we queued now that we are "Ready"
                List<Runnable> runnableList = null;
                // The queue is copied and cleared under the lock, then run outside it, so the
                // sends do not hold the lock; each runnable's exception is logged and the rest
                // still run.
                synchronized (sendWhenReadyLock) {
                    if (!sendWhenReadyList.isEmpty()) {
                        runnableList = new ArrayList<>(sendWhenReadyList);
                        sendWhenReadyList.clear();
                    }
                }

                if ((runnableList != null) && (!runnableList.isEmpty())) {
                    for (Runnable runnable : runnableList) {
                        try {
                            runnable.run();
                        } catch (Exception ex) {
                            String msg = "Runnable had exception when sending to message bus: " + ex.getMessage();
                            StringOut.println(msg);
                        }
                    }
                }

                // get the view preferred size initially, and set frame widths
                CompletableFuture.runAsync(() -> {
                    if (super.isDisposed()) return;

                    Dimension pref = getViewInitialPreferredSizeBlocking();
                    if (super.isDisposed()) return;

                    this.parentFrame.setViewPreferredSize(pref);
                });
            }
        }

        /**
         * Double-checked readiness: the first check avoids the lock in the common case, and the
         * second check under the lock closes the gap against a concurrent setReady drain. Queued
         * messages keep their relative order with the other queued sends.
         */
        public void sendOrderInformation(PluginOrderInfo orderInfo) {
            boolean ready = this.isReady();
            if (!ready) {
                synchronized (sendWhenReadyLock) {
                    // check ready again, if now ready immediately send the message
                    ready = this.isReady();
                    if (!ready) {
                        debugPrint( "send \"order-info\": plugin Not Ready; queueing for later when Ready" );
                        sendWhenReadyList.add(() -> {
                            debugPrint( "send \"order-info\" now when Ready" );
                            customMessageBusAPI.sendOrderInformation(orderInfo);
                        });
                    }
                }
            }

            // if ready, send immediately
            if (ready) {
                customMessageBusAPI.sendOrderInformation(orderInfo);
            }
        }

        public void sendResetValues() {
            boolean ready = this.isReady();
            if (!ready) {
                synchronized (sendWhenReadyLock) {
                    // check ready again, if now ready immediately send the message
                    ready = this.isReady();
                    if (!ready) {
                        debugPrint( "send \"reset-values\": plugin Not Ready; queueing for later when Ready" );
                        sendWhenReadyList.add(() -> {
                            debugPrint( "send \"reset-values\" now when Ready" );
                            customMessageBusAPI.sendResetValues();
                        });
                    }
                }
            }

            // if ready, send immediately
            if (ready) {
                customMessageBusAPI.sendResetValues();
            }
        }

        public void sendSetValues(PluginSetValues values) {
            boolean ready = this.isReady();
            if (!ready) {
                synchronized (sendWhenReadyLock) {
                    // check ready again, if now ready immediately send the message
                    ready = this.isReady();
                    if (!ready) {
                        debugPrint( "send \"set-values\": plugin Not Ready; queueing for later when Ready" );
                        sendWhenReadyList.add(() -> {
                            debugPrint( "send \"set-values\" now when Ready" );
                            customMessageBusAPI.sendSetValues(values);
                        });
                    }
                }
            }

            // if ready, send immediately
            if (ready) {
                customMessageBusAPI.sendSetValues(values);
            }
        }

        /**
         * Same queue-or-send pattern as the message sends, but what runs is loadDefaultLayoutNow
         * rather than a bus message.
         */
        public void sendLoadDefaultLayout() {
            boolean ready = this.isReady();
            if (!ready) {
                synchronized (sendWhenReadyLock) {
                    // check ready again, if now ready immediately send the layout
                    ready = this.isReady();
                    if (!ready) {
                        sendWhenReadyList.add(() -> {
                            debugPrint( "send \"load default layout\" now when Ready" );
                            loadDefaultLayoutNow();
                        });
                    }
                }
            }

            // if ready, load now
            if (ready) {
                loadDefaultLayoutNow();
            }
        }

        /**
         * Uses the page's answer only when both axes exceed 20 and otherwise falls back to the
         * default size; both results are then capped. For example, a reply of 15x300 falls back to
         * the default size, while 3000x100 keeps its height and has its width cut to
         * PLUGIN_MAX_PREF_WIDTH.
         */
        private Dimension getViewInitialPreferredSizeBlocking() {
            Dimension currentPluginPrefSize = new Dimension();

            // ask the plugin for its preferred size; fall back to the default size if unavailable
            HtmlViewSizeObject prefSize = customMessageBusAPI.getViewPreferredSizeBlocking();
            if ((prefSize != null) && (prefSize.width > 20) && (prefSize.height > 20)) {
                currentPluginPrefSize.width = prefSize.width;
                currentPluginPrefSize.height = prefSize.height;
            } else {
                currentPluginPrefSize.width = DEFAULT_WIDTH;
                currentPluginPrefSize.height = DEFAULT_HEIGHT;
            }

            // cap to max size in width/height to ensure good layout
            if (currentPluginPrefSize.width > PLUGIN_MAX_PREF_WIDTH) currentPluginPrefSize.width = PLUGIN_MAX_PREF_WIDTH;
            if (currentPluginPrefSize.height > PLUGIN_MAX_PREF_HEIGHT) currentPluginPrefSize.height = PLUGIN_MAX_PREF_HEIGHT;

            return currentPluginPrefSize;
        }

        /**
         * Blocks until the page answers the get-values call; see getValuesBlocking for the failure
         * result.
         */
        public PluginGetValues getComplianceValuesBlocking() {
            return customMessageBusAPI.getValuesBlocking();
        }

        @Override
        protected void initToolBar() {
            // there is no toolbar here
        }

        @Override
        public void setFont(Font inFont) {
            super.setFont(inFont);
        }

        /**
         * A non-empty state from the page refreshes lastKnownState, and an empty one is replaced
         * by it. finishLoadLayout later sets lastKnownState to "" so the substitution stops.
         */
        @Override
        public String getStateForLayout() {
            String state = super.getStateForLayout();
            if ((state != null) && (!state.isEmpty())) {
                lastKnownState = state;
            }

            // if empty, use last value if available
            else if ((lastKnownState != null) && (!lastKnownState.isEmpty())) {
                state = lastKnownState;
            }

            return state;
        }

        @Override
        public void setState(String state) {
            super.setState(state);
        }

        @Override
        public String getState() {
            return super.getState();
        }

        /**
         * Saves nothing until the page frame is loaded or when the state is empty. A name
         * containing "FDefault" writes the state into the dedicated default settings entry; any
         * other name writes it into the given layout. For example, a name of "X" stores the key
         * "X.pms-compliance-plugin.state".
         */
        @Override
        public void saveLayout(String name, SettingsData layout) {
            if (!isFrameLoaded()) return;

            String state = getStateForLayout();
            if ((state != null) && (!state.isEmpty())) {
                name += PMS_PLUGIN_PREFIX_LID;

                // if Default, save Default state in it's own setting; else, include state with region layout
                if (name.contains("FDefault")) {
                    SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
                    SettingsData settingsData = settingsCollection.get(PMS_PLUGIN_DEFAULT_LAYOUT_ID);
                    if (settingsData == null) {
                        settingsData = new SettingsData(0, PMS_PLUGIN_DEFAULT_LAYOUT_ID, true);
                    }
                    settingsData.put("state", state);
                    UserData.getMasterUser().saveSetting(settingsData);
                } else {
                    layout.put(name + "." + "state", state);
                }
            }
        }

        /**
         * Adds the same suffix saveLayout uses so the keys match, and marks the layout as loaded
         * so setOrderInformation does not push the default layout on its first call unless this is
         * the target view.
         */
        @Override
        public void loadLayout(String name, SettingsData layout) {
            loadLayoutCalled = true;
            super.loadLayout(name + PMS_PLUGIN_PREFIX_LID, layout);
        }

        /**
         * Falls back to the default layout whenever the layout holds no non-empty state for this
         * name.
         */
        @Override
        public void loadLayoutNow(String name, SettingsData layout) {
            boolean handled = false;

            // set the state from the setting data (if available)
            String state = layout.get(name + "." + "state", null);

            if ((state != null) && (!state.isEmpty())) {
                handled = true;
                setState(state);
            }

            // if not already handled, load Default layout
            if (!handled) {
                loadDefaultLayoutNow();
            }
        }

        /**
         * Leaves the page state unchanged when no default entry or no non-empty state has been
         * saved.
         */
        public void loadDefaultLayoutNow() {
            loadLayoutCalled = true;

            // look for the default layout specifically
            SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
            SettingsData settingsData = settingsCollection.get(PMS_PLUGIN_DEFAULT_LAYOUT_ID);

            if (settingsData != null) {
                String state = settingsData.get("state", null);
                if ((state != null) && (!state.isEmpty())) {
                    setState(state);
                }
            }
        }

        /**
         * Runs on the event thread. It finishes a pending delayed load through the super class;
         * otherwise it clears lastKnownState so later saves stop reusing a state from before the
         * load.
         */
        @Override
        protected void finishLoadLayout() {
            SwingUtilities.invokeLater(() -> {
                        if (hasDelayedLoadLayout()) {
                            // a delayed load layout is pending; let the super class finish it
                            PMSOrderPluginHtmlView.super.finishLoadLayout();
                        } else {
                            // clear the last known state
                            lastKnownState = "";
                        }
                    }
            );
        }

        @Override
        public void updateTitle() {
            if (parentFrame != null) {
                parentFrame.updateTitle();
            }
        }

        /**
         * No system message service is used, so 0 is returned.
         */
        @Override
        public int getSystemMessageServiceType() {
            // no system message service type here
            return 0;
        }

        @Override
        protected void onFinishLoadingFrame() {
            super.onFinishLoadingFrame();
        }

        @Override
        public void setInitialFocus() {
            // do nothing here
        }

        /**
         * Message bus contract for the plugin page. Send types are order-info, reset-values and
         * set-values; read types are clear-compliance and set-preferred-size. Every send swallows
         * and logs its exception so that one failed send does not stop callers such as the timer
         * tick.
         */
        private class CustomMessageBusAPI implements HtmlMessageBusAPI, HtmlMessageBusConstants {

            private HtmlMessageBusConnection connection;

            @Override
            public void setMessageBusConnection(HtmlMessageBusConnection connection) {
                this.connection = connection;
            }

            /**
             * A null order info sends nothing.
             */
            public void sendOrderInformation(PluginOrderInfo orderInfo) {
                if (orderInfo == null) return;

                try {
                    sendMessageToJavaScript("order-info", orderInfo);
                } catch (Exception ex) {
                    String hint = "sending Order Information message to pretrade compliance plugin";
                    debugPrintException("Error: " + hint, ex);
                }
            }

            public void sendResetValues() {
                try {
                    sendMessageToJavaScript("reset-values", null);
                } catch (Exception ex) {
                    String hint = "sending Reset Values (reset-values) message to pretrade compliance plugin";
                    debugPrintException("Error: " + hint, ex);
                }
            }

            /**
             * Null values become a reset-values message, so passing null clears the page instead
             * of being ignored.
             */
            public void sendSetValues(PluginSetValues values) {
                // if null, just send a Reset Values message to clear all
                if (values == null) {
                    sendResetValues();
                    return;
                }

                try {
                    sendMessageToJavaScript("set-values", values);
                } catch (Exception ex) {
                    String hint = "sending Set Values (set-values) message to pretrade compliance plugin";
                    debugPrintException("Error: " + hint, ex);
                }
            }

            /**
             * On any exception it returns a values object with statusCode -1 and the exception
             * text, so getPluginValues shows a FAIL status instead of the generic
             * GET_VALUES_ERROR.
             */
            public PluginGetValues getValuesBlocking() {
                PluginGetValues values = null;
                try {
                    String valuesJSon = callJavaScriptAndGetResponseBlocking("get-values");

                    values = HtmlUtil.mapJsonStringToObjectDefault(valuesJSon, PluginGetValues.class);

                } catch (Exception e) {
                    values = new PluginGetValues();
                    values.statusCode = -1;
                    values.statusMessage = "getComplianceValues exception - " + e.getMessage();
                    String hint = "getComplianceValues exception";
                    debugPrintException("Error: " + hint, e);
                }
                return values;
            }

            /**
             * Returns null when the page's reply is empty or the call or parse fails; the caller
             * then falls back to the default size.
             */
            public HtmlViewSizeObject getViewPreferredSizeBlocking() {
                HtmlViewSizeObject prefSize = null;
                try {
                    String prefSizeJson = callJavaScriptAndGetResponseBlocking("get-preferred-size");
                    if ((prefSizeJson != null) && (!prefSizeJson.isEmpty())) {

                        prefSize = HtmlUtil.mapJsonStringToObjectDefault(prefSizeJson, HtmlViewSizeObject.class);
                    }
                } catch (Exception ex) {
                    String hint = "getViewPreferredSize exception";
                    debugPrintException("Error: " + hint, ex);
                }
                return prefSize;
            }

            /**
             * Matching is case-insensitive, and a null type is unsupported.
             */
            @Override
            public boolean supportsSendMessageType(String messageType) {
                boolean supported = false;
                if (messageType != null) {
                    supported = (
                            "order-info".equalsIgnoreCase(messageType)
                                    || "reset-values".equalsIgnoreCase(messageType)
                                    || "set-values".equalsIgnoreCase(messageType)
                    );
                }
                return supported;
            }

            @Override
            public String mapSendPayloadToJsonString(String messageType, Object payload) {
                // order information object, use mapper to map to JSON string
                if ("order-info".equalsIgnoreCase(messageType)) {
                    String payloadJSonString = null;
                    try {
                        if (payload instanceof PluginOrderInfo) {
                            payloadJSonString = HtmlUtil.mapObjectToJsonStringDefault(payload);
                            debugPrint(payloadJSonString);
                        }
                    } catch (Exception ex) {
                        debugPrintException("Error occurred while mapping payload to json string for message type: "
                                + messageType, ex);
                    }
                    return payloadJSonString;
                }

                // no payload sub-object needed, can return null with no error
                else if ("reset-values".equalsIgnoreCase(messageType)) {
                    return null;
                }

                // set values object, use mapper to map to JSON string
                else if ("set-values".equalsIgnoreCase(messageType)) {
                    String payloadJSonString = null;
                    try {
                        if (payload instanceof PluginSetValues) {
                            payloadJSonString = HtmlUtil.mapObjectToJsonStringDefault(payload);
                            debugPrint(payloadJSonString);
                        }
                    } catch (Exception ex) {
                        debugPrintException("Error occurred while mapping payload to json string for message type: "
                                + messageType, ex);
                    }
                    return payloadJSonString;
                }

                else return null;
            }

            /**
             * Only these two incoming types are accepted, compared case-insensitively.
             */
            @Override
            public boolean supportsReadMessageType(String messageType) {
                boolean supported = false;
                if (messageType != null) {
                    supported = (
                            "clear-compliance".equalsIgnoreCase(messageType)
                        || "set-preferred-size".equalsIgnoreCase(messageType)
                    );
                }
                return supported;
            }

            /**
             * Returns false for any other type so the message is reported as unhandled.
             */
            @Override
            public boolean handleReadMessage(HtmlMessageBusObject messageObject) {
                boolean handled = false;
                String messageType = messageObject.type;

                if ("clear-compliance".equalsIgnoreCase(messageType)) {
                    handled = true;
                    handleClearCompliance();
                }
                else if ("set-preferred-size".equalsIgnoreCase(messageType)) {
                    handled = true;
                    handleSetPreferredSize(messageObject);
                }
                return handled;
            }

            /**
             * The clear is posted to the event thread because it changes Swing components and the
             * shared response field.
             */
            private void handleClearCompliance() {
                SwingUtilities.invokeLater(() -> resetComplianceCheckStatus());
            }

            /**
             * Needs both the raw payload and its string form; the string is parsed into a size,
             * then applied on the event thread. A parse failure is logged and the size stays
             * unchanged.
             */
            private void handleSetPreferredSize(HtmlMessageBusObject messageObject) {
                Object messagePayload = messageObject.payload;
                if (messagePayload == null) return;

                // map the payload JSON string to the expected size object
                String messagePayloadStr = messageObject.payloadAsString;
                if (messagePayloadStr == null) return;

                try {
                    HtmlViewSizeObject viewSize = HtmlUtil.mapJsonStringToObjectDefault(messagePayloadStr, HtmlViewSizeObject.class);

                    // set the html view preferred size on UI thread
                    SwingUtilities.invokeLater(() -> parentFrame.setViewPreferredSize(new Dimension(viewSize.width, viewSize.height)));

                } catch (Exception e) {
                    debugPrintException(e);
                }
            }
        }
    }

    /**
     * Blanks the label with a single space, removes the icon, hides the results button and drops
     * the last response, so getPMSComplianceUuid returns null until the next check. The button
     * colors then follow the ticket's current side.
     */
    private void resetComplianceCheckStatus() {
        this.complianceMessageLabel.setText(" ");
        this.complianceMessageLabel.setForeground(LAFSettings.getLabelFgColor());
        this.statusIconLabel.setIcon(null);

        this.complianceResultsButton.setVisible(false);
        this.complianceCheckResponse = null;

        updateComplianceCheckSideColors( this.ticketOrderSide );
    }

    /**
     * Side ids 1 to 4 take the buy, sell, buy-cover and sell-short trade button colors; any other
     * value, including 0 for no side, keeps the look-and-feel button colors.
     */
    private void updateComplianceCheckSideColors(int pmsSide) {
        // default compliance check button colors; if no side, default unknown side to look "neutral"
        Color fg = LAFSettings.getButtonFgColor();
        Color bg = LAFSettings.getButtonBgColor();

        switch (pmsSide) {
            case 1:
                fg = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.FOREGROUND);
                bg = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.BACKGROUND);
                break;

            case 2:
                fg = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.FOREGROUND);
                bg = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.BACKGROUND);
                break;

            case 3:
                fg = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUYCOVER, OEColorDefaults.COLOR_TYPE.FOREGROUND);
                bg = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUYCOVER, OEColorDefaults.COLOR_TYPE.BACKGROUND);
                break;

            case 4:
                fg = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELLSHORT, OEColorDefaults.COLOR_TYPE.FOREGROUND);
                bg = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELLSHORT, OEColorDefaults.COLOR_TYPE.BACKGROUND);
                break;

            default:
                break;
        }

        this.complianceCheckButton.setBackground(bg);
        this.complianceCheckButton.setForeground(fg);
    }

    /**
     * Builds the panel once: the plugin scroll pane on top, the button and status row below, and a
     * titled border around both.
     */
    private void initComponents() {

        CellConstraints cell = new CellConstraints();

        // load the SVG icons
        greenCheckIcon = loadIcon("/com/rentazo/fa/resources/images/SVG/greencheck.svg", 24);
        redErrorIcon = loadIcon("/com/rentazo/fa/resources/images/SVG/redx.svg", 18);
        warningIcon = loadIcon("/com/rentazo/fa/resources/images/SVG/warning001.svg", 22);

        // create a panel for compliance button, status icon, and status message
        statusIconLabel = new NLabel();
        this.complianceCheckButton.setFocusable(false);
        this.complianceResultsButton.setFocusable(false);

        // The results button shows only the icon when the icon loads; if it fails, the button
        // keeps its text label.
        Icon resultInfoIcon = loadIcon("/com/rentazo/fa/resources/images/SVG/informational001.svg", 20);
        if (resultInfoIcon != null) {
            this.complianceResultsButton.setIcon(resultInfoIcon);
            this.complianceResultsButton.setText(null);
        }

        // Columns are check button, status icon (at least 28px), message (at least 100px and
        // taking the spare width) and results button, with small gaps between them.
        JPanel buttonMessagePanel = new JPanel(
                new FormLayout(
                        "0dlu, default, 5dlu, center:[28px,default], 1dlu, fill:100px:grow, 5dlu, default, 0dlu",
                        "5dlu, center:pref:grow, 1dlu"
                )
        );

        buttonMessagePanel.add( this.complianceCheckButton, cell.xy( 2, 2 ) );
        buttonMessagePanel.add( this.statusIconLabel, cell.xy( 4, 2 ) );
        buttonMessagePanel.add( this.complianceMessageLabel, cell.xy( 6, 2 ) );
        buttonMessagePanel.add( this.complianceResultsButton, cell.xy( 8, 2 ) );

        buttonMessagePanel.setBorder( BorderFactory.createMatteBorder( 1, 0, 0, 0, LAFSettings.getWindowBorderColor() ));

        // add configured plugin content
        JPanel viewPanel = getPluginViewPanel();
        // The viewport starts capped at PLUGIN_SCROLLPANE_MAX_WIDTH by
        // PLUGIN_SCROLLPANE_MAX_HEIGHT; setTargetView may raise the height cap later.
        pluginScrollPane = new CappedSizeScrollPane(viewPanel, PLUGIN_SCROLLPANE_MAX_WIDTH, PLUGIN_SCROLLPANE_MAX_HEIGHT);

        // The plugin row grows with the panel and keeps at least 24dlu; the status row keeps its
        // natural height.
        this.setLayout( new FormLayout(
                "1dlu, fill:default:grow, 1dlu",
                "1dlu, fill:[24dlu,default]:grow, 4dlu, default, 0dlu"
        ));
        this.add( pluginScrollPane, cell.xy( 2, 2 ) );
        this.add( buttonMessagePanel, cell.xy( 2, 4 ) );

        this.setBorder(ViewDefaults.getTitleBorder(TITLE, 2));

        // In wizard mode the buttons stay inert and the status is never reset, because the panel
        // is only a placeholder.
        if (!this.isCustomTicketWizard) {
            this.complianceCheckButton.addActionListener(e -> doCheckComplianceAction());
            this.complianceResultsButton.addActionListener(e -> doShowComplianceResultsAction());
            resetComplianceCheckStatus();
        }
    }

    /**
     * Returns null and logs the error on failure, so callers must accept a missing icon.
     */
    private Icon loadIcon(String resource, int points) {
        Icon icon = null;
        try {
            icon = ImageUtil.loadSVGIcon(resource, points);
        } catch (Exception ex) {
            StringOut.printException(ex);
        }
        return icon;
    }

    /**
     * Wizard mode gets a fixed 200x50 px empty panel. Otherwise the hidden frame is built and its
     * content pane is returned; if construction throws, a panel showing the exception message is
     * returned instead.
     */
    private JPanel getPluginViewPanel() {
        JPanel viewPanel = null;

        // override view for custom ticket wizard; plugin does not initialize complex html view components
        if (this.isCustomTicketWizard) {
            viewPanel = new JPanel( new FormLayout("200px", "50px"));
        }

        // otherwise create the html plugin frame and view
        else {
            try {
                pluginFrame = new PMSOrderPluginHtmlFrame();
                pluginView = pluginFrame.pluginView;
                viewPanel = pluginFrame.getMainContentPane();

            } catch (Exception ex) {
                viewPanel = new JPanel();
                JLabel label = new JLabel(ex.getMessage());
                viewPanel.add(label);
            }
        }
        return viewPanel;
    }

    /**
     * Convenience overload that allows resets on symbol, side or quantity changes.
     */
    public void setOrderInformation(SymbolData inSymbolData, long inQuantity, double inPrice,
                                    int rentazoTradeType, int rentazoOrderType) {
        setOrderInformation(inSymbolData, inQuantity, inPrice, rentazoTradeType, rentazoOrderType, false);
    }

    /**
     * Converts the ticket values to plugin ids, compares them with the cached copy, and returns
     * early when nothing changed. On a change it updates the cache and, unless suppressReset is
     * set, resets the check status for symbol, side or quantity changes and the plugin's values
     * for a symbol change. It then schedules the new order info on the retriggerable timer. The
     * button colors are updated even when nothing else changed.
     */
    public void setOrderInformation(SymbolData inSymbolData, long inQuantity, double inPrice,
                                    int rentazoTradeType, int rentazoOrderType, boolean suppressReset) {
        if (!isActive()) {
            return;
        }

        // first time through, or Target View: load the default layout
        if ((!this.loadLayoutCalled) || (this.isTargetView)) {
            this.loadLayoutCalled = true;
            pluginView.sendLoadDefaultLayout();
        }

        // The narrowing cast keeps only the low 32 bits, so a quantity beyond the int range wraps.
        int quantityInt = (int) inQuantity;
        int pmsOrderSide = getPMSSide(rentazoTradeType);
        int pmsOrderType = getPMSOrderType(rentazoOrderType);

        // isSymbolChanged checks Rentazo Symbol based information only
        boolean symbolChanged = isSymbolChanged(inSymbolData, this.ticketSymbolData);
        // Each check treats two invalid values as no change: for example, a side going from 0 to 0
        // or a price going from 0.0 to 1e-10 counts as unchanged.
        boolean sideChanged = isTradeTypeChanged(pmsOrderSide, this.ticketOrderSide);
        boolean quantityChanged = isQuantityChanged(quantityInt, this.ticketOrderQuantity);
        boolean priceChanged = isPriceChanged(inPrice, this.ticketOrderPrice);
        boolean orderTypeChanged = isOrderTypeChanged(pmsOrderType, this.ticketOrderType);

        // always update compliance check button colors (in case OrderSide changed in Order Ticket)
        updateComplianceCheckSideColors( pmsOrderSide );

        boolean changed = ( symbolChanged || quantityChanged || sideChanged || priceChanged || orderTypeChanged );

        // no changes; just ignore this event
        if (!changed) {
            return;
        }

        // describe the changes
        StringBuilder builder = new StringBuilder();

        if (symbolChanged) {
            builder
                    .append("symbol: ")
                    .append(RentazoHttpUtil.getRentazoPipeString(ticketSymbolData))
                    .append(" -> ")
                    .append(RentazoHttpUtil.getRentazoPipeString(inSymbolData));
        }

        if (quantityChanged) {
            if (builder.length() > 0) builder.append(" | ");
            builder.append("quantity: ").append(ticketOrderQuantity).append(" -> ").append(quantityInt);
        }

        if (sideChanged) {
            if (builder.length() > 0) builder.append(" | ");
            builder.append("side: ").append( getPMSSideString(ticketOrderSide) ).append(" -> ").append( getPMSSideString(pmsOrderSide) );
        }

        if (priceChanged) {
            if (builder.length() > 0) builder.append(" | ");
            builder.append("price: ").append( ticketOrderPrice ).append(" -> ").append(inPrice);
        }

        if (orderTypeChanged) {
            if (builder.length() > 0) builder.append(" | ");
            builder.append("orderType: ").append( getPMSOrderTypeStr(ticketOrderType) ).append(" -> ").append( getPMSOrderTypeStr(pmsOrderType) );
        }

        // cache current order info
        this.ticketSymbolData = inSymbolData;
        this.ticketOrderQuantity = quantityInt;
        this.ticketOrderSide = pmsOrderSide;
        this.ticketOrderType = pmsOrderType;
        this.ticketOrderPrice = inPrice;

        // only cache side when explicitly set
        if (pmsOrderSide != 0) {
            this.complianceCheckSide = pmsOrderSide;
        }

        // Only a symbol change asks the plugin to reset its own values; side and quantity changes
        // reset just the local status display.
        boolean isResetTrigger = false;

        if (!suppressReset) {
            // if Symbol changed - always do Reset
            if (symbolChanged) {
                isResetTrigger = true;
            }

            // if Symbol, Side, or Quantity changed, also reset the compliance status
            if (symbolChanged || sideChanged || quantityChanged) {
                resetComplianceCheckStatus();
            }
        }

        // update plugin order info when ready
        PluginOrderInfo pluginOrderInfo = new PluginOrderInfo();
        pluginOrderInfo.symbol = getSymbolObject( inSymbolData );
        pluginOrderInfo.quantity = quantityInt;
        pluginOrderInfo.side = pmsOrderSide;
        pluginOrderInfo.sideStr = getPMSSideString( pmsOrderSide );
        pluginOrderInfo.orderType = pmsOrderType;
        pluginOrderInfo.orderTypeStr = getPMSOrderTypeStr( pmsOrderType );
        pluginOrderInfo.price = inPrice;

        // A reset is triggered before the order info so that, in the same timer tick, the page
        // clears its values before receiving the new order.
        if ( this.pluginView != null ) {
            // update compliance values; on retriggerable timer, let settle; if changing a Symbol, also Reset Values
            if ( isResetTrigger ) {
                this.orderInfoRetriggerableTimer.triggerReset();
            }

            this.orderInfoRetriggerableTimer.triggerUpdateOrderInfo(pluginOrderInfo);
        }
    }

    /**
     * Single-shot 500 ms Swing timer that sends only the latest pending work once updates stop.
     * Each trigger stores its item and restarts the delay, so triggers at 0, 200 and 400 ms
     * produce one tick about 900 ms in, sending only the 400 ms order info. A tick sends the
     * pending reset, then the order info, then the compliance values, and clears each after
     * sending.
     */
    private class OrderInfoRetriggerableTimer {

        private boolean doReset;
        private PluginOrderInfo pluginOrderInfo;
        private PluginSetValues complianceValues;

        private Timer timer;

        private AtomicBoolean timerDisposed = new AtomicBoolean(false);

        private OrderInfoRetriggerableTimer() {
            // The callback runs on the event thread, as Swing timers do, and sends nothing while
            // pluginView is null.
            this.timer = new Timer(500, e -> {
                // if disposing, don't do anything and don't restart the timer
                if (this.timerDisposed.get()) return;

                if (PMSComplianceOrderPlugin.this.pluginView != null) {
                    if (doReset) {
                        PMSComplianceOrderPlugin.this.pluginView.sendResetValues();
                        this.doReset = false;
                    }

                    if (this.pluginOrderInfo != null) {
                        PMSComplianceOrderPlugin.this.pluginView.sendOrderInformation(this.pluginOrderInfo);
                        this.pluginOrderInfo = null;
                    }

                    if (this.complianceValues != null) {
                        PMSComplianceOrderPlugin.this.pluginView.sendSetValues(this.complianceValues);
                        this.complianceValues = null;
                    }
                }
            });
            // Non-repeating, so the timer fires once per quiet period, and coalescing merges any
            // backlog into a single event.
            this.timer.setRepeats(false);
            this.timer.setCoalesce(true);
        }

        /**
         * After disposal, triggers are ignored and any tick already queued returns without
         * sending.
         */
        public void dispose() {
            if (this.timerDisposed.compareAndSet(false, true)) {
                // stop if timer currently running
                this.stop();
            }
        }

        /**
         * Cancels the pending tick but leaves the pending fields set, so the next trigger's tick
         * also sends them.
         */
        public void stop() {
            this.timer.stop();
        }

        /**
         * Marks that the next tick must send reset-values first.
         */
        public void triggerReset() {
            // no action if disposed
            if (this.timerDisposed.get()) return;

            this.doReset = true;
            this.timer.restart();
        }

        /**
         * Replaces any pending values; only the last values set within a quiet period are sent.
         */
        public void triggerSetValues(PluginSetValues complianceValues) {
            // no action if disposed
            if (this.timerDisposed.get()) return;

            this.complianceValues = complianceValues;
            this.timer.restart();
        }

        public void triggerUpdateOrderInfo(PluginOrderInfo pluginOrderInfo) {
            // no action if disposed
            if (this.timerDisposed.get()) return;

            this.pluginOrderInfo = pluginOrderInfo;
            this.timer.restart();
        }
    }

    /**
     * Maps the ticket's trade-type code to the plugin's side id through
     * PMSPluginConstants.PMSSide; the reverse lookup below turns a side id into the name sent
     * alongside it.
     */
    private int getPMSSide( int rentazoSide ) {
        PMSPluginConstants.PMSSide pmsSideEnum = PMSPluginConstants.PMSSide.lookupByRentazoId( rentazoSide );
        return pmsSideEnum.getPmsId();
    }

    private String getPMSSideString( int pmsSide ) {
        PMSPluginConstants.PMSSide pmsSideEnum = PMSPluginConstants.PMSSide.lookupByPmsId( pmsSide );
        return pmsSideEnum.getPmsName();
    }

    /**
     * Same mapping for order types, through PMSPluginConstants.PMSOrderType.
     */
    private int getPMSOrderType( int rentazoOrderType ) {
        PMSPluginConstants.PMSOrderType pmsOrderTypeEnum = PMSPluginConstants.PMSOrderType.lookupByRentazoId( rentazoOrderType );
        return pmsOrderTypeEnum.getPmsId();
    }

    private String getPMSOrderTypeStr( int pmsOrderType ) {
        PMSPluginConstants.PMSOrderType pmsOrderTypeEnum = PMSPluginConstants.PMSOrderType.lookupByPmsId( pmsOrderType );
        return pmsOrderTypeEnum.getPmsName();
    }

    /**
     * Builds the standard bus symbol object, then clears its name, type and symbology so only the
     * identifiers reach the plugin.
     */
    private Symbol getSymbolObject( SymbolData symbolData ) {
        // InstrumentIdentifiers format
        Symbol symbol = HtmlMessageBusStandardAPI.getSymbolObjectExtended( symbolData );

        // N/A items; no need to send to PMS plugins
        if ( symbol != null ) {
            symbol.setName( null );
            symbol.setType( null );
            symbol.setSymbology( null );
        }

        return symbol;
    }

    /**
     * Fields form the order-info JSON payload, and the defaults stand for an empty order: no side
     * (0, " ") and order type 0 shown as "None".
     */
    private static class PluginOrderInfo {
        int quantity = 0;
        int side = 0;
        String sideStr = " ";
        int orderType = 0;
        String orderTypeStr = "None";
        double price = 0.0;

        Symbol symbol = null;
    }

    /**
     * Parsed from the page's get-values reply; statusCode 0 means complianceParams is usable, and
     * any other code is shown as the status.
     */
    private static class PluginGetValues {
        int statusCode;
        String statusMessage;
        Object complianceParams;
    }

    /**
     * complianceParams carries the string given to setPMSComplianceParams, which is emitted as-is
     * rather than quoted.
     */
    private static class PluginSetValues {
        // use @JsonRawValue, since generated JSon could already contain JSON chars as part of string value
        @JsonRawValue
        Object complianceParams;
    }

    /**
     * Size reported by the page, both in get-preferred-size replies and in set-preferred-size
     * messages.
     */
    private static class HtmlViewSizeObject {
        int height;
        int width;
    }

    /**
     * Builds the security part of a check request; a null symbol gives an empty descriptor. The
     * exchange name is set only when the exchange id is known, and the id itself is always copied.
     */
    private PMSCompliancePluginObjects.SecurityDescriptor getSecurityParams(SymbolData symbolData) {

        PMSCompliancePluginObjects.SecurityDescriptor security = new PMSCompliancePluginObjects.SecurityDescriptor();

        if (symbolData != null) {
            ExchangeCode exchangeCode = ExchangeCode.findExchangeCode( symbolData.getExchangeInt() );

            if ( exchangeCode != null ) {
                security.setExchange( exchangeCode.getExchangeName() );
            }

            security.setRentazoExchangeId( symbolData.getExchangeInt() );

            // InstrumentIdentifiers format
            Symbol symbol = getSymbolObject(symbolData);
            if (symbol != null) {
                security.setPrefSymbology( symbol.getPrefSymbology() );
                security.setPrefSymbologySymbol( symbol.getPrefSymbologySymbol() );
            }

            // also send any symbologies
            for (String symbology : SymbologyInfo.ALL_SYMBOLOGIES) {
                String symbologySymbol = emptyToNull(symbolData.getAlternateID(symbology), true);

                // no "T" symbol for LME or option symbols; fall back to the Rentazo symbol
                if (   (symbologySymbol == null)
                    && symbology.equals("T")
                    && ( symbolData.isLMESpread() || symbolData.isLME() || symbolData.isAnyOption() )
                   ) {
                    symbologySymbol = emptyToNull(symbolData.getRentazoSymbol(), true);
                }

                if (symbologySymbol != null) {
                    security.addSymbologySymbol( symbology, symbologySymbol );
                }
            }
        }

        return security;
    }

    /**
     * Copies the cached order fields into the request. When the ticket has no side and a symbol is
     * present, the select-side dialog supplies one; that dialog needs parentView to be a View. A
     * side still at 0 after that ends the check in callComplianceCheckEndpoint. The chosen side
     * also becomes complianceCheckSide and sets the button colors.
     */
    private void getOrderParams(SymbolData symbolData, PMSCompliancePluginObjects.ComplianceCheckRequest request) {

        int side = this.ticketOrderSide;
        if ((side == 0) && (symbolData != null)) {
            // no side on the ticket; ask the user to select one
            PMSPluginSelectSideDialog dialog = new PMSPluginSelectSideDialog((View) parentView, symbolData);
            side = dialog.getSelectedSide();
        }

        this.updateComplianceCheckSideColors( side );

        this.complianceCheckSide = side;
        request.side = this.complianceCheckSide;
        request.sideStr = getPMSSideString(this.complianceCheckSide);

        request.quantity = this.ticketOrderQuantity;
        request.orderTypeId = this.ticketOrderType;
        request.orderTypeStr = getPMSOrderTypeStr(this.ticketOrderType);
        request.price = this.ticketOrderPrice;

        // request type depends on whether this is the Target View
        if (isTargetView) {
            request.complianceRequestType = 1;
        } else {
            request.complianceRequestType = 2;
        }
    }

    /**
     * Null-safe: with trim set, "  " becomes null; without trim, only the exact empty string
     * becomes null.
     */
    private static String emptyToNull(String str, boolean trim) {
        if ((str != null) && trim) {
            str = str.trim();
        }

        if ((str != null) && str.isEmpty()) {
            str = null;
        }

        return str;
    }

    /**
     * Two null symbols are equal; otherwise symbols are compared by their pipe-string form, so two
     * distinct SymbolData objects for the same instrument count as unchanged.
     */
    private static boolean isSymbolChanged(SymbolData inSD, SymbolData lastSD) {

        if (inSD == null) {
            // changed only if lastSD is not null
            return ( lastSD != null );
        } else if (lastSD == null) {
            // changed, lastSD null
            return true;
        }

        String p1 = RentazoHttpUtil.getRentazoPipeString(inSD);
        String p2 = RentazoHttpUtil.getRentazoPipeString(lastSD);

        return !Util.isEqual(p1, p2);
    }

    /**
     * Values below 1 on both sides are equal, as with 0 and -5, but 100 to 0 is a change.
     */
    private static boolean isQuantityChanged(int inQty, int lastQty) {
        // if invalid, no change
        if ((inQty < 1) && (lastQty < 1)) {
            return false;
        }
        return (inQty != lastQty);
    }

    /**
     * Uses a 1e-9 tolerance: 10.0 against 10.0000000001 differs by 1e-10 and is unchanged, and two
     * near-zero prices are treated as equal.
     */
    private static boolean isPriceChanged(double inPrice, double lastPrice) {
        if ( ( Math.abs(inPrice) < 0.000000001 ) && ( Math.abs(lastPrice) < 0.000000001 ) ) return false;
        return Math.abs(inPrice - lastPrice) > 0.000000001;
    }

    /**
     * The cached value is widened to long for the comparison, and values below 1 on both sides
     * mean no side.
     */
    private static boolean isTradeTypeChanged(int inSide, long lastSide) {
        // if invalid, no change
        if ((inSide < 1) && (lastSide < 1)) {
            return false;
        }
        return (inSide != lastSide);
    }

    private static boolean isOrderTypeChanged(int inOrderType, long lastOrderType) {
        // if invalid, no change
        if ((inOrderType < 1) && (lastOrderType < 1)) {
            return false;
        }
        return (inOrderType != lastOrderType);
    }

    /**
     * Always clears the check status. Only a non-empty string is sent, through the timer, so it
     * follows any reset and order info scheduled in the same quiet period.
     */
    public void setPMSComplianceParams(String complianceParams) {
        if (!isActive()) return;

        if (this.pluginView != null) {
            StringOut.println("PretradeCompliance - loading target values");

            resetComplianceCheckStatus();
            if ((complianceParams != null) && (!complianceParams.isEmpty())) {
                PluginSetValues values = new PluginSetValues();
                values.complianceParams = complianceParams;
                this.orderInfoRetriggerableTimer.triggerSetValues(values);
            }
        }
    }

    /**
     * Shows a previously run check as the current result: the ID is trimmed, and a non-empty ID
     * becomes a status-0 result. That result shows no icon, but it makes the results button
     * visible and getPMSComplianceUuid return the ID.
     */
    public void setPMSComplianceUuid(String complianceUuid) {
        if (!isActive()) return;

        if (this.pluginView != null) {
            resetComplianceCheckStatus();

            if (complianceUuid != null) {
                complianceUuid = complianceUuid.trim();

                if (!complianceUuid.isEmpty()) {
                    PMSCompliancePluginObjects.PMSComplianceResults response = new PMSCompliancePluginObjects.PMSComplianceResults(
                            0,
                            "Previous Compliance Check ID: " + complianceUuid
                    );
                    response.setComplianceUuid(complianceUuid);
                    updateComplianceStatus( response.statusCode, response.statusMessage, response );
                }
            }
        }
    }

    /**
     * Clears only the local status and stored result; the plugin page keeps its values.
     */
    public void clearAfterSendValues() {
        if (!isActive()) return;

        // clear the compliance status only; plugin values are not reset here
        resetComplianceCheckStatus();
    }

    /**
     * Zeroes the cache so the next setOrderInformation sees every field as changed. The pending
     * timer tick is cancelled and reset-values is sent straight to the view, where it is queued if
     * the page is not yet ready.
     */
    public void clearAllValues() {
        if (!isActive()) return;

        this.ticketSymbolData = null;
        this.ticketOrderQuantity = 0;
        this.ticketOrderSide = 0;
        this.ticketOrderType = 0;
        this.ticketOrderPrice = 0.0;

        this.complianceCheckSide = 0;

        // stop any current update timer action and send ResetValues immediately
        this.orderInfoRetriggerableTimer.stop();
        StringOut.println("PretradeCompliance - clearAllValues - do Reset");
        resetPluginValues();

        resetComplianceCheckStatus();
    }

    private void resetPluginValues() {
        if (this.pluginView != null) {
            this.pluginView.sendResetValues();
        }
    }

    /**
     * Fetches the plugin's values with a blocking round trip on the calling thread, then writes
     * the parameters to field 1833 and the last check ID to field 1834 on whichever targets are
     * non-null. Non-string parameters are converted to JSON, and a missing value leaves its field
     * untouched.
     */
    public void appendPMSComplianceFields(OEMessage message, OrderAttributes attributes) {
        if (!isActive()) return;

        // always have params be a String; if it is an Object, map to Json
        Object complianceParams = null;
        String complianceParamsStr = null;
        String complianceUuid = null;

        getPluginValues();
        if ( this.pluginValues != null) {
            complianceParams = this.pluginValues.complianceParams;
            if (complianceParams != null) {
                if (complianceParams instanceof String) {
                    complianceParamsStr = (String) complianceParams;
                } else {
                    complianceParamsStr = RentazoHttpUtil.objectToJsonString( complianceParams, false );
                }
            }
        }

        if ( this.complianceCheckResponse != null ) {
            complianceUuid = this.complianceCheckResponse.complianceUuid;
        }


        if (complianceParamsStr != null) {
            if (message != null) {
                message.replaceField( new OEFieldString( 1833, complianceParamsStr ) );
            }
            if (attributes != null) {
                attributes.put( new StringAttribute( 1833, complianceParamsStr ) );
            }
        }

        if (complianceUuid != null) {
            if (message != null) {
                message.replaceField( new OEFieldString( 1834, complianceUuid ) );
            }
            if (attributes != null) {
                attributes.put( new StringAttribute( 1834, complianceUuid ) );
            }
        }

        if (message != null) {
            StringOut.println("PMS COMPLIANCE MESSAGE - \n" + message.toString(2));
        }
    }

    /**
     * Same blocking fetch and string conversion as appendPMSComplianceFields, without writing any
     * fields; it returns null when the fetch fails or carries no parameters.
     */
    public String getPMSComplianceParams() {
        if (!isActive()) return null;

        // always have params be a String; if it is an Object, map to Json
        Object complianceParams = null;
        String complianceParamsStr = null;

        getPluginValues();
        if ( this.pluginValues != null) {
            complianceParams = this.pluginValues.complianceParams;
            if (complianceParams != null) {
                if (complianceParams instanceof String) {
                    complianceParamsStr = (String) complianceParams;
                } else {
                    complianceParamsStr = RentazoHttpUtil.objectToJsonString( complianceParams, false );
                }
            }
        }

        return complianceParamsStr;
    }

    /**
     * Returns null when no check has completed since the last status reset.
     */
    public String getPMSComplianceUuid() {
        if (!isActive()) return null;

        String complianceUuid = null;
        if ( this.complianceCheckResponse != null ) {
            complianceUuid = this.complianceCheckResponse.complianceUuid;
        }
        return complianceUuid;
    }

    /**
     * Clears the previous result, refuses to check without a symbol, then fetches values and runs
     * the check off the event thread.
     */
    private void doCheckComplianceAction() {
        if (!isActive()) return;

        resetComplianceCheckStatus();

        if (this.ticketSymbolData == null) {
            String msg = NO_SYMBOL_ERROR;
            updateComplianceStatus( -1, msg, null );
            return;
        }

        getPluginValuesAsync(true);
    }

    /**
     * Opens the dialog on a copy so it cannot change the stored result; the results button that
     * calls this is visible only after updateComplianceStatus stored a non-null result.
     */
    private void doShowComplianceResultsAction() {
        if (!isActive()) return;

        SwingUtilities.invokeLater(() -> {
            PMSCompliancePluginObjects.PMSComplianceResults results = this.complianceCheckResponse.makeCopy();
            PMSComplianceResultsDialog.showDialogAction(this.parentView, results);
        });
    }

    /**
     * Runs on the common pool because getPluginValues blocks on the page, and the check runs only
     * when the fetch returned status 0.
     */
    private void getPluginValuesAsync(boolean alsoCallComplianceCheck) {
        if (!isActive()) return;

        CompletableFuture.runAsync(() -> {
            int ccode = getPluginValues();
            if ((ccode == 0) && (alsoCallComplianceCheck)) {
                callComplianceCheckEndpoint();
            }
        });
    }

    /**
     * Returns the page's statusCode, or -1 when no values came back, and stores successful or
     * failed values in pluginValues. On status 0 it compares the parameters' JSON with the
     * previous fetch and resets the status when they differ; on the first fetch the previous JSON
     * is null, so any JSON counts as a change. A non-zero or missing result is shown as the
     * status.
     */
    private int getPluginValues() {
        int ccode = -1;

        PluginGetValues prevPluginValues = this.pluginValues;
        PluginGetValues currentPluginValues = null;

        if (this.pluginView != null) {
            currentPluginValues = this.pluginView.getComplianceValuesBlocking();
        }

        if (currentPluginValues != null) {
            ccode = currentPluginValues.statusCode;
            this.pluginValues = currentPluginValues;

            if (currentPluginValues.statusCode == 0) {
                // current values retrieved from the plugin; compare with the previous values
                String currentParamsJson = RentazoHttpUtil.objectToJsonString( currentPluginValues.complianceParams, false );

                String prevParamsJson = null;
                if (prevPluginValues != null) {
                    prevParamsJson = RentazoHttpUtil.objectToJsonString( prevPluginValues.complianceParams, false );
                }

                // params changed; reset the compliance status
                if ( Util.notEqual(prevParamsJson, currentParamsJson) ) {
                    SwingUtilities.invokeLater(this::resetComplianceCheckStatus);
                }
            } else {
                updateComplianceStatus( currentPluginValues.statusCode, currentPluginValues.statusMessage, null );
            }
        } else {
            updateComplianceStatus(-1, GET_VALUES_ERROR, null );
        }
        return ccode;
    }

    /**
     * The request is built on the event thread because getOrderParams may open a dialog and
     * recolors the button. The service call then runs on the common pool, and its result is posted
     * back to the event thread.
     */
    private void callComplianceCheckEndpoint() {
        if (!isActive()) return;

        SwingUtilities.invokeLater(() -> {
            PMSCompliancePluginObjects.ComplianceCheckRequest request = new PMSCompliancePluginObjects.ComplianceCheckRequest();
            request.security = this.getSecurityParams( this.ticketSymbolData );
            request.complianceParameters = this.pluginValues.complianceParams;
            this.getOrderParams( this.ticketSymbolData, request );

            // if no side was selected, do not call compliance service; just do nothing
            if (request.side == 0) {
                return;
            }

            StringOut.println( request.complianceParameters );

            CompletableFuture.runAsync(() -> {
                final PMSComplianceService service = PMSComplianceService.getInstance();
                PMSCompliancePluginObjects.PMSComplianceResults response = service.doCheckCompliance(request);

                // no response; report failure
                if (response == null) {
                    // A null response is shown as status -1, which displays as FAIL.
                    response = new PMSCompliancePluginObjects.PMSComplianceResults( -1, "Unable to determine compliance" );
                }

                final PMSCompliancePluginObjects.PMSComplianceResults responseF = response;
                SwingUtilities.invokeLater(() -> updateComplianceStatus( responseF.statusCode, responseF.statusMessage, responseF ));
            });
        });
    }



    private class MyWrappingLabel extends NWrappingLabel implements ExcludeAutoFont {
        // excluded from automatic font sizing
    }

    /**
     * Always posts to the event thread. It first resets the display, then stores the response,
     * where a non-null response shows the results button. The label reads the upper-cased status
     * word and the message, for example "PASS - ok" for code 1, the message alone for code 0, or
     * "STATUS CODE 7 - [pretrade compliance check status code unknown to client]" for an unknown
     * code with no message. If both parts are empty, the label keeps the blank left by the reset.
     */
    private void updateComplianceStatus(int statusCode, String inStatusMessage,
                                        PMSCompliancePluginObjects.PMSComplianceResults inResponse) {
        SwingUtilities.invokeLater(() -> {
            resetComplianceCheckStatus();

            this.complianceCheckResponse = inResponse;
            if (this.complianceCheckResponse != null) {
                this.complianceResultsButton.setVisible(true);
            }

            String statusCodeStr = "";
            String statusMessage = inStatusMessage;

            switch (statusCode) {
                case 0:
                    statusCodeStr = "";
                    this.statusIconLabel.setIcon( null );
                    break;

                case 1:
                    statusCodeStr = "PASS";
                    this.statusIconLabel.setIcon( this.greenCheckIcon );
                    break;

                case 3:
                    statusCodeStr = "NOT APPLICABLE";
                    this.statusIconLabel.setIcon( this.greenCheckIcon );
                    break;

                case -1:
                case 2:
                    statusCodeStr = "FAIL";
                    this.statusIconLabel.setIcon( this.redErrorIcon );
                    break;

                case 4:
                    statusCodeStr = "WARNING";
                    this.statusIconLabel.setIcon( this.warningIcon );
                    break;

                case 5:
                    statusCodeStr = "OVERRIDE";
                    this.statusIconLabel.setIcon( null );
                    break;

                default:
                    statusCodeStr = "Status Code " + statusCode;
                    this.statusIconLabel.setIcon( this.warningIcon );
                    if ((statusMessage == null) || (statusMessage.isEmpty())) {
                        statusMessage = "[pretrade compliance check status code unknown to client]";
                    }
                    break;
            }

            StringBuilder builder = new StringBuilder();
            if ( (statusCodeStr != null) && (!statusCodeStr.isEmpty())) {
                builder.append( statusCodeStr.toUpperCase() );
            }

            if ( (statusMessage != null) && (!statusMessage.isEmpty())) {
                if (builder.length() > 0) builder.append(" - ");
                builder.append( statusMessage );
            }

            if (builder.length() > 0) {
                this.complianceMessageLabel.setText( builder.toString() );
            }

            // Colors follow complianceCheckSide rather than the ticket side, so a side picked in
            // the select-side dialog stays visible next to its result.
            updateComplianceCheckSideColors( this.complianceCheckSide );

            this.statusIconLabel.invalidate();
            this.complianceMessageLabel.invalidate();
            this.revalidate();
            this.repaint();
        });
    }

    /**
     * Repacks whatever holds this panel after the plugin's size changes. An OEView repacks only
     * when it is the active view. A PackVertically container revalidates and packs vertically, and
     * also packs horizontally with expand set to false when it supports that.
     */
    void pluginPreferredSizeChanged() {

        // find the parent dialog or view
        Container view = View.getFirstParentView(this);

        if (view == null) {
            view = View.getParentDialog(this);
        }

        // repack the parent view or dialog
        if (view != null) {
            if (view instanceof OEView) {
                OEView oeView = (OEView) view;

                // if current view is active, repack the plugin in it
                if (oeView.isCurrentActiveView()) {
                    oeView.packPMSComplianceOrderPlugin();
                }
            }
            else if (view instanceof PackVertically) {
                invalidate();
                view.revalidate();
                ((PackVertically)view).packVertically();     // vertical pack in any case, if supported

                if (view instanceof PackHorizontally) {
                    ((PackHorizontally)view).packHorizontally(false);    // note: expand false, to only grow window as needed
                }
            }
        }
    }

}
