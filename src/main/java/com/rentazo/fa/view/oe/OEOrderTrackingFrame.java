/*
 * Shows a popup window that tracks the order-entry messages of one order. `show` stores the given
 * message as `trackMessage`, chooses what sits above the log in the split pane, and sends one or
 * two request messages built from it to the server. Incoming messages arrive as events through two
 * registry subscriptions. `handleMessage` filters each one with `allowMessage`, and
 * `handleLogMessage` then queues updates of the log, summary and header views onto the Swing event
 * thread. `trackMessage` is the state that the requests copy and the filters compare against, and
 * child mode changes the request type values, the filter rules, the title and the layout key.
 * `getInstance` keeps a single live frame by disposing the previous one.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.helpers.OEServiceChangedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.listeners.OEServiceChangedListener;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.oe.OrderTrackingBundle;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NSplitPane;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NPopup;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.OEUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Frame that receives order-entry message events and service-changed events; the service-changed
 * handler and `handleUpdate` have empty bodies.
 */
public class OEOrderTrackingFrame extends NPopup implements OEMessageReceivedHandler<OEMessageReceivedEvent>, OEServiceChangedHandler {

    /**
     * Created by `initColumnMenuItemListener` during `doInit`, or lazily by `getActionListener`;
     * both create a `ColumnMenuItemHandler`.
     */
    protected ActionListener columnListener = null;

    /**
     * Holds the frame most recently built by `getInstance`; `dispose` sets it back to null.
     */
    private static OEOrderTrackingFrame singleton = null;

    /**
     * Shared by all instances; `doInit` reads the toolbar's tools from it under the key
     * "orderTrackingToolBar".
     */
    protected static ResourceHandler toolBarBundle = ResourceManager.getResourceHandler(OrderTrackingBundle.class.getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * After `installListeners` this refers to the listener registered under the shared
     * "OEMessageReceivedEvent" name.
     */
    protected OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;
    protected OEServiceChangedListener serviceChangedListener;
    protected OrderTrackingView logView;
    protected OETrackingHeaderView headerView;
    protected OETrackingSummaryView summaryView;
    protected OESummaryNGridTable gridTable;
    /**
     * Null until the constructor reaches `setDefaults`; the column dialog's OK path and
     * `getCurrentColumnLayout` both write into this object.
     */
    private OrderEntryDefaults oeDefaults = null;

    // NEW WINDOW SAVEABLE INFO
    public static final String LAYOUT_ID = "OETrackingF";
    /**
     * Returned by `getLayoutID` for child frames, so child and normal tracking windows store their
     * layouts under different IDs.
     */
    public static final String CHILD_LAYOUT_ID = "OEChildTrackingF";
    /**
     * Suffix added to the layout name to form the divider key; for example, the name "OETrackingF"
     * gives "OETrackingFDividerLocation".
     */
    private static final String DIVIDER_LOCATION_LID = "DividerLocation";

    /**
     * Together with `frameWidth`, this gives the 800 x 500 size applied by `doInit`.
     */
    private static int frameHeight = 500;
    private static int frameWidth = 800;

    private static final Set<DockingState> DOCKING_LAYOUT_STATE = Collections.unmodifiableSet(EnumSet.of(DockingState.HIDDEN_INITIALLY, DockingState.ALWAYS_OPEN_AS_FLOATING));

    /**
     * The order being tracked, set by `show`. While it is null, no requests are sent, ID 16
     * messages are dropped, and both match checks return false.
     */
    private OEMessage trackMessage;
    protected MySplitPane splitPane;

    protected JScrollPane summaryScroll;

    protected List<Integer> statusIDs;
    /**
     * Switches the request type value from 1 to -3 and changes the filtering in `allowMessage`; it
     * is only set through `setIsChildFrame`.
     */
    protected boolean isChildFrame = false;
    /**
     * Default font derived at a scaled size of 10; `doInit` applies it to the grid table and the
     * summary view.
     */
    protected Font accountFont = FontList.getDefaultFont().deriveFont((float) ScaleUtil.deriveSize(10));
    /**
     * Per-instance event name made of a fixed prefix plus the creation time in milliseconds;
     * `installListeners` subscribes under it so that messages addressed to this frame arrive.
     */
    protected String frameID = "OEMessageReceivedEvent" + String.valueOf(System.currentTimeMillis());

    /**
     * The `JPanel` passed to the superclass, fetched back so that `doInit` can lay the toolbar and
     * split pane into it.
     */
    private JComponent trackingMainPanel;

    /**
     * Zero means no saved location has been loaded. The ID 47 handler then computes a location
     * instead, while `show` applies the zero as it stands.
     */
    private int dividerLocation = 0;

    /**
     * Disposes any existing frame first, which removes its listeners and log view, so only the new
     * frame receives events. A new frame is built on every call.
     */
    public static OEOrderTrackingFrame getInstance(JFrame parentFrame) {
        if (singleton != null) {
            singleton.dispose();
            singleton = null;
        }
        singleton = new OEOrderTrackingFrame(parentFrame);
        return singleton;
    }

    /**
     * Listeners are installed before `init` builds the views. An exception in either step is
     * printed and swallowed, so construction always continues to the close operation and the
     * defaults.
     */
    private OEOrderTrackingFrame(JFrame parentFrame) {
        super(parentFrame, new JPanel(), 0, 0, "Order Tracking");
        trackingMainPanel = getComponentActual();
        try {
            installListeners();
            init();
        } catch (Exception e) {
            e.printStackTrace();
            StringOut.printException("OEAccountFrame - exception on init", e);
        }
        // Closing only hides the window, so its listeners stay registered until `dispose` is
        // called.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setDefaults();
    }

    public String getFrameID() {
        return frameID;
    }

    /**
     * Disposes the log view first, then removes the event subscriptions, then releases the window
     * and clears the singleton reference.
     */
    public void dispose() {
        deInit();
        uninstallListeners();
        super.dispose();
        singleton = null;
    }

    /**
     * Subscribes twice for message events, once under this frame's ID and once under the shared
     * name; both listeners route to `handleMessage` on this frame.
     */
    private void installListeners() {
        //listen to messages to this frame
        messageListener = OEMessageReceivedListener.newListener(this, this);
        EventRegistry.addListener(getFrameID(), messageListener);
        // listen to all other messages to order tracking
        messageListener = OEMessageReceivedListener.newListener(this, this);
        EventRegistry.addListener("OEMessageReceivedEvent", messageListener);

        serviceChangedListener = new OEServiceChangedListener(this, this);
        EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, serviceChangedListener);
    }

    /**
     * Removes this frame from the same three event names used by `installListeners`.
     */
    protected void uninstallListeners() {
        EventRegistry.removeListener(getFrameID(), this);
        EventRegistry.removeListener("OEMessageReceivedEvent", this);
        EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
        messageListener = null;
        serviceChangedListener = null;
    }

    /**
     * Passes the state straight to the underlying `JFrame`, for example `Frame.ICONIFIED` or
     * `Frame.NORMAL`.
     */
    public void setState(int state) {
        getJFrame().setState(state);
    }

    /**
     * If reading the user settings throws, a new `OrderEntryDefaults` is used instead, so
     * `oeDefaults` is non-null after this returns.
     */
    private void setDefaults() {
        try {
            oeDefaults = OESettingsData.getClonedDefaults();
        } catch (Exception e) {
            oeDefaults = new OrderEntryDefaults();

            StringOut.println("unable to read user settings - using default set");
            e.printStackTrace();
        }
    }

    /**
     * Needs `logView`, so call it after `init`. Passing true sets the child title and a 2000 ms
     * draw delay on the log table; passing false only clears the flag.
     */
    public void setIsChildFrame(boolean isChildFrame) {
        this.isChildFrame = isChildFrame;
        if (isChildFrame) {
            setTitle("Child Order Tracking");
            logView.getTableModel().startDrawDelay(2000);
        }
    }

    public String getLayoutID() {
        if (isChildFrame) {
            return CHILD_LAYOUT_ID;
        }
        return LAYOUT_ID;
    }

    public void setTitle(String inTitle) {
        super.setTitle(inTitle);
    }

    /**
     * Builds a message whose type field 15 holds -3 in a child frame and 1 otherwise. It copies
     * every field of `trackMessage`, then replaces the ID number from settings and field 51 with
     * the current connection ID before sending. `allowMessage` accepts type 1 in a normal frame
     * and type -3 or 0 in a child frame.
     */
    public void requestOrderData() {
        if (trackMessage != null) {
            OEMessage orderMessage = OEMessageFactory.createOEMessage();
            OEFieldLong typeRefID = null;
            if (isChildFrame) {
                typeRefID = new OEFieldLong(15, -3);
            } else {
                typeRefID = new OEFieldLong(15, 1);
            }
            orderMessage.setType(typeRefID);
            orderMessage.addAll(trackMessage);
            orderMessage.replaceField(OESettingsData.getIDNum());
            orderMessage.replaceField(new OEFieldLong(51, OEServerConnection.getConnectionID()));

            OEServerConnection.sendMessage(orderMessage);
        }
    }

    /**
     * Same as `requestOrderData` except that the type field is 82. `show` calls it only when the
     * tracked message has field 89.
     */
    private void requestAllocationOrderData() {
        if (trackMessage != null) {
            OEMessage orderMessage = OEMessageFactory.createOEMessage();
            OEFieldLong typeRefID = null;
            if (isChildFrame) {
                typeRefID = new OEFieldLong(82, -3);
            } else {
                typeRefID = new OEFieldLong(82, 1);
            }
            orderMessage.setType(typeRefID);
            orderMessage.addAll(trackMessage);
            orderMessage.replaceField(OESettingsData.getIDNum());
            orderMessage.replaceField(new OEFieldLong(51, OEServerConnection.getConnectionID()));

            OEServerConnection.sendMessage(orderMessage);
        }
    }

    /**
     * Dispatches on the message ID, and each case posts a `Runnable` to the Swing event thread so
     * that the views are changed only there. The row adaptor wraps the message on the calling
     * thread. IDs other than 16, 47, 55 and 89 are ignored.
     */
    public void handleLogMessage(OEMessage message) {
        final MessageTableRowAdaptor rowAdaptor = new MessageTableRowAdaptor(message);
        switch (message.getID()) {
            // `trackMessage` is read when the `Runnable` runs, not when it is queued. Field 681 is
            // copied from it into both the row and the message, and field 684 is added to the
            // row's order. After the log and summary are written, `summarizeTrade` updates the
            // header totals.
            case 16:
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (trackMessage == null) {
                            return;
                        }
                        if (trackMessage != null) {
                            rowAdaptor.replaceField(trackMessage.findField(681));
                            rowAdaptor.getOrderMessage().addField(trackMessage.findField(684));
                            message.replaceField(trackMessage.findField(681));
                            OESubAccountsData.addSubAccountDisplayField(message);
                            logView.writeMessage(rowAdaptor);
                            summaryView.writeMessage(message);
                            summarizeTrade(message);
                        }
                    }
                });
                break;
            // Writes the row, then re-lays the split pane if the summary is showing. A saved
            // divider wins; otherwise the summary height is used, or the current divider when that
            // height is 0, and anything at or below 40 becomes 60. For example, a height of 30
            // gives 60, and a saved location of 200 gives 200.
            case 47:
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {

                        if (logView != null) {
                            logView.writeMessage(rowAdaptor);
                        }
                        if (summaryView != null && summaryView.isVisible()) {
                            summaryView.setVisible(true);
                            splitPane.resetToPreferredSizes();
                            int divLocation = summaryView.getHeight() == 0 ? splitPane.getDividerLocation() : summaryView.getHeight();
                            if (divLocation <= 40) divLocation = 60;
                            splitPane.setDividerLocation(dividerLocation == 0 ? divLocation : dividerLocation);
                        }
                    }
                });
                break;
            // Every view is null-checked because `deInit` can null `logView` before queued tasks
            // run.
            case 55:
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (logView != null) {
                            logView.writeMessage(rowAdaptor);
                        }
                        if (summaryView != null) {
                            summaryView.writeMessage(message);
                        }
                        if (headerView != null) {
                            headerView.writeMessage(message);
                        }
                    }
                });
                break;
            // Header totals are updated before the summary view is written.
            case 89:
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        summarizeTrade(message);
                        summaryView.writeMessage(message);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Only an `OETradeMessage` that is a trade or a position counts. `carry` is true when
     * `OEUtil.isToday` says the trade is not from today. The trade type picks the header field
     * that `position` is added to. For example, type 1 from today with position 100 adds 100 to
     * 65385, and the same trade from an earlier day adds it to 65383. Types 2 and 5 ignore
     * `carry`, type 99 uses 65385, and other types add nothing.
     */
    protected void summarizeTrade(OEMessage message) {
        if (message instanceof OETradeMessage) {
            OETradeMessage tradeMessage = (OETradeMessage) message;
            if (tradeMessage.isATrade() || tradeMessage.isAPosition()) {
                boolean carry = !OEUtil.isToday(tradeMessage);
                int side = tradeMessage.getTradeType();
                int position = tradeMessage.getPosition();
                switch (side) {
                    case 1:
                    case 4:
                        if (carry) {
                            headerView.addToSummaryField(65383, position);
                            break;
                        } else {
                            headerView.addToSummaryField(65385, position);
                            break;
                        }
                    case 2:
                    case 5:
                        headerView.addToSummaryField(65387, position);
                        break;
                    case 3:
                    case 6:
                        if (carry) {
                            headerView.addToSummaryField(65384, position);
                            break;
                        } else {
                            headerView.addToSummaryField(65386, position);
                            break;
                        }
                    case 99:
                        headerView.addToSummaryField(65385, position);
                        break;
                }
            }
        }
    }

    /**
     * The type is read only from a long field; any other type leaves -1 and the message is
     * rejected. A child frame accepts type -3 or 0: strategy children must match the parent, and
     * other messages pass only with ID 47 or 55. A normal frame accepts type 1, but requires a
     * symbol or field 684 match when the tracked order is multi-leg.
     */
    private boolean allowMessage(OEMessage message) {
        int refID = -1;
        OEField field = message.getType();
        if (field instanceof OEFieldLong) {
            refID = ((OEFieldLong) field).getInteger();
        }
        if (isChildFrame) {
            if (refID == -3 || refID == 0) {
                if (message.isStrategyChild()) {
                    return verifyAgainstParent(message);
                } else {
                    switch (message.getID()) {
                        case 47:
                        case 55:
                            return true;
                        default:
                            return false;
                    }
                }
            }
        } else if (refID == 1) {
            if (OEMultiLegOrderUtils.isMultiLegOrder(trackMessage))
                return matchesTrackMessage(message);
            return true;
        }
        return false;
    }

    /**
     * Symbols (field 19) are compared after trimming, and a null symbol on either side rejects the
     * message. Different symbols still match when both field 684 values are present and equal
     * after trimming. For example, "ABC " matches "ABC", and "ABC" matches "XYZ" if both have 684
     * set to "7".
     */
    private boolean matchesTrackMessage(OEMessage inMessage) {
        if (trackMessage == null) return false;
        String inSymbol = inMessage.getString(19);
        String trackSymbol = trackMessage.getString(19);
        String trackPId = trackMessage.getString(684);
        String inPId = inMessage.getString(684);

        if (inSymbol == null || trackSymbol == null) {
            return false;
        }

        inSymbol = inSymbol.trim();
        trackSymbol = trackSymbol.trim();
        if (trackPId != null) {
            trackPId = trackPId.trim();
        }
        if (inPId != null) {
            inPId = inPId.trim();
        }

        if (!inSymbol.equals(trackSymbol) && (inPId == null || trackPId == null || !trackPId.equals(inPId))) {
            return false;
        }
        return true;
    }

    /**
     * The message's account field 60 and symbol field 19 must be present and `equals` the tracked
     * message's fields; the symbol is checked only after the account matches.
     */
    private boolean verifyAgainstParent(OEMessage message) {
        if (trackMessage == null) return false;
        OEField accountID = message.findField(60);
        OEField parentAccountID = trackMessage.findField(60);
        if (accountID != null && accountID.equals(parentAccountID)) {
            OEField symbol = message.findField(19);
            OEField parentSymbol = trackMessage.findField(19);
            if (symbol != null && symbol.equals(parentSymbol)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the same filter as `handleMessage` and passes accepted messages on to
     * `handleLogMessage`.
     */
    private void delegateToChildren(OEMessage message) {
        if (allowMessage(message)) {
            handleLogMessage(message);
        }
    }

    /**
     * Tells the view's column model that the sort changed; a null view or model is skipped.
     */
    public void sortView(OEAccountView oeAccountView) {
        if (oeAccountView != null) {
            OESortTableColumnModel columnModel = oeAccountView.getColumnModel();
            if (columnModel != null) {
                columnModel.notifySortChanged();
            }
        }
    }

    /**
     * IDs 7 and 61701 are dropped before filtering. Because the frame subscribes under both its
     * own ID and the shared name, both routes end here. `sortView` runs directly on the calling
     * thread, while the row writes are queued with `invokeLater`.
     */
    public void handleMessage(OEMessageReceivedEvent e) {
        OEMessage message = e.getMessage();

        switch (message.getID()) {
            case 7:
            case 61701:
                return;
        }

        delegateToChildren(message);

        if (allowMessage(message)) {
            // sort view here
            sortView(logView);
        }
    }


    public void handleUpdate(UpdateReceivedEvent event) {

    }

    /**
     * Builds the components, then places the frame at the top-left corner; it is centred on its
     * parent only if the frame is already showing.
     */
    public void init() {
        doInit();
        setLocation(0, 0); // set the initial location counting from topleft

        if (getJFrame().isShowing()) {
            ViewUtil.centerOnParent(getJFrame(), getContentPane());
        }
        setResizable(true);
    }

    /**
     * Builds the views with `logView` first, because the toolbar, the column listener and the
     * close box handler all use it. The header view is the only entry in the grid table. `show`
     * later chooses which top component the split pane shows.
     */
    public void doInit() {
        String title = "Order Tracking";
        setTitle(title);
        logView = new OrderTrackingView(this, frameID, statusIDs);
        headerView = new OETrackingHeaderView();
        summaryView = new OETrackingSummaryView();
        List<OESummaryGridSavable> summaryGridVector = new Vector<OESummaryGridSavable>();
        summaryGridVector.add(headerView);
        gridTable = new OESummaryNGridTable(summaryGridVector);
        gridTable.setFont(accountFont);
        gridTable.setNameWidth(140);
        gridTable.setTotalWidth(215);
        summaryView.setFont(accountFont);
        summaryScroll = new JScrollPane(gridTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        if (LAFSettings.isNimbusLookAndFeel()) {
            summaryScroll.getViewport().setBackground(LAFSettings.getPanelBgColor());
        }
        // The grid's scroll pane goes on top and the log below; `show` may swap the top for
        // `summaryView`.
        splitPane = new MySplitPane(javax.swing.JSplitPane.VERTICAL_SPLIT, summaryScroll, logView);
        splitPane.setMinimumSize(new Dimension(10, 10));
        ToolBar toolBar = new ToolBar(logView);
        toolBar.addResourceTools(toolBarBundle, "orderTrackingToolBar", false, false);
        toolBar.setFloatable(false);
        initColumnMenuItemListener();
        trackingMainPanel.setOpaque(true);
        trackingMainPanel.setLayout(new BorderLayout());
        JPanel containerPanel = new JPanel();
        containerPanel.setLayout(new BorderLayout());
        containerPanel.add(toolBar, BorderLayout.NORTH);
        containerPanel.add(splitPane, BorderLayout.CENTER);
        trackingMainPanel.add(containerPanel, BorderLayout.CENTER);
        setSize(new Dimension(frameWidth, frameHeight));
        AbstractButton closeBox = getCloseBox();
        if (closeBox != null) {
            // Closing clears the log table's row selection; the window itself is only hidden.
            closeBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    logView.getTableView().getSelectionModel().clearSelection();
                }
            });
        }
    }

    /**
     * Only the log view is disposed here; nulling it lets the null-checked paths in
     * `handleLogMessage`, `setViewFont` and `loadLayout` skip it afterwards.
     */
    public void deInit() {
        if (logView != null) {
            logView.dispose();
            logView = null;
        }
    }

    public void handleServiceMessage(OEServiceChangedEvent e) {
    }

    /**
     * The log is cleared, and field 89 picks the layout. Without it, the summary view goes on top
     * at the saved divider. With it, the grid goes on top at divider 60 and allocation data is
     * requested too. `trackMessage` is set before the window is shown and before the requests,
     * because the requests copy it and the incoming messages are filtered against it.
     */
    public void show(OEMessage message) {
        boolean wantAllocationData = false;
        logView.clearTable();
        OEField field = message.findField(89);
        if (field == null) {
            summaryView.setVisible(true);
            gridTable.setVisible(false);
            splitPane.setDividerLocation(dividerLocation);
            splitPane.setOneTouchExpandable(false);
            splitPane.setTopComponent(summaryView);
        } else {
            summaryView.setVisible(false);
            gridTable.setVisible(true);
            splitPane.setTopComponent(summaryScroll);
            splitPane.setOneTouchExpandable(false);
            splitPane.resetToPreferredSizes();
            splitPane.setDividerLocation(60);
            wantAllocationData = true;
        }

        trackMessage = message;
        super.setVisible(true);
        logView.setVisible(true);
        requestOrderData();

        if (wantAllocationData) {
            requestAllocationOrderData();
        }
    }

    /**
     * Only the log and summary views change; the grid table keeps `accountFont`.
     */
    public void setViewFont(Font font) {
        if (logView != null) {
            logView.setFont(font);
        }
        if (summaryView != null) {
            summaryView.setFont(font);
        }
    }

    /**
     * Routes the font to the child views instead of calling the superclass.
     */
    public void setFont(Font f) {
        setViewFont(f);
    }

    /**
     * Split pane with non-continuous layout, an 8-pixel divider and one-touch expansion; `show`
     * turns the expansion off again.
     */
    class MySplitPane extends NSplitPane {
        public MySplitPane(int newOrientation, Component newLeftComponent, Component newRightComponent) {
            super(newOrientation, newLeftComponent, newRightComponent);
            setContinuousLayout(false);
            setOneTouchExpandable(true);
            setDividerSize(8);
        }
    }

    /**
     * Returns the held object itself; the column dialog's OK path writes into it and then applies
     * it.
     */
    public OrderEntryDefaults getDefaults() {
        return oeDefaults;
    }

    /**
     * One-element array holding the log view.
     */
    public OEFieldsView[] getFieldViewList() {
        OEFieldsView[] viewList = {logView};
        return viewList;
    }

    public void clearRowSelections() {
        logView.clearSelectedRows();
    }

    /**
     * The superclass and the views load first. A missing divider key keeps the previous
     * `dividerLocation`; a present one is parsed with the US number format and applied at once if
     * the split pane exists.
     */
    public void loadLayout(String name, SettingsData layout) {
        super.loadLayout(name, layout);
        if (logView != null) {
            logView.loadLayout(name, layout);
        }
        if (summaryView != null) {
            summaryView.loadLayout(name, layout);
        }
        String dividerLocationString = layout.get(name + DIVIDER_LOCATION_LID);
        if (dividerLocationString != null) {
            dividerLocation = USNumberFormatUtil.parseInt(dividerLocationString);

            if (splitPane != null) {
                splitPane.setDividerLocation(dividerLocation);
            }
        }
    }

    /**
     * Stores the split pane's current divider. The local variable shadows the field, so
     * `dividerLocation` itself is not changed here.
     */
    public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);
        logView.saveLayout(name, layout);
        summaryView.saveLayout(name, layout);
        int dividerLocation = splitPane.getDividerLocation();
        layout.put(name + DIVIDER_LOCATION_LID, Integer.toString(dividerLocation));
    }

    /**
     * Creates a new handler on each call and registers it with the log view's edit menu, so
     * `logView` must already exist.
     */
    protected void initColumnMenuItemListener() {
        columnListener = new ColumnMenuItemHandler();
        logView.addEditMenuActionListener(columnListener);
    }

    /**
     * Acts only on the "Select Fields..." command. It collects the current column layout and opens
     * a settings dialog over this frame with the log view as the only view.
     */
    class ColumnMenuItemHandler implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            if (cmd.equals("Select Fields...")) {
                Properties defaults = getCurrentColumnLayout(new Properties());
                OEAccountView[] viewList = getTabAccountViews();
                MyColumnFieldsParentView colDefaults = new MyColumnFieldsParentView(viewList, defaults);
                colDefaults.setTitle("Order Tracking Select Fields");
                SettingsDialog aDialog = new SettingsDialog(OEOrderTrackingFrame.this, getContentPane(), colDefaults);
                aDialog.setVisible(true);
            }

        }
    }

    /**
     * Keys are prefixed with the log view's ID, so an ID of "X" gives "X.order" and "X.widths".
     * `default.tab` is also written into `oeDefaults` itself, whatever the dialog outcome. The
     * grid keys use fixed names.
     */
    protected Properties getCurrentColumnLayout(Properties props) {
        List<OELogViewItem> columnHeader = logView.getColumnObjects();
        String colString = OEViewLogUtil.getColumnsByString(columnHeader.toArray());
        List<Integer> columnWidths = logView.getColumnWidths();
        String widthString = OEViewLogUtil.getNumberArrayByString(columnWidths.toArray());
        props.setProperty(logView.getViewID() + ".order", colString);
        props.setProperty(logView.getViewID() + ".widths", widthString);
        props.setProperty("default.tab", logView.getViewID());
        oeDefaults.setProperty(null, "default.tab", logView.getViewID());
        props.setProperty("account.view.summary.grid.order", gridTable.getColumnOrderAsString());
        props.setProperty("account.view.summary.grid.widths", gridTable.getColumnWidthAsString());
        return props;
    }


    /**
     * Same single log view as `getFieldViewList`, typed for the dialog.
     */
    private OEAccountView[] getTabAccountViews() {
        OEAccountView[] accountViews = {logView};
        return accountViews;
    }

    /**
     * Dialog panel for choosing columns; `dispose` and cancel do nothing, and only OK changes
     * state.
     */
    class MyColumnFieldsParentView extends ColumnFieldsParentViewGlassPanel {
        public MyColumnFieldsParentView(OEFieldsView[] viewList, Properties defaults) {
            super(viewList, OEOrderTrackingFrame.this.getJFrame(), defaults);
        }

        public void setDefaultCard(String viewID) {
            columnDefaults.setDefaultCard(viewID);
        }

        public void dispose() {
        }

        public void doCancelClicked() {
        }

        /**
         * Saves into the frame's defaults before applying them, so `setCurrentColumnLayout` loads
         * the edited values.
         */
        public void doOkClicked() { //change layout here
            OrderEntryDefaults props = OEOrderTrackingFrame.this.getDefaults();
            saveDefaults(props);
            this.close(); // switch panels
            OEOrderTrackingFrame.this.setCurrentColumnLayout(props); // change layout of the current frame
        }

    }

    /**
     * Applies the column defaults to the log view only.
     */
    public void setCurrentColumnLayout(OrderEntryDefaults props) {
        logView.loadColumnDefaults(props);
    }


    /**
     * Once `doInit` has run, this returns the handler registered with the log view; before that it
     * creates one lazily.
     */
    public ActionListener getActionListener() {
        if (columnListener == null) {
            columnListener = new ColumnMenuItemHandler();
        }
        return columnListener;
    }
}
