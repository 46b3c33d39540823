/*
 * Queues alerts in three popup dialogs, one each for market data, order and order-entry-server
 * alerts, and lets the user page through them, acknowledge them or clear them. Each dialog keeps
 * its alerts in a ListManager, which holds critical alerts ahead of the others and tracks which
 * one is on screen. Showing an alert goes through loadAlert, which fills the panel manager, raises
 * the window without taking focus and then calls updateState. Page changes and removals run
 * through TransitionPanel, which fades and slides snapshots of the alert panel. A RefreshManager
 * timer batches updateState calls and removes alerts that were acknowledged elsewhere through
 * AlertMessageActionEvent. The dialog's screen position is saved to and restored from user
 * settings.
 */
package com.rentazo.fa.view.alert.popup;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.alert.AlertBase;
import com.rentazo.fa.data.alert.AlertFireMessage;
import com.rentazo.fa.data.alert.AlertScheme;
import com.rentazo.fa.event.alert.AlertMessageActionEvent;
import com.rentazo.fa.event.alert.AlertMessageEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.alert.orders.service.OrderAlertMessageEvent;
import com.rentazo.fa.view.common.ui.NGradientPanel;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.launchbar.AlertNotificationPanel;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTargetAdapter;
import org.jdesktop.animation.timing.interpolation.KeyFrames;
import org.jdesktop.animation.timing.interpolation.KeyValues;
import org.jdesktop.animation.timing.interpolation.PropertySetter;

/**
 * Each instance owns one ListManager, one RefreshManager and one TransitionPanel, and after doInit
 * holds either a QueueAlertPanelMarket or an order panel manager, never both.
 */
@SuppressWarnings("serial")
public class QueueAlertPopupDialog extends AlertHeadlessDialog
{
    static Icon clearImageIcon = ViewDefaults.getGreenCheckSmall();
    static Icon prevImageIcon = ViewDefaults.getMoveLeftImageIcon();
    static Icon nextImageIcon = ViewDefaults.getMoveRightImageIcon();
    static Icon firstImageIcon = ViewDefaults.getMoveAllLeftImageIcon();
    static Icon lastImageIcon = ViewDefaults.getMoveAllRightImageIcon();
    private static final String ALERT_TIME = "Alert Time";
    private static final String CLEAR_ALL = "All";
    private static final String CLEAR_ALL_TOOLTIP = "Clear all non-critical alerts";
    private final static String CLOSE_ACTION_STRING = "CloseAction";
    private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * Read once from the string bundle when the class loads; okAction compares the message of each
     * acknowledged order alert against it to decide whether to reset the disconnect state.
     */
    private static final String BBG_DISCONNECT_BANNER_STR = theStringBundle.getString("AA_BBG_Disconnect_Banner");

    private JButton clearButton = new JButton(CLEAR_ALL, clearImageIcon);
    private JButton nextButton = new JButton(nextImageIcon);
    private JButton prevButton = new JButton(prevImageIcon);
    private JButton firstButton = new JButton(firstImageIcon);
    private JButton lastButton = new JButton(lastImageIcon);
    private NLabel alertCount = new NLabel();
    private NLabel alertTime = new NLabel(" ");
    private JPanel titleBarPanel = null;
    /**
     * All alert bookkeeping for this dialog goes through this manager; the static helpers also
     * read other dialogs' managers directly.
     */
    private ListManager alertListMgr = new ListManager();
    private DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.MEDIUM);
    /**
     * Created as a field initializer, so its repeating timer is already running before the
     * constructor body and doInit run.
     */
    private RefreshManager refreshManager = new RefreshManager();

    private JPanel mainPanel = null;
    /**
     * Holds the single wrapped alert panel and paints the fade and slide animations over it.
     */
    private TransitionPanel transitionPanel = null;

    /**
     * Set only by doInit for MARkET; the order panel manager fields below are set for the other
     * two types, and code throughout picks its path by testing which one is non-null.
     */
    private QueueAlertPanelMarket legacyAlertManager = null;
    private JPanel legacyAlertPanel = null;

    private QueueAlertPanelOrder orderAlertManager = null;
    private JPanel orderAlertPanel = null;

    /**
     * Settings keys are built as prefix plus axis, for example "marketDataAlerts." + "location.x"
     * gives "marketDataAlerts.location.x", all stored in the settings entry named by
     * ALERT_POPUP_SETTINGS_DATA.
     */
    public static final String ORDER_ALERTS_PREFIX_LID = "orderAlerts.";
    public static final String ORDER_ENTRY_PREFIX_LID = "orderEntryServer.";
    public static final String MARKET_ALERTS_PREFIX_LID = "marketDataAlerts.";
    public static final String LOCATION_X_LID = "location.x";
    public static final String LOCATION_Y_LID = "location.y";
    public final static String ALERT_POPUP_SETTINGS_DATA = "AlertMessagePopup";
    /**
     * prefScreenLocation is the position last loaded from or written to settings; screenLocation
     * is the last known position, and saveSettings writes only when the two differ.
     */
    private Point prefScreenLocation = null;
    private Point screenLocation = null;
    private Window parent = null;
    private InstanceType instanceType = null;

    /**
     * One dialog per InstanceType, created together by initSingletonsPrivate and handed out by
     * getInstance.
     */
    private static QueueAlertPopupDialog singletonDialogMarket = null;
    private static QueueAlertPopupDialog singletonDialogOrder = null;
    private static QueueAlertPopupDialog singletonDialogOrderEntry = null;

    private void addComponentNames()
    {
        clearButton.setName("button.clear");
        prevButton.setName("button.prev");
        nextButton.setName("button.next");
        firstButton.setName("button.first");
        lastButton.setName("button.last");
    }

    public enum InstanceType
    {
        /**
         * Names the three dialog roles; doInit uses the value to choose the panel manager and
         * whether the clear button is shown.
         */
        MARkET, ORDER, ORDER_ENTRY_SYSTEM
    }

    /**
     * Creates any of the three dialogs that does not exist yet; pullToFront dereferences all
     * three, so this or getInstance must run first.
     */
    public static void initSingletons()
    {
        initSingletonsPrivate();
    }

    /**
     * Maps the flag to the ORDER or MARkET dialog, creating the dialogs if needed, and asks that
     * dialog for its position.
     */
    public static Point getSweepAlertLocation(boolean isOrderAlert)
    {
        QueueAlertPopupDialog dialog = getInstance(isOrderAlert ? InstanceType.ORDER : InstanceType.MARkET);
        return dialog.getSweepAlertLocation();
    }

    public static QueueAlertPopupDialog getInstance(boolean isOrderAlert)
    {
        return getInstance(isOrderAlert ? InstanceType.ORDER : InstanceType.MARkET);
    }

    public static QueueAlertPopupDialog getOrderEntryInstance()
    {
        return getInstance(InstanceType.ORDER_ENTRY_SYSTEM);
    }

    /**
     * Each field is assigned before doInit runs, because loadSettings compares this against the
     * static fields to choose its settings prefix; calling doInit before the assignment would make
     * every dialog read the market prefix.
     */
    private static void initSingletonsPrivate()
    {
        if (singletonDialogOrder == null)
        {
            singletonDialogOrder = new QueueAlertPopupDialog(null, "Order Alerts");
            singletonDialogOrder.doInit(InstanceType.ORDER);
        }

        if (singletonDialogMarket == null)
        {
            singletonDialogMarket = new QueueAlertPopupDialog(null, "Market Data Alerts");
            singletonDialogMarket.doInit(InstanceType.MARkET);
        }

        if (singletonDialogOrderEntry == null)
        {
            singletonDialogOrderEntry = new QueueAlertPopupDialog(null, "Order Entry Server Alerts");
            singletonDialogOrderEntry.doInit(InstanceType.ORDER_ENTRY_SYSTEM);
        }
    }

    /**
     * Builds a one-line summary from the current alert of the first non-empty dialog in the order
     * order entry, order, market, followed by per-dialog counts. For example, one order-entry
     * alert and two order alerts give " Alert: <order entry text> (1 Order Server, 2 Order) [click
     * to view; double-click to close]".
     */
    public static String getHighestPriorityPopupMessage()
    {
        String message = "";
        // get the highest priority alert to display to the user at this moment:
        message += " Alert: ";
        if (singletonDialogOrderEntry != null && singletonDialogOrderEntry.alertListMgr.size() > 0)
        { // FIRST priority: Order Entry system
            // The order-entry dialog's current alert is cast straight to OrderAlertMessageEvent,
            // while the order dialog below checks for both event types before reading text.
            AlertBase base = singletonDialogOrderEntry.alertListMgr.getCurrentAlert();
            OrderAlertMessageEvent oame = (OrderAlertMessageEvent) base;
            message += oame.getAlertMessage();
        }
        else if (singletonDialogOrder != null && singletonDialogOrder.alertListMgr.size() > 0)
        { // SECOND priority: Order
            AlertBase base = singletonDialogOrder.alertListMgr.getCurrentAlert();
            if (base instanceof OrderAlertMessageEvent)
            {
                OrderAlertMessageEvent oame = (OrderAlertMessageEvent) base;
                message += oame.getAlertMessage();
            }
            else if (base instanceof AlertMessageEvent)
            {
                AlertMessageEvent ame = (AlertMessageEvent) base;
                Object alert = ame.getAlert();
                if (alert != null && alert instanceof AlertFireMessage)
                {
                    message += ((AlertFireMessage) alert).getDisplayMessage();
                }
            }
        }
        else if (singletonDialogMarket != null && singletonDialogMarket.alertListMgr.size() > 0)
        { // LAST priority: Market Data
            AlertBase base = singletonDialogMarket.alertListMgr.getCurrentAlert();
            message += AlertPopupMessageFactory.getSummaryString((AlertMessageEvent) base);
        }
        // Each count part is emitted only for a non-empty dialog, and a comma is added only when
        // an earlier part was written and a later dialog has alerts.
        message += " (";
        String orderServerCount = null;
        String orderCount = null;
        if (singletonDialogOrderEntry != null && singletonDialogOrderEntry.alertListMgr.size() > 0)
        {
            int qty = singletonDialogOrderEntry.alertListMgr.size();
            orderServerCount = qty + " Order Server";
            message += orderServerCount;
        }
        if (orderServerCount != null && (singletonDialogOrder.alertListMgr.size() > 0 || singletonDialogMarket.alertListMgr.size() > 0))
        {
            message += ", ";
        }
        if (singletonDialogOrder != null && singletonDialogOrder.alertListMgr.size() > 0)
        {
            int qty = singletonDialogOrder.alertListMgr.alertList.size();
            orderCount = qty + " Order";
            message += orderCount;
        }
        if (orderCount != null && singletonDialogMarket.alertListMgr.size() > 0)
        {
            message += ", ";
        }
        if (singletonDialogMarket != null && singletonDialogMarket.alertListMgr.size() > 0)
        {
            int qty = singletonDialogMarket.alertListMgr.size();
            message += qty + " Market";
        }
        message += ") [click to view; double-click to close]";
        return message;
    }

    /**
     * Answers from list sizes, not from actual window visibility: true as soon as any existing
     * dialog has at least one queued alert.
     */
    public static boolean popupsAreVisible()
    {
        int orderSize = singletonDialogOrder != null ? singletonDialogOrder.alertListMgr.size() : 0;
        int orderEntrySize = singletonDialogOrderEntry != null ? singletonDialogOrderEntry.alertListMgr.size() : 0;
        int marketSize = singletonDialogMarket != null ? singletonDialogMarket.alertListMgr.size() : 0;
        return orderSize > 0 || orderEntrySize > 0 || marketSize > 0;
    }

    /**
     * Runs on the Swing event thread and raises the market, then order, then order-entry dialog,
     * so the order-entry dialog ends on top.
     */
    public static void pullToFront()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                singletonDialogMarket.toFront();
                singletonDialogMarket.requestFocus();
                singletonDialogOrder.toFront();
                singletonDialogOrder.requestFocus();
                singletonDialogOrderEntry.toFront();
                singletonDialogOrderEntry.requestFocus();
            }
        });
    }

    /**
     * Ensures all three dialogs exist on every call; any type other than ORDER or
     * ORDER_ENTRY_SYSTEM returns the market dialog.
     */
    private static QueueAlertPopupDialog getInstance(InstanceType type)
    {
        initSingletonsPrivate();
        if (InstanceType.ORDER == type)
        {
            return singletonDialogOrder;
        }
        else if (InstanceType.ORDER_ENTRY_SYSTEM == type)
        {
            return singletonDialogOrderEntry;
        }
        else
        {
            return singletonDialogMarket;
        }
    }

    /**
     * Closing with the title-bar control acknowledges through the market panel manager only; order
     * dialogs do nothing here.
     */
    @Override
    public void fireRedXClose()
    {
        if (legacyAlertManager != null)
        {
            legacyAlertManager.okAction();
        }
    }

    /**
     * The empty JPanel handed to the superclass is read back through getComponentActual and
     * becomes mainPanel, which initComponents later fills.
     */
    private QueueAlertPopupDialog(JFrame parent, String title)
    {
        super(parent, new JPanel(), title);
        mainPanel = (JPanel) this.getComponentActual();
        this.parent = parent;
        // A close request hides the dialog only when canWindowClose allows it; otherwise that call
        // starts the panels flashing and the window stays.
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                if (canWindowClose())
                {
                    setVisible(false);
                }
            }
        });
        // Window moves and resizes feed a debounced save of the position.
        addComponentListener(new DialogMovedListener());
        // Subscribes to alert actions posted anywhere in the application so alerts handled
        // elsewhere leave this queue.
        EventRegistry.addListener("AlertMessageActionEvent", new AlertMessageActionListener(this));
    }

    /**
     * Stops the refresh timer before the superclass releases the window.
     */
    @Override
    public void dispose()
    {
        EventRegistry.removeListener("AlertMessageActionEvent", this);
        if (refreshManager != null)
        {
            refreshManager.dispose();
        }
        super.dispose();
    }

    /**
     * Converts AlertMessageActionEvents into removals from this dialog's queue.
     */
    private class AlertMessageActionListener extends EREventListener
    {
        public AlertMessageActionListener(Object target)
        {
            super(target);
        }

        @Override
        public void doEvent(EventObject e)
        {
            doEvent((AlertMessageActionEvent) e);
        }

        public void doEvent(AlertMessageActionEvent event)
        {
            // Events posted by any QueueAlertPopupDialog, including this one from okAction and
            // clearAlertsAction, are ignored. As a result an acknowledgement in one dialog does
            // not remove alerts from the other two.
            if (event.getSource() instanceof QueueAlertPopupDialog)
            {
                return;
            }

            AlertMessageActionEvent.Action action = event.getAction();
            String uniqueID = event.getUniqueID();
            if (uniqueID != null)
            {
                // Every action that carries an ID is queued in RefreshManager, so the alert leaves
                // the list on a later timer check even if it has not arrived yet or the action is
                // not ACKNOWLEDGED.
                QueueAlertPopupDialog.this.refreshManager.removeUniqueID(uniqueID);

                if (action == AlertMessageActionEvent.Action.ACKNOWLEDGED)
                {
                    // ACKNOWLEDGED also removes the alert at once and schedules a refresh instead
                    // of waiting for the next check.
                    QueueAlertPopupDialog.this.alertListMgr.removeUniqueID(uniqueID);
                    QueueAlertPopupDialog.this.refreshManager.updateStateLater();
                }
            }
        }
    }

    /**
     * Debounces move and resize events: each event restarts a one-shot one-second timer, so
     * settings are saved once, a second after the last movement.
     */
    private class DialogMovedListener extends ComponentAdapter implements ActionListener
    {
        private Timer timer = null;

        public DialogMovedListener()
        {
            timer = new Timer(1000, this);
            timer.setRepeats(false);
        }

        @Override
        public void componentResized(ComponentEvent e)
        {
            // Stopping before starting restarts the countdown, so a continuous drag does not save
            // on every event.
            timer.stop();
            timer.start();
        }

        @Override
        public void componentMoved(ComponentEvent e)
        {
            timer.stop();
            timer.start();
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            saveSettings();
        }
    }

    /**
     * The panel manager must exist before initComponents, which wraps its main panel; loadSettings
     * must come before updateState, because updateState may show the window and setVisible uses
     * the restored screenLocation.
     */
    void doInit(InstanceType type)
    {
        this.instanceType = type;
        if (type == InstanceType.MARkET)
        {
            legacyAlertManager = new QueueAlertPanelMarket(this, null);
        }
        else if (type == InstanceType.ORDER_ENTRY_SYSTEM)
        {
            orderAlertManager = new QueueAlertPanelOrderEntry(this);
        }
        else
        {
            orderAlertManager = new QueueAlertPanelOrder(this);
        }
        initComponents();
        initKeyBoardShortcuts();
        loadSettings();
        updateState();
    }

    /**
     * On the transition from hidden to shown, restores the last known position, or centers the
     * packed dialog and remembers that spot so later showings reuse it.
     */
    @Override
    public void setVisible(boolean flag)
    {
        if (flag && !isVisible())
        {
            if (screenLocation != null)
            {
                setLocation(screenLocation);
            }
            else
            {
                setDefaultLocation();
                screenLocation = getLocation();
            }
        }

        boolean showRedX = canWindowClose();

        showRedX = false;

        setCloseVisible(showRedX);

        super.setVisible(flag);
    }

    /**
     * While showing, returns mainPanel's on-screen origin. Otherwise it returns the remembered
     * position, computing the centered default the first time so callers always get a point.
     */
    public Point getSweepAlertLocation()
    {
        if (isVisible() && mainPanel != null)
        {
            return mainPanel.getLocationOnScreen();
        }
        else
        {
            if (screenLocation == null)
            {
                setDefaultLocation();
                screenLocation = getLocation();
            }
            return screenLocation;
        }
    }

    private void doPack()
    {
        pack();
    }

    /**
     * Packing is deferred to the event thread so it runs after the queued label and panel changes
     * have been applied.
     */
    public void doPackLater()
    {
        SwingUtilities.invokeLater(() -> QueueAlertPopupDialog.this.pack());
    }

    /**
     * Packs first so the dialog has its final size before ViewUtil centers it over the parent,
     * which is null for the singletons.
     */
    public void setDefaultLocation()
    {
        doPack();
        ViewUtil.centerOnScreen(parent, this);
    }

    public void addAlert(AlertBase alertEventObject)
    {
        addAlert(alertEventObject, false);
    }

    /**
     * Delegates to ListManager, which decides the insert position and whether the new alert
     * becomes the one shown.
     */
    public void addAlert(AlertBase alert, boolean showThisAlert)
    {
        alertListMgr.addAlert(alert, showThisAlert);
    }

    @Override
    public void superToFront()
    {
        super.superToFront();
    }

    /**
     * Shows the given alert, or none when it is null, through InvokeLater. It also updates the
     * time label, raises the window, saves the position, refreshes the controls and shows the
     * banner only when the alert has a timestamp.
     */
    private void loadAlert(AlertBase alert)
    {
        new InvokeLater()
        {
            @Override
            public void run()
            {
                // The market manager requires AlertMessageEvent, so a market dialog is only
                // expected to receive alerts of that type.
                if (legacyAlertManager != null)
                {
                    legacyAlertManager.setAlert((AlertMessageEvent) alert);
                }
                else if (orderAlertManager != null)
                {
                    orderAlertManager.setAlert(alert);
                }

                boolean show = false;
                // A single space keeps the label's height when there is no time to show, so the
                // title bar does not collapse.
                if (alert != null && alert.getTimestamp() != null)
                {
                    alertTime.setText(ALERT_TIME + "  " + timeFormatter.format(alert.getTimestamp()));
                    show = true;
                }
                else
                {
                    alertTime.setText(" ");
                }
                alertTime.invalidate();

                // Focusable state is switched off around superToFront so raising the popup does
                // not pull keyboard focus from the user's current window, and is then restored.
                boolean prev = getFocusableWindowState();
                setFocusableWindowState(false);
                superToFront();
                setFocusableWindowState(prev);

                // saveSettings captures where the window is now, and updateState runs
                // synchronously before the deferred pack so the pack sees the new button and label
                // state.
                saveSettings();
                updateState();
                doPackLater();

                AlertNotificationPanel.showBanner(show);
            }
        }.invoke();

    }

    /**
     * Derives all control states from the list size and view index. For example, 3 alerts with
     * index 0 enable next and last but not prev and first, and show "1 of 3"; an empty list has
     * index -1, all navigation disabled and "0 of 0".
     */
    public void updateState()
    {
        int count = alertListMgr.size();
        int viewIndex = alertListMgr.getViewIndex();
        clearButton.setEnabled(count > 0);
        prevButton.setEnabled(viewIndex > 0);
        nextButton.setEnabled(viewIndex < (count - 1));
        firstButton.setEnabled(prevButton.isEnabled());
        lastButton.setEnabled(nextButton.isEnabled());
        String countString = "" + (viewIndex + 1) + " of " + count;
        alertCount.setText(countString);
        alertCount.invalidate();
        if (titleBarPanel != null)
        {
            titleBarPanel.validate();
            titleBarPanel.repaint();
        }

        boolean panelIsVisible = false;
        boolean visibleStateChanged = false;
        boolean wasVisisble;

        boolean showRedX = canWindowClose();
        showRedX = false;
        setCloseVisible(showRedX);

        // Only one of the two manager blocks can run. Its panel is shown exactly when the list is
        // non-empty, and a change in that state forces a re-pack below.
        if (orderAlertManager != null)
        {
            wasVisisble = orderAlertPanel.isVisible();
            if (count == 0)
            {
                orderAlertPanel.setVisible(false);
            }
            else
            {
                orderAlertPanel.setVisible(true);
            }
            panelIsVisible = orderAlertPanel.isVisible();
            if (wasVisisble != panelIsVisible)
            {
                visibleStateChanged = true;
            }
        }

        if (legacyAlertManager != null)
        {
            wasVisisble = legacyAlertPanel.isVisible();
            if (count == 0)
            {
                legacyAlertPanel.setVisible(false);
            }
            else
            {
                legacyAlertPanel.setVisible(true);
            }
            panelIsVisible = legacyAlertPanel.isVisible();
            if (wasVisisble != panelIsVisible)
            {
                visibleStateChanged = true;
            }
        }

        // A hidden dialog is packed and shown; an already showing one is re-packed only when its
        // panel just changed visibility, so routine refreshes do not resize the window.
        if (panelIsVisible)
        {
            boolean prev = getFocusableWindowState();
            // don't automatically pull modeless dialog into focus
            setFocusableWindowState(false);
            if (!isVisible())
            {
                doPack();
                setVisible(true);
            }
            else if (visibleStateChanged)
            {
                doPack();
            }
            superToFront();
            // restore
            setFocusableWindowState(prev);
        }
        else
        {
            // An empty queue hides the whole dialog; the next added alert shows it again through
            // this method.
            setVisible(false);
        }
        AlertNotificationPanel.updateBanner();
    }

    /**
     * Builds the title bar of count, time and navigation buttons and wraps the active manager's
     * main panel in the TransitionPanel inside an AlertTitlePanel.
     */
    private void initComponents()
    {
        CellConstraints cell = new CellConstraints();

        Font font = clearButton.getFont();
        font = font.deriveFont(Font.BOLD);
        clearButton.setFont(font);

        clearButton.setIconTextGap(2);
        clearButton.setToolTipText(CLEAR_ALL_TOOLTIP);
        clearButton.setOpaque(false);
        nextButton.setOpaque(false);
        prevButton.setOpaque(false);
        firstButton.setOpaque(false);
        lastButton.setOpaque(false);

        Insets insets = new Insets(1, 4, 1, 4);
        clearButton.setMargin(insets);
        nextButton.setMargin(insets);
        prevButton.setMargin(insets);
        firstButton.setMargin(insets);
        lastButton.setMargin(insets);

        // Non-focusable buttons let the user page through alerts without the popup taking keyboard
        // focus.
        clearButton.setFocusable(false);
        nextButton.setFocusable(false);
        prevButton.setFocusable(false);
        firstButton.setFocusable(false);
        lastButton.setFocusable(false);

        clearButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                alertListMgr.clearAlertsAction();
                AlertNotificationPanel.showBanner(false);
            }
        });

        prevButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The enabled check is repeated here, so an action fired while the button is
                // disabled still does nothing.
                if (!prevButton.isEnabled())
                {
                    return;
                }
                alertListMgr.prevAlertAction();
            }
        });

        nextButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (!nextButton.isEnabled())
                {
                    return;
                }
                alertListMgr.nextAlertAction();
            }
        });

        firstButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (!firstButton.isEnabled())
                {
                    return;
                }
                alertListMgr.firstAlertAction();
            }
        });

        lastButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (!lastButton.isEnabled())
                {
                    return;
                }
                alertListMgr.lastAlertAction();
            }
        });

        alertCount.setFontBold();
        alertTime.setFontBold();

        // Thirteen columns where odd columns hold components and even ones are gaps. The count
        // column is right-aligned and at least 60 pixels wide, and the 4dlu:grow gap absorbs extra
        // width between the time and the count.
        titleBarPanel = new NGradientPanel(new FormLayout(""
            + "pref, 2dlu, pref, 4dlu:grow, right:[60px,pref], 2dlu, pref, 0dlu, pref, 1dlu, pref, 0dlu, pref",
            "fill:pref"));
        // The order-entry dialog has no clear-all button, so its alerts leave only by
        // acknowledgement or by remote removal.
        if (instanceType != InstanceType.ORDER_ENTRY_SYSTEM)
        {
            titleBarPanel.add(clearButton, cell.xy(1, 1));
        }
        titleBarPanel.add(alertTime, cell.xy(3, 1));
        titleBarPanel.add(alertCount, cell.xy(5, 1));
        titleBarPanel.add(firstButton, cell.xy(7, 1));
        titleBarPanel.add(prevButton, cell.xy(9, 1));
        titleBarPanel.add(nextButton, cell.xy(11, 1));
        titleBarPanel.add(lastButton, cell.xy(13, 1));
        titleBarPanel.setOpaque(false);

        AlertTitlePanel panel = new AlertTitlePanel(false);
        panel.setTitleContentPanel(titleBarPanel);

        // A one-cell grow layout makes the transition panel and the wrapped alert panel fill the
        // content area, which the snapshot code relies on for its sizes.
        transitionPanel = new TransitionPanel(new FormLayout("fill:pref:grow", "fill:pref:grow"));
        panel.setContentPanel(transitionPanel);

        // The wrapper starts hidden; updateState shows it once the list has alerts.
        if (legacyAlertManager != null)
        {
            JPanel legacyMain = legacyAlertManager.getMainPanel();
            this.legacyAlertPanel = new JPanel(new FormLayout("fill:pref:grow", "fill:pref:grow"));
            this.legacyAlertPanel.add(legacyMain, cell.xy(1, 1));
            this.legacyAlertPanel.setVisible(false);
            this.legacyAlertPanel.setOpaque(false);

            transitionPanel.add(this.legacyAlertPanel, cell.xy(1, 1));
        }
        else if (orderAlertManager != null)
        {
            JPanel orderAlertMain = orderAlertManager.getMainPanel();
            this.orderAlertPanel = new JPanel(new FormLayout("fill:pref:grow", "fill:pref:grow"));
            this.orderAlertPanel.add(orderAlertMain, cell.xy(1, 1));
            this.orderAlertPanel.setVisible(false);
            this.orderAlertPanel.setOpaque(false);

            transitionPanel.add(this.orderAlertPanel, cell.xy(1, 1));
        }

        // The single row is at least 120 pixels tall and grows with the content.
        mainPanel.setLayout(new FormLayout("fill:pref:grow", "fill:[120px,pref]:grow"));
        mainPanel.add(panel, cell.xy(1, 1));
        mainPanel.setOpaque(false);

        addComponentNames();
    }

    private void initKeyBoardShortcuts()
    {
        // The true flag binds the key release rather than the press, and the binding on the root
        // pane works whenever the dialog has focus.
        KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true);

        // the ESC key hides the window when it is allowed to close
        final JComponent contentPane = super.getRootPane();

        contentPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, CLOSE_ACTION_STRING);
        contentPane.getActionMap().put(CLOSE_ACTION_STRING, new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (canWindowClose())
                {
                    setVisible(false);
                }
            }
        });
    }

    /**
     * Reads this dialog's saved position, using the prefix chosen by comparing this against the
     * static singletons. Missing keys yield -1, which goes through the same bounds check as any
     * saved value.
     */
    private void loadSettings()
    {
        String prefix;
        if (this == singletonDialogOrder)
        {
            prefix = ORDER_ALERTS_PREFIX_LID;
        }
        else if (this == singletonDialogOrderEntry)
        {
            prefix = ORDER_ENTRY_PREFIX_LID;
        }
        else
        {
            prefix = MARKET_ALERTS_PREFIX_LID;
        }
        DataSource userData = UserData.getMasterUser();
        if (userData != null)
        {
            SettingsCollection settingsCollection = userData.getSettingsCollection(0);
            SettingsData settings = settingsCollection.get(ALERT_POPUP_SETTINGS_DATA);
            if (settings != null)
            {
                int x = settings.getInt(prefix + LOCATION_X_LID, -1);
                int y = settings.getInt(prefix + LOCATION_Y_LID, -1);

                // The window's point 20 pixels in must lie inside the usable screen area and at
                // least 100 pixels from its right and bottom edges. With bounds x=0, width=1920,
                // an x from -20 to 1799 is accepted; otherwise both fields stay null and the
                // dialog is centered when first shown.
                Rectangle screens = ILFrame.getScreenBoundsUseable();

                // Must ensure the location is sane
                if ((x + 20) >= screens.x && (x + 20) < (screens.x + screens.width - 100) && (y + 20) >= screens.y && (y + 20) < (screens.y + screens.height - 100))
                {
                    prefScreenLocation = new Point(x, y);
                    screenLocation = prefScreenLocation;
                }
            }
        }
    }

    /**
     * Called from the move debounce timer and from loadAlert; a hidden dialog keeps its last known
     * location.
     */
    private void saveSettings()
    {
        if (this.isVisible())
        {
            screenLocation = this.getLocation();
        }
        Point lastKnownLocation = screenLocation;
        Point previousSavedLocation = prefScreenLocation;

        // Nothing is written while the position equals the one last saved, which keeps repeated
        // loadAlert calls from rewriting settings.
        if (Util.notEqual(previousSavedLocation, lastKnownLocation))
        {
            String prefix;
            if (this == singletonDialogOrder)
            {
                prefix = ORDER_ALERTS_PREFIX_LID;
            }
            else if (this == singletonDialogOrderEntry)
            {
                prefix = ORDER_ENTRY_PREFIX_LID;
            }
            else
            {
                prefix = MARKET_ALERTS_PREFIX_LID;
            }
            DataSource userData = UserData.getMasterUser();
            if (userData != null && lastKnownLocation != null)
            {
                SettingsCollection settingsCollection = userData.getSettingsCollection(0);
                SettingsData settings = settingsCollection.get(ALERT_POPUP_SETTINGS_DATA);
                if (settings == null)
                {
                    // A missing settings entry is created here, then stored through saveSetting,
                    // after which prefScreenLocation records what was written.
                    settings = new SettingsData(0, ALERT_POPUP_SETTINGS_DATA, true);
                }
                settings.putInt(prefix + LOCATION_X_LID, lastKnownLocation.x);
                settings.putInt(prefix + LOCATION_Y_LID, lastKnownLocation.y);
                userData.saveSetting(settings);
                prefScreenLocation = lastKnownLocation;
            }
        }
    }

    /**
     * The dialog may close only when no queued alert is critical or must be acknowledged; a
     * refused close makes the active panel flash as feedback.
     */
    private boolean canWindowClose()
    {
        if (!alertListMgr.canWindowClose())
        {
            if (legacyAlertManager != null)
            {
                legacyAlertManager.startFlash();
            }
            if (orderAlertManager != null)
            {
                orderAlertManager.startFlash();
            }
            return false;
        }
        return true;
    }

    /**
     * Acknowledges the displayed alert with an animated transition; doFireEvent chooses whether an
     * ACKNOWLEDGED event is posted to other listeners.
     */
    public void okAction(boolean doFireEvent)
    {
        alertListMgr.okAction(doFireEvent, true);
    }

    /**
     * Animates changes of the displayed alert by painting snapshots in place of its children. A
     * removal fades the old content out first, then a slide moves the new alert in from the side
     * given by the direction.
     */
    public class TransitionPanel extends JPanel
    {
        private Animator positionAnimator = null;
        private Animator fadeAnimator = null;

        private float position = 0;
        private float alpha = 0;

        private boolean oldRemoved = false;
        private boolean isNext = false;

        private AlertBase newAlert = null;

        BufferedImage oldImage = null;
        BufferedImage newImage = null;

        /**
         * 0 paints normally, 2 freezes on the old snapshot while the new alert loads, 3 paints the
         * children faded by alpha, 1 slides toward the next alert and -1 toward the previous one.
         */
        int state = 0;

        public TransitionPanel(LayoutManager layout)
        {
            super(layout);
        }

        private Color getTransitionBgColor()
        {
            return LAFSettings.getPanelBgColor();
        }

        /**
         * Every transition ends here, and updateState then refreshes counts and hides the dialog
         * if the queue is empty.
         */
        public void transitionComplete()
        {
            QueueAlertPopupDialog.this.updateState();
        }

        /**
         * Running animators are stopped first, so a new request replaces an unfinished one instead
         * of running alongside it. A removal starts with the fade; plain navigation goes straight
         * to the slide.
         */
        public void startTransition(boolean oldRemoved, boolean transtionDirectionNext, AlertBase newAlert)
        {
            if (fadeAnimator != null && fadeAnimator.isRunning())
            {
                fadeAnimator.stop();
            }
            if (positionAnimator != null && positionAnimator.isRunning())
            {
                positionAnimator.stop();
            }

            this.position = 0;
            this.alpha = 1;
            this.oldRemoved = oldRemoved;
            this.isNext = transtionDirectionNext;
            this.newAlert = newAlert;

            if (oldRemoved)
            {
                state = 3;
                alpha = 1;
                fadeAnimator = createFadeAnimator();
                fadeAnimator.start();
            }
            else
            {
                startPositionTransition(false);
            }
        }

        /**
         * With no alert to show, finishes without sliding. Otherwise it captures the old view,
         * loads the new alert behind the frozen state 2 image, captures again and starts the
         * slide.
         */
        private void startPositionTransition(boolean wasFade)
        {
            state = 0;

            if (newAlert != null)
            {
                position = 0;
                positionAnimator = createPositionAnimator();
                // After a fade the old snapshot is only background colour, since the faded content
                // would be invisible anyway.
                oldImage = takeSnapShot(wasFade);
                state = 2;
                loadAlert(newAlert);

                // Flashing is stopped so the second snapshot does not capture a flash frame.
                if (QueueAlertPopupDialog.this.legacyAlertPanel != null)
                {
                    legacyAlertManager.stopFlash();
                }
                else
                {
                    orderAlertManager.stopFlash();
                }

                newImage = takeSnapShot(false);
                state = isNext ? 1 : -1;
                positionAnimator.start();
            }
            else
            {
                transitionComplete();
            }
        }

        /**
         * Called by Swing for every repaint, including those requested by setPosition and setAlpha
         * as the animators run.
         */
        @Override
        public void paint(Graphics g)
        {
            if (state == 0)
            {
                super.paint(g);
            }
            else if (state == 2)
            {
                g.drawImage(oldImage, 0, 0, null);
            }
            else if (state == 3)
            {
                Graphics2D g2 = (Graphics2D) g;
                g2.setColor(getTransitionBgColor());
                g2.fillRect(0, 0, getWidth(), getHeight());

                // fill the background first, then paint the content faded over it
                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
                super.paint(g);
            }
            else
            {
                // A copy of the graphics context is used because the slide changes colours, and it
                // is disposed at the end.
                Graphics2D g2 = (Graphics2D) g.create();

                int oldWidth = oldImage.getWidth();
                int newWidth = newImage.getWidth();
                int oldHeight = oldImage.getHeight();

                int w = getWidth();
                int h = getHeight();

                // Offset scales with the old image width. For example, width 300 and position 0.5
                // give 150: when going next, old is drawn at x=-150 and new at x=150, with the
                // divider at 150.
                @SuppressWarnings("synthetic-access")
                int offset = (int) (oldWidth * position);

                g2.setColor(getTransitionBgColor());
                g2.fillRect(0, 0, w, h);

                if (state == 1)
                {
                    g2.drawImage(oldImage, -offset, 0, null);
                    g2.drawImage(newImage, (-offset) + oldWidth, 0, null);
                    g2.setColor(Color.BLACK);
                    g2.drawLine((-offset) + oldWidth, 0, (-offset) + oldWidth, h);

                    // When the old snapshot is shorter than the panel, a line marks its bottom
                    // edge; this is skipped after a removal, whose old image is a plain fill.
                    if (oldHeight < h && !oldRemoved)
                    {
                        g2.setColor(Color.DARK_GRAY);
                        g2.drawLine(0, oldHeight - 1, (-offset) + oldWidth, oldHeight - 1);
                    }
                }
                else
                {
                    g2.drawImage(oldImage, offset, 0, null);
                    g2.drawImage(newImage, offset - newWidth, 0, null);
                    g2.setColor(Color.BLACK);
                    g2.drawLine(offset, 0, offset, h);

                    if (oldHeight < h && !oldRemoved)
                    {
                        g2.setColor(Color.DARK_GRAY);
                        g2.drawLine(offset, oldHeight - 1, w, oldHeight - 1);
                    }
                }
                g2.dispose();
            }
        }

        /**
         * PropertySetter drives these by the property names "position" and "alpha" through the
         * setters, so renaming them would stop the animations.
         */
        public void setPosition(float position)
        {
            this.position = position;
            this.repaint();
        }

        public float getPosition()
        {
            return this.position;
        }

        public void setAlpha(float alpha)
        {
            this.alpha = alpha;
            this.repaint();
        }

        public float getAlpha()
        {
            return this.alpha;
        }

        /**
         * Animates position from 0 to 1 over 250 ms, spending the first and last 10% of the time
         * accelerating and decelerating.
         */
        private Animator createPositionAnimator()
        {
            Float[] positionPercentList =
                { 0.0f, 1.0f };
            KeyValues<Float> keyValues = KeyValues.create(positionPercentList);
            KeyFrames keyFrames = new KeyFrames(keyValues);
            Animator animator = PropertySetter.createAnimator(250, this, "position", keyFrames);
            animator.setStartDirection(Animator.Direction.FORWARD);
            animator.setAcceleration(0.1f);
            animator.setDeceleration(0.1f);
            animator.addTarget(new TimingTargetAdapter()
            {
                @Override
                public void begin()
                {
                }

                // Back to normal painting: the live panel flashes again, and transitionComplete
                // refreshes the dialog state.
                @Override
                public void end()
                {
                    state = 0;

                    if (QueueAlertPopupDialog.this.legacyAlertPanel != null)
                    {
                        legacyAlertManager.startFlash();
                    }
                    else
                    {
                        orderAlertManager.startFlash();
                    }
                    repaint();
                    transitionComplete();
                }

                @Override
                public void timingEvent(float fraction)
                {
                }
            });
            return animator;
        }

        /**
         * Fades alpha through 1, 0.8, 0.6, 0, 0 over 250 ms; the repeated 0 keeps the content
         * fully transparent for the last quarter before the slide starts.
         */
        private Animator createFadeAnimator()
        {
            Float[] alphaList =
                { 1f, 0.8f, 0.6f, 0.0f, 0.0f };
            KeyValues<Float> keyValues = KeyValues.create(alphaList);
            KeyFrames keyFrames = new KeyFrames(keyValues);
            Animator animator = PropertySetter.createAnimator(250, this, "alpha", keyFrames);
            animator.setStartDirection(Animator.Direction.FORWARD);
            animator.setAcceleration(0.2f);
            animator.setDeceleration(0.0f);
            animator.addTarget(new TimingTargetAdapter()
            {
                @Override
                public void begin()
                {
                }

                @Override
                public void end()
                {
                    startPositionTransition(true);
                }

                @Override
                public void timingEvent(float fraction)
                {
                }
            });
            return animator;
        }

        /**
         * Renders the active alert panel into an ARGB image of its current size, or a
         * background-filled image when coming from a fade. It returns null if creating or painting
         * the image throws.
         */
        private BufferedImage takeSnapShot(boolean wasFade)
        {
            BufferedImage image;
            try
            {
                JPanel panel = null;
                if (QueueAlertPopupDialog.this.legacyAlertPanel != null)
                {
                    // Flashing is stopped before painting so the snapshot shows the panel in its
                    // plain state.
                    legacyAlertManager.stopFlash();
                    panel = QueueAlertPopupDialog.this.legacyAlertPanel;
                }
                else
                {
                    orderAlertManager.stopFlash();
                    panel = QueueAlertPopupDialog.this.orderAlertPanel;
                }
                image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2 = image.createGraphics();
                if (wasFade)
                {
                    g2.setColor(getTransitionBgColor());
                    g2.fillRect(0, 0, this.getWidth(), this.getHeight());
                }
                else
                {
                    panel.paint(g2);
                }
                g2.dispose();
                return image;
            }
            catch (Exception e)
            {
                // The failure is only printed; paint then works with a null image.
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Holds the ordered queue of alerts and the displayed position, with every change made under
     * listLock. Critical alerts stay ahead of non-critical ones, and selection changes end in
     * loadAlert or a transition.
     */
    private class ListManager
    {
        private Object listLock = new Object();
        private final ArrayList<AlertBase> alertList = new ArrayList<AlertBase>();
        /**
         * Mirrors the IDs present in alertList so duplicate checks avoid a linear scan; additions
         * and removals update both together.
         */
        private final HashSet<String> alertUniqueIdMap = new HashSet<String>();
        private AlertBase currentAlert = null;
        /**
         * -1 means nothing is selected; otherwise it indexes alertList and currentAlert is the
         * alert there.
         */
        private int currentIndex = -1;

        public AlertBase getCurrentAlert()
        {
            return this.currentAlert;
        }

        public int getViewIndex()
        {
            return this.currentIndex;
        }

        /**
         * Adds an alert unless its ID is already queued, in which case the list is unchanged and
         * the existing position is shown only when showThisAlert is set.
         */
        public void addAlert(AlertBase alert, boolean showThisAlert)
        {
            synchronized (listLock)
            {
                boolean isNewCritical = isCriticalAlert(alert);
                boolean isCurrentCritical = isCurrentAlertCritical();
                boolean isFirstCritical = false;

                String uniqueId = alert.getUniqueID();
                int alertIndex = -1;

                if (alertUniqueIdMap.contains(uniqueId))
                {
                    alertIndex = indexOfAlert(uniqueId);
                }

                if (alertIndex != -1)
                {
                    // there is an existing alert with the same ID.
                    if (showThisAlert)
                    {
                        currentAlert = alert;
                        currentIndex = alertIndex;
                        loadAlert(alert);
                    }
                }
                else
                {
                    int insertIndex = 0;

                    // A new critical alert goes right after the last existing critical one. For
                    // example, [C1, C2, N1] plus C3 scans from the end, finds C2 at 1 and gives
                    // [C1, C2, C3, N1]; with no critical alerts it goes to index 0 and is flagged
                    // as the first critical.
                    if (isNewCritical)
                    {
                        for (int x = alertList.size() - 1; x >= 0; x--)
                        {
                            AlertBase listEvent = alertList.get(x);

                            if (isCriticalAlert(listEvent))
                            {
                                insertIndex = x + 1;
                                break;
                            }
                        }
                        if (insertIndex == 0)
                        {
                            isFirstCritical = true;
                        }
                        alertList.add(insertIndex, alert);
                        alertUniqueIdMap.add(uniqueId);
                    }
                    else
                    {
                        // Non-critical alerts are appended, so they stay in arrival order behind
                        // every critical alert.
                        insertIndex = alertList.size();
                        alertList.add(alert);
                        alertUniqueIdMap.add(uniqueId);
                    }

                    // change the current event if needed
                    if (alertList.size() == 1 || isFirstCritical || (isNewCritical && !isCurrentCritical) || showThisAlert)
                    {
                        // The new alert is shown when it is the only one, the first critical,
                        // critical while the shown one is not, or explicitly requested; otherwise
                        // the current view stays and only the counts change.
                        currentAlert = alert;
                        currentIndex = insertIndex;
                        loadAlert(alert);
                    }
                }
            }

            // The refresh is scheduled after the lock is released; the timer applies it within
            // about a second.
            QueueAlertPopupDialog.this.refreshManager.updateStateLater();
        }

        /**
         * Returns true when the ID was found and removed, or when the ID is null; false tells
         * RefreshManager to keep retrying the ID.
         */
        public boolean removeUniqueID(String uniqueID)
        {
            boolean removed = false;

            if (uniqueID != null)
            {
                synchronized (listLock)
                {
                    if (alertUniqueIdMap.contains(uniqueID))
                    {
                        alertUniqueIdMap.remove(uniqueID);

                        int index = indexOfAlert(uniqueID);
                        if (index != -1)
                        {
                            removed = true;
                            // Removing the displayed alert goes through okAction without an event
                            // or animation, so a neighbouring alert is loaded directly.
                            if (index == currentIndex)
                            {
                                okAction(false, false);
                            }
                            else
                            {
                                // An earlier removal shifts the displayed alert down one place, so
                                // the index is decremented to keep pointing at it.
                                if (index < currentIndex)
                                {
                                    currentIndex--;
                                }
                                alertList.remove(index);
                            }
                        }
                    }
                }
            }
            else
            {
                removed = true;
            }
            return removed;
        }

        /**
         * Linear search by ID; callers hold listLock.
         */
        private int indexOfAlert(String uniqueID)
        {
            for (int index = 0; index < alertList.size(); index++)
            {
                AlertBase alert = alertList.get(index);
                if (uniqueID.equals(alert.getUniqueID()))
                {
                    return index;
                }
            }
            return -1;
        }

        public int size()
        {
            int size = 0;
            synchronized (listLock)
            {
                size = alertList.size();
            }
            return size;
        }

        /**
         * Any critical or must-acknowledge alert anywhere in the queue, not only the displayed
         * one, keeps the window open.
         */
        public boolean canWindowClose()
        {
            boolean canClose = true;
            synchronized (listLock)
            {
                for (AlertBase alert : alertList)
                {
                    AlertScheme scheme = alert.getAlertScheme();
                    if ((scheme != null) && ((AlertScheme.AlertLevel.CRITICAL).equals(scheme.getAlertLevel()) || scheme.isMustAcknowledegAlert()))
                    {
                        canClose = false;
                    }
                }
            }
            return canClose;
        }

        private boolean isCurrentAlertCritical()
        {
            return isCriticalAlert(currentAlert);
        }

        /**
         * An alert with no scheme, or a null alert, counts as non-critical.
         */
        private boolean isCriticalAlert(AlertBase alert)
        {
            boolean isCritical = false;
            if (alert != null)
            {
                AlertScheme scheme = alert.getAlertScheme();
                if (scheme != null && AlertScheme.AlertLevel.CRITICAL.equals(scheme.getAlertLevel()))
                {
                    isCritical = true;
                }
            }
            return isCritical;
        }

        /**
         * Removes and acknowledges the displayed alert, then shows the alert that moved into its
         * index, or the new last one when the removed alert was last.
         */
        public void okAction(boolean doFireEvent, boolean doTransition)
        {
            synchronized (listLock)
            {
            int index = currentIndex;

            // remove the current alert and show a neighbouring one
            if (index >= 0 && index < alertList.size())
            {
                AlertBase alert = alertList.remove(index);
                alertUniqueIdMap.remove(alert.getUniqueID());
                alert.setAcknowledged(true);

                // The posted event has this dialog as source, so every QueueAlertPopupDialog's own
                // listener ignores it.
                if (doFireEvent)
                {
                    AlertMessageActionEvent event = new AlertMessageActionEvent(QueueAlertPopupDialog.this, alert, AlertMessageActionEvent.Action.ACKNOWLEDGED);
                    EventRegistry.postEvent("AlertMessageActionEvent", event);
                }
                currentAlert = null;
                currentIndex = -1;
                // For example, with three alerts and index 2 removed, the size becomes 2, so index
                // 1 is shown and the slide uses the previous direction.
                if (alertList.size() > 0)
                {
                    if (index < alertList.size())
                    {
                        currentIndex = index;
                        currentAlert = alertList.get(currentIndex);
                        if (doTransition)
                        {
                            startTransition(true, true, currentAlert);
                        }
                        else
                        {
                            loadAlert(currentAlert);
                        }
                    }
                    else
                    {
                        currentIndex = index - 1;
                        currentAlert = alertList.get(currentIndex);
                        if (doTransition)
                        {
                            startTransition(true, false, currentAlert);
                        }
                        else
                        {
                            loadAlert(currentAlert);
                        }
                    }
                }
                else
                {
                    // With the queue empty, the null target makes the transition finish without a
                    // slide, and updateState then hides the dialog.
                    if (doTransition)
                    {
                        startTransition(true, false, null);
                    }
                    else
                    {
                        loadAlert(null);
                    }
                }
                // Resets the disconnect state when the acknowledged order alert's message equals
                // the bundle's disconnect text and differs from its popup message.
                if ((alert instanceof OrderAlertMessageEvent) && ((((OrderAlertMessageEvent) alert).getAlertMessage().equals(BBG_DISCONNECT_BANNER_STR))
                        && !(((OrderAlertMessageEvent) alert).getAlertMessage().equals(((OrderAlertMessageEvent) alert).getAlertPopupMessage()))))
                {
                    // a disconnect banner alert was acknowledged; reset the disconnect state
                    AllApplet.getAllApplet().resetBBGDisconnect();
                }
            }
            }
        }

        /**
         * Clears every alert except critical, unacknowledged must-acknowledge ones, then shows the
         * first remaining alert.
         */
        public void clearAlertsAction()
        {
            synchronized (listLock)
            {
                // Walking backwards keeps removals from shifting the indexes still to be visited.
                for (int index = alertList.size() - 1; index >= 0; index--)
                {
                    AlertBase alert = alertList.get(index);

                    boolean allowClear = true;
                    AlertScheme scheme = alert.getAlertScheme();

                    // isCriticalAlert is true only with a non-null scheme, so calling the scheme
                    // here cannot hit a null.
                    if (isCriticalAlert(alert) && !alert.isAcknowledeged() && scheme.isMustAcknowledegAlert())
                    {
                        allowClear = false;
                    }

                    if (allowClear)
                    {
                        alertList.remove(index);
                        alertUniqueIdMap.remove(alert.getUniqueID());
                        // Cleared alerts that required acknowledgement are marked acknowledged and
                        // announced, so other listeners see them as handled rather than silently
                        // dropped.
                        if (scheme != null && scheme.isMustAcknowledegAlert() && !alert.isAcknowledeged())
                        {
                            alert.setAcknowledged(true);
                            AlertMessageActionEvent event = new AlertMessageActionEvent(QueueAlertPopupDialog.this, alert, AlertMessageActionEvent.Action.ACKNOWLEDGED);
                            EventRegistry.postEvent("AlertMessageActionEvent", event);
                        }
                    }
                }
                firstAlertAction();
            }
        }

        /**
         * Jumps to index 0, or clears the selection and loads nothing on an empty list;
         * lastAlertAction below is the same for the last index.
         */
        public void firstAlertAction()
        {
            synchronized (listLock)
            {
                if (alertList.size() == 0)
                {
                    currentAlert = null;
                    currentIndex = -1;
                    loadAlert(null);
                    return;
                }
                currentAlert = alertList.get(0);
                currentIndex = 0;
                loadAlert(currentAlert);
            }
        }

        public void lastAlertAction()
        {
            synchronized (listLock)
            {
                if (alertList.size() == 0)
                {
                    currentAlert = null;
                    currentIndex = -1;
                    loadAlert(null);
                    return;
                }
                int index = alertList.size() - 1;
                currentAlert = alertList.get(index);
                currentIndex = index;
                loadAlert(currentAlert);
            }
        }

        /**
         * Out-of-range targets are ignored. Otherwise the selection moves at once and the slide is
         * queued, so rapid clicks move the index immediately while each new animation stops the
         * previous one.
         */
        public void prevAlertAction()
        {
            synchronized (listLock)
            {
                // move to the previous alert
                int prevIndex = currentIndex - 1;
                if (prevIndex < 0 || prevIndex >= alertList.size())
                {
                    return;
                }
                currentAlert = alertList.get(prevIndex);
                currentIndex = prevIndex;
                startTransition(false, false, currentAlert);
            }
        }

        public void nextAlertAction()
        {
            synchronized (listLock)
            {
                // move to the next alert
                int nextIndex = currentIndex + 1;
                if (nextIndex < 0 || nextIndex >= alertList.size())
                {
                    return;
                }
                currentAlert = alertList.get(nextIndex);
                currentIndex = nextIndex;
                startTransition(false, true, currentAlert);
            }
        }

        /**
         * The transition is posted to the Swing event thread because these actions run while
         * holding listLock and may be called from other threads.
         */
        private void startTransition(final boolean oldRemoved, final boolean transitionDirectionNext, final AlertBase newAlert)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    transitionPanel.startTransition(oldRemoved, transitionDirectionNext, newAlert);
                }
            });
        }
    }

    /**
     * Batches UI refreshes and retries pending remote removals on a repeating one-second Swing
     * timer.
     */
    private class RefreshManager implements ActionListener
    {
        private Timer timer = null;
        /**
         * Starts true, so the first tick performs an initial updateState.
         */
        private AtomicBoolean doUpdateState = new AtomicBoolean(true);
        private long lastRemoveCheck = 0;
        /**
         * Maps each ID removed elsewhere to when it was reported, so removals that arrive before
         * their alert can be applied once the alert is added.
         */
        private ConcurrentHashMap<String, Long> removedUniqueIDs = new ConcurrentHashMap<String, Long>();

        public RefreshManager()
        {
            // Coalescing merges ticks that back up on a busy event thread into one callback.
            timer = new Timer(1000, this);
            timer.setCoalesce(true);
            timer.setRepeats(true);
            timer.start();
        }

        /**
         * Clears the timer field so a repeated dispose does nothing.
         */
        public void dispose()
        {
            if (timer != null)
            {
                timer.stop();
                timer = null;
            }
            removedUniqueIDs.clear();
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // The time check limits removal scans to runs at least two seconds apart even though
            // the timer fires every second; lastRemoveCheck starts at 0, so the first pending ID
            // is checked on the next tick.
            if (removedUniqueIDs.size() > 0)
            {
                long now = System.currentTimeMillis();

                // check at most every 2 seconds
                if ((now - this.lastRemoveCheck) > 2000)
                {
                    this.lastRemoveCheck = now;
                    if (checkRemovedIDs())
                    {
                        doUpdateState.set(true);
                    }
                }
            }
            // The flag is cleared before updateState runs, so a request made during the update
            // schedules another refresh instead of being lost.
            if (doUpdateState.compareAndSet(true, false))
            {
                QueueAlertPopupDialog.this.updateState();
            }
        }

        public void updateStateLater()
        {
            doUpdateState.set(true);
        }

        /**
         * Only records the ID; the actual removal happens on a later timer tick in
         * checkRemovedIDs.
         */
        public void removeUniqueID(String uniqueID)
        {
            if (uniqueID != null)
            {
                long timestamp = System.currentTimeMillis();
                removedUniqueIDs.put(uniqueID, timestamp);
            }
        }

        /**
         * Returns true when at least one queued alert was removed, so the caller refreshes the
         * controls.
         */
        private boolean checkRemovedIDs()
        {
            boolean changed = false;

            long now = System.currentTimeMillis();

            if (removedUniqueIDs.size() > 0)
            {
                // The loop runs over a copy so entries can be removed from the live map while
                // iterating.
                HashMap<String, Long> map = new HashMap<String, Long>(removedUniqueIDs);

                // if we received acknowledge events before the alert has been added...
                for (Map.Entry<String, Long> entry : map.entrySet())
                {
                    String uniqueId = entry.getKey();

                    // IDs removed from the list are dropped from the pending map; IDs not yet
                    // present stay for the next check.
                    boolean removed = QueueAlertPopupDialog.this.alertListMgr.removeUniqueID(uniqueId);
                    if (removed)
                    {
                        changed = true;
                        removedUniqueIDs.remove(uniqueId);
                    }
                }

                // The second pass also uses a fresh copy, which no longer contains the IDs just
                // removed.
                map.clear();
                map.putAll(removedUniqueIDs);

                // 30 second TTL
                for (Map.Entry<String, Long> entry : map.entrySet())
                {
                    Long timestamp = entry.getValue();
                    // An ID still unmatched 30 seconds after it was reported is discarded. An
                    // alert with that ID arriving later will then stay queued.
                    if ((now - timestamp) > (30 * 1000))
                    {
                        removedUniqueIDs.remove(entry.getKey());
                    }
                }
            }
            return changed;
        }
    }

}
