/*
 * Runs an order entry ticket that can switch between entering new orders and changing one pending
 * order. A cycled order, from an MM view event or from loadChangeTicketOnly, has its symbol
 * subscribed first; MyOrderSymbolListener waits for that symbol's data and then hands the order to
 * setOrderMessage. setOrderMessage deep-copies the order, calls switchChangeOrderMode(true) and
 * fills the ticket through loadFromMessage. While in change mode, the new-order buttons are
 * swapped for a Cancel / Change / Close bar, two document listeners keep size and leaves in step,
 * and a pending-orders listener tracks the order's leaves until they reach zero. Submitting runs
 * doChangeOrder, which merges the ticket fields with the source order, runs the confirmations and
 * sends the result. switchChangeOrderMode(false) resets all change state, and a change-ticket-only
 * instance disposes its dialog instead of returning to new-order mode.
 */
package com.rentazo.fa.view.oe;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.DefaultOEMessageVerifier;
import com.rentazo.fa.data.oe.DependentOrder;
import com.rentazo.fa.data.oe.DependentOrderManager;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDestinationTypeInfo;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldRestrictions;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageUserVerifier;
import com.rentazo.fa.data.oe.OEMessageVerifier;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.algo.extrainfo.AlgoStrategyNone;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.pending.OEPendingOrdersCollection;
import com.rentazo.fa.data.oe.pending.OEPendingOrdersListener;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.MultiAction;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.ScaledOrderAction;
import com.rentazo.fa.data.plugin.aggregationGroupPosition.AGPositionPendingQuantityData;
import com.rentazo.fa.data.plugin.aggregationGroupPosition.AGPositionPendingQuantityHelper;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.mm.MMChangeOrderModeEvent;
import com.rentazo.fa.event.mm.MMOrderCycledEvent;
import com.rentazo.fa.event.mm.MMOrderCycledListener;
import com.rentazo.fa.plugin.longQuantity.AGLongQuantityHelper;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.defaultactions.orderchangeticket.OEActionUtil;
import com.rentazo.fa.view.autoborrow.AutoBorrowSingleOrderImpl;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.helpers.HardToBorrowHandler;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;
import com.rentazo.fa.view.spinnerkeys.SpinnerChangeVerifier;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Standard order entry view with an added change-order mode. It listens to symbol text field
 * changes and to MM order cycled events, and most of its members read or write the shared change
 * state declared below (sourceMessage, the size and leaves counters, and the mode flags).
 */
public class OEViewStandardPlusChange extends OEViewStandard implements OrderEntryConstants,
        SymbolTextFieldChangedListener, MMOrderCycledListener {

    /**
     * Caption of the button that sends the replace built by doChangeOrder.
     */
    private static final String SUBMIT_CHANGE = "Change";

    private static final String CANCEL_ORDER = "Cancel Order";
    /**
     * initButtonsPanel uses CLOSE_CHANGE_ORDER when the ticket is change-ticket-only, because
     * closing then disposes the dialog; otherwise it uses CLOSE_CHANGE_MODE, because closing
     * returns the ticket to new-order mode.
     */
    private static final String CLOSE_CHANGE_MODE = "Close Change Mode";
    private static final String CLOSE_CHANGE_ORDER = "Close";
    /**
     * Label texts for the order info and reference id panels; initButtonsPanel appends a colon to
     * each.
     */
    private static final String ORDER_SIZE = "Order Size";
    private static final String LEAVES = "Leaves";
    private static final String REF_ID = "Ref ID";
    private static final String SPACE = " ";

    /**
     * Key in the action map for closeChangeOrderAction. switchChangeOrderMode binds ESCAPE to this
     * key only while change mode is on.
     */
    private static final String CLOSE_CHANGE_ORDER_ACTION = "closeChangeOrderTicket";

    /**
     * Values for lastOrderError. Each early exit in doChangeOrder sets ORDER_ERR, and the submit
     * action closes change mode only when the value is still NO_ERR after the call.
     */
    private static final int NO_ERR = 0;
    private static final int ORDER_ERR = 1;

    /**
     * the cycled message waiting for its symbol data before it is loaded.
     */
    private OEMessage cycledMessage = null;
    /**
     * this is OEMessage most recently cycled, if any.
     */
    private OEMessage sourceMessage = null;
    /**
     * original trade side of the source message.
     */
    private int sourceTradeType = -1;
    /**
     * order id of the source message.
     */
    private OEFieldOrderID orderID = null;
    /**
     * convenience (not in layout) destination field we added to jcbDestinations.
     */
    private OEField addedDestField = null;
    /**
     * the last SymbolData received.
     */
    private SymbolData myLastSymbolData = null;
    //
    //--- state info
    //
    /**
     * if true, we are in change order mode.
     */
    private boolean isChangeOrderMode = false;
    /**
     * if true, we are only a change order ticket dialog.
     */
    private boolean isChangeTicketOnly = false;
    /**
     * this is the account that was used when the order was cycled.
     */
    private OEMessageAccount changeOrderAccount = null;
    /**
     * were we able to set the peg in pegging fields, if true, the order was pegged.
     */
    private boolean pegWasSet = false;
    /**
     * true while this view is registered as a symbol text field listener.
     */
    private boolean addedSymbolListener = false;
    /**
     * true if doc listeners have been added.
     */
    private boolean addedDocListeners = false;
    /**
     * true if the last message set was the same order as the current source message.
     */
    private boolean sameOrder = false;
    /**
     * is this order replaceable on exchange?
     */
    private boolean supportsReplace = true;
    /**
     * only set to false while stored algo fields are being initialized from a message being
     * modified.
     */
    private boolean loadAlgoFields = true;
    /**
     * the next field to focus on, set to the size field until changed.
     */
    private int focusFieldID = 22;
    /**
     * 1 if the last change order attempt failed.
     */
    private int lastOrderError = NO_ERR;
    /**
     * order side.
     */
    private int side = 0;
    /**
     * size of the order.
     */
    private int orderSize = 0;
    /**
     * size of the change order.
     */
    private int changeSize = 0;
    /**
     * order leaves.
     */
    private int orderLeaves = 0;
    /**
     * change order leaves.
     */
    private int changeLeaves = 0;
    /**
     * price of the order.
     */
    private double originalPrice = 0.0D;
    /**
     * size of the order.
     */
    private int originalSize = 0;
    //
    //--- buttons
    //
    /**
     * the submit change order button.
     */
    protected NColoredButton submitChangeButton = null;
    /**
     * the cancel order button.
     */
    protected NColoredButton cancelOrderButton = null;
    /**
     * the close and exit change mode button.
     */
    protected NColoredButton closeChangeOrderButton = null;
    /**
     * order info panel which shows the order size and leaves.
     */
    private JPanel orderInfoPanel = null;
    /**
     * the label inside of the order info panel, if any.
     */
    private JLabel orderLeavesLabel = null;
    /**
     * the order leaves field inside the order info panel, if any.
     */
    private JLabel orderLeavesField = null;
    /**
     * the label inside of the order info panel, if any.
     */
    private JLabel orderSizeLabel = null;
    /**
     * the order size field inside the order info panel, if any.
     */
    private JLabel orderSizeField = null;
    /**
     * order ref id panel which contains the orderRefIdText field.
     */
    private JPanel orderRefIdPanel = null;
    /**
     * the label inside of the order ref id panel, if any.
     */
    private JLabel orderRefIdLabel = null;
    /**
     * the order ref id field inside the order ref id panel, if any.
     */
    private JLabel orderRefIdField = null;
    /**
     * change mode button panel with the cancel, change and close buttons and the order info.
     */
    private JPanel changeOrderButtonPanel = null;
    /**
     * new order panel with new order buttons in it.
     */
    private JPanel newOrderButtonPanel = null;
    /**
     * the target summary panel.
     **/
    private TargetSummaryPanel targetSummaryPanel = new TargetSummaryPanel();
    //
    //--- listeners
    //
    /**
     * the portfolio listener for our order symbol.
     */
    private OEViewStandardPlusChange.MyOrderSymbolListener myOrderSymbolListener
            = new MyOrderSymbolListener();
    /**
     * the symbology info for our order symbol.
     */
    private SymbologyInfo myOrderSymbologyInfo = null;
    /**
     * doc listener for the size field.
     */
    private OEViewStandardPlusChange.MySizeDocListener mySizeDocListener = new MySizeDocListener();
    /**
     * doc listener for the leaves field.
     */
    private OEViewStandardPlusChange.MyLeavesDocListener
            myLeavesDocListener = new MyLeavesDocListener();
    //
    //--- actions
    //
    /**
     * the close change order action listener.
     */
    private OEViewStandardPlusChange.CloseChangeOrderAction
            closeChangeOrderAction = new OEViewStandardPlusChange.CloseChangeOrderAction();
    /**
     * the cancel order action listener.
     */
    private OEViewStandardPlusChange.CancelOrderAction
            cancelOrderAction = new OEViewStandardPlusChange.CancelOrderAction();
    /**
     * the submit change order action listener.
     */
    private OEViewStandardPlusChange.SubmitChangeOrderAction
            submitChangeAction = new OEViewStandardPlusChange.SubmitChangeOrderAction();
    /**
     * the original ESCAPE key binding object for closing the change order ticket.
     */
    private Object origEscapeKeyMapping = null;
    /**
     * listens for order canceled and filled events.
     */
    private PendingOrdersListener pendingListener = null;

    /**
     * Set all components for order panel.
     *
     * @param parentFrame      must not be null.
     * @param showToolBar      if true, show the order toolbar.
     * @param viewMorph        the view morph.
     * @param splitButtons     if true, split the buttons.
     * @param visibleButtonMap map of the visible buttons.
     * @throws Exception thrown if problem creating.
     */
    public OEViewStandardPlusChange(MainFrame parentFrame, boolean showToolBar,
            OEView.OEViewMorph viewMorph, boolean splitButtons,
            Map<String, String> visibleButtonMap) throws Exception {
        // The superclass builds the ticket components first; everything below relies on jtfSize,
        // the buttons and the panels already existing.
        super(parentFrame, showToolBar, viewMorph, splitButtons, visibleButtonMap);
        doInit();
        // The window's existing ESCAPE binding is read before switchChangeOrderMode runs, because
        // leaving change mode writes origEscapeKeyMapping back into the input map; reading it
        // later would capture the wrong value.
        origEscapeKeyMapping = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .get(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
        // Registers the close action under its key so that the ESCAPE binding installed on
        // entering change mode resolves to it.
        getActionMap().put(CLOSE_CHANGE_ORDER_ACTION, closeChangeOrderAction);
        // Puts the view into new-order state: the change bar and info panels are hidden, the
        // change buttons disabled and all size and leaves counters zeroed. This call dereferences
        // the change buttons and panels, so they must exist by now.
        switchChangeOrderMode(false);
    }

    /**
     * Set all components for order panel.
     *
     * @param parentFrame      must not be null.
     * @param showToolBar      if true, show the order toolbar.
     * @param viewMorph        the view morph.
     * @param splitButtons     if true, split the buttons.
     * @param visibleButtonMap map of the visible buttons.
     * @param customTicket     custom ticket object.
     * @throws Exception thrown if problem creating.
     */
    public OEViewStandardPlusChange(MainFrame parentFrame, boolean showToolBar,
            OEView.OEViewMorph viewMorph, boolean splitButtons,
            Map<String, String> visibleButtonMap, final OECustomTicket customTicket)
            throws Exception {
        // Same construction order as the other constructor, with the custom ticket passed to the
        // superclass.
        super(parentFrame, showToolBar, viewMorph, splitButtons, visibleButtonMap,
                customTicket);
        doInit();
        origEscapeKeyMapping = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .get(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
        getActionMap().put(CLOSE_CHANGE_ORDER_ACTION, closeChangeOrderAction);
        switchChangeOrderMode(false);
    }

    @Override
    public void constructorInit() {
        pendingListener = new PendingOrdersListener();
        subscribePendingData(pendingListener);
    }

    /**
     * Dispose this dialog.
     */
    @Override
    public void dispose() {
        // After the superclass teardown, every listener this class added is removed. The two flags
        // ensure that only registered listeners are removed.
        super.dispose();
        unsubscribePendingData(pendingListener);
        if (addedDocListeners) {
            addedDocListeners = false;
            if (jtfSize != null && mySizeDocListener != null) {
                jtfSize.removeDocumentListener(mySizeDocListener);
            }
            if (sizeLeavesFields != null && myLeavesDocListener != null) {
                sizeLeavesFields.removeLeavesDocumentListener(myLeavesDocListener);
            }
        }
        if (addedSymbolListener) {
            if (jtfSymbol != null) {
                addedSymbolListener = false;
                jtfSymbol.removeSymbolTextFieldChangedListener(this);
            }
        }
        if (cancelOrderButton != null && cancelOrderAction != null) {
            cancelOrderButton.removeActionListener(cancelOrderAction);
        }
        if (submitChangeButton != null && submitChangeAction != null) {
            submitChangeButton.removeActionListener(submitChangeAction);
        }
        if (closeChangeOrderButton != null && closeChangeOrderAction != null) {
            closeChangeOrderButton.removeActionListener(closeChangeOrderAction);
        }
        // Drops the close action and restores the ESCAPE binding captured at construction, so the
        // window no longer routes ESCAPE to this view.
        this.getActionMap().put(CLOSE_CHANGE_ORDER_ACTION, null);
        this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), origEscapeKeyMapping);
        targetSummaryPanel.dispose();
    }

    /**
     * Set if this is a change ticket only.
     *
     * @param isChangeTicketOnly if true, this is a change ticket only.
     */
    public void setChangeTicketOnly(boolean isChangeTicketOnly) {
        // initButtonsPanel reads this flag to choose the close button caption, so changing it
        // afterwards does not relabel the button. Many later checks also read it, including
        // orderCycledEvent, closeChangeOrderMode and changeSymbol.
        this.isChangeTicketOnly = isChangeTicketOnly;
    }

    @Override
    protected void setLinkage() {
        // A change-ticket-only view is unlinked on both the view and the symbol field's link
        // button. For other views this override sets nothing.
        if (isChangeTicketOnly) {
            // a change ticket only is never linked
            setLinked(0);
            jtfSymbol.getLinkButton().setLinked(0);
        }
    }

    @Override
    public void setVisible(boolean b) {
        // Hiding the view leaves change mode first, without a focus request, so the view never
        // stays hidden with an order loaded.
        if (!b) {
            if (isChangeOrderMode) {
                closeChangeOrderMode(false);
            }
        }
        super.setVisible(b);
    }

    /**
     * Called by the MM view when an order has cycled.
     *
     * @param event the event object, may contain a orderCycleMessage of null for new order cycle.
     */
    @Override
    public void orderCycledEvent(MMOrderCycledEvent event) {
        // Ignores events without an order. It also ignores them on change-ticket-only views, which
        // are loaded only through loadChangeTicketOnly, and when change mode is switched off.
        if (event == null || event.getOrderMessage() == null) {
            return;
        }
        if (isChangeTicketOnly) {
            return;
        }
        if (!isChangeModeSupported()) {
            return;
        }
        // With a master view, active means being its current view; without one, it means being
        // visible. Only the active ticket loads a cycled order.
        boolean isActiveView = false;
        if (getMasterView() != null) {
            isActiveView = getMasterView().getCurrentView() == this;
        } else {
            isActiveView = isVisible();
        }
        if (!isActiveView) {
            return;
        }
        if (!isReplaceable(event.getOrderMessage())) {
            return;
        }
        // pairs and fx swap orders are not loaded into this ticket
        if (OEMultiLegOrderUtils.isPairsOrder(event.getOrderMessage())
                || OEMultiLegOrderUtils.isFXSwapOrder(event.getOrderMessage())) {
            OEMultiLegOrderUtils.notifyPairNoSiblings(this);
        } else if (isChangeOrderMode || event.isTrueCycle()) {
            if (getIsOrderInMultiTier(event.getOrderMessage())) {
                return;
            }
            OEMessage currentMessage = sourceMessage;
            if (isSameOrder(currentMessage, event.getOrderMessage())) {
                return;
            }
            subscribeOrderSymbol(event.getOrderMessage());
        }
    }

    /**
     * Load the pending order (change ticket) given the order message, not the order id.
     *
     * @param orderMessage order to change.
     */
    public void loadChangeTicketOnly(OEMessage orderMessage) {
        // Loads an order into a change ticket directly. It applies the activity, replaceable and
        // multi-tier checks, but skips the change-mode-enabled, pairs and true-cycle checks that
        // orderCycledEvent applies.
        if (orderMessage == null) {
            return;
        }
        boolean isActiveView = false;
        if (getMasterView() != null) {
            isActiveView = getMasterView().getCurrentView() == this;
        } else {
            isActiveView = isVisible();
        }
        if (!isActiveView) {
            return;
        }
        if (!isReplaceable(orderMessage)) {
            return;
        }
        if (getIsOrderInMultiTier(orderMessage)) {
            return;
        }
        subscribeOrderSymbol(orderMessage);
    }

    /**
     * Subscribe our symbol.
     *
     * @param orderMessage pending order object.
     */
    private void subscribeOrderSymbol(final OEMessage orderMessage) {
        // Picks the symbol text in this order: the full symbol for trade messages, the full symbol
        // for any message, the display string of field 570, and finally getSymbol(). The first two
        // steps give the same value for OETradeMessage instances.
        String symbolString = getDefaultSymbol(orderMessage);
        if (symbolString == null) {
            symbolString = OEUtil.getFullSymbol(orderMessage);
        }
        if (symbolString == null) {
            OEField field = orderMessage.findField(570);
            if (field instanceof OEFieldString) {
                symbolString = ((OEFieldString) field).getDisplayString();
            }
        }
        if (symbolString == null) {
            symbolString = orderMessage.getSymbol();
        }
        // The previous listener is only marked as disposed; it removes itself from the portfolio
        // the next time it is called. Clearing the field means a late callback from it can no
        // longer load an order.
        MyOrderSymbolListener oldListener = myOrderSymbolListener;
        myOrderSymbolListener = null;
        if (oldListener != null) {
            oldListener.setDisposed();
        }
        // Stores the order until its symbol data arrives; doOrderCycledNow reads it and
        // setOrderMessage clears it.
        cycledMessage = orderMessage;
        if (symbolString != null) {
            // Subscribes the order's symbol and shows it in the symbol field. The order is loaded
            // later, when MyOrderSymbolListener receives symbol data of type 1.
            String subscribeString
                    = UserData.getMasterUser().getPortfolio().getSubscribeString(symbolString);
            myOrderSymbologyInfo = new SymbologyInfo(subscribeString);
            jtfSymbol.setText(symbolString, false);
            myOrderSymbolListener = new MyOrderSymbolListener();
            UserData.getMasterUser().getPortfolio()
                    .addSymbolChangedListener(myOrderSymbologyInfo, myOrderSymbolListener);
        } else {
            // With no symbol to subscribe, the order is loaded at once using whatever
            // myLastSymbolData holds. If that is null, supportsChangeTicket returns false and the
            // ticket stays in new-order mode.
            doOrderCycledNow();
        }
    }

    /**
     * Load the cycled order now, called once the symbol data of the order is available.
     */
    private void doOrderCycledNow() {
        // Does nothing when no order is waiting. Because setOrderMessage clears cycledMessage, a
        // second call for the same delivery is a no-op.
        if (cycledMessage == null) {
            return;
        }
        setOrderMessage(cycledMessage);
        if (isChangeTicket()) {
            notifyChangeTicketEventsNow();
        }
        // Plugins receive action event 17 with the side only when a different order was just
        // loaded and change mode was actually entered. The ticket is then repacked, because plugin
        // panels may change size.
        if (isChangeOrderMode) {
            if (!sameOrder) {
                if (sourceMessage != null) {
                    // new order, notify plugins of its side
                    notifyPlugins(this, new AutoPluginActionEvent(this, 17, Integer.valueOf(side)));
                    packVerticallyLater();
                }
            }
        }
    }

    /**
     * Returns true if both messages have the same order id.
     *
     * @param message1 message to test, may be null.
     * @param message2 message to test, may be null.
     * @return true if the order ids match.
     */
    private boolean isSameOrder(OEMessage message1, OEMessage message2) {
        // Compares the values of field 17 of both messages. A null message contributes a null id,
        // and Util.equals decides how the two ids compare.
        String orderId1 = null;
        String orderId2 = null;
        if (message1 != null) {
            orderId1 = message1.getString(17);
        }
        if (message2 != null) {
            orderId2 = message2.getString(17);
        }
        return Util.equals(orderId1, orderId2);
    }

    /**
     * Get the order message being changed.
     *
     * @return order copy or null.
     */
    public OEMessage getSourceMessage() {
        // Returns the internal deep copy held in sourceMessage, not a fresh copy, and only while
        // in change mode or on a change-ticket-only view; otherwise it returns null.
        return (!isChangeOrderMode() && !isChangeTicketOnly) ? null : sourceMessage;
    }

    /**
     * Set the source message to initialize this change dialog.
     *
     * @param message OEMessage that is pending cancel or replace.
     */
    private void setOrderMessage(OEMessage message) {
        // Clears the pending order first. When the message has the same id as the order already
        // loaded, only sameOrder is set, and doOrderCycledNow reads that flag to skip the plugin
        // notice.
        cycledMessage = null;
        sameOrder = false;
        OEMessage lastOrderMessage = sourceMessage;
        if (isSameOrder(lastOrderMessage, message)) {
            sameOrder = true;
            return;
        }
        adjTargetField.setOrderMessage(message);
        complianceOverrideCheckBox.setIsChangeOrder(true, message);
        // Keeps a deep copy because loadFromMessage edits it. For example, a buy (side 1) on a
        // short account type is rewritten to side 99 in the copy, and the caller's message is left
        // unchanged.
        sourceMessage = message.deepCopy();
        SymbolData sd = myLastSymbolData;
        // Support is judged from the symbol data that MyOrderSymbolListener stored just before
        // this call.
        boolean supportsChangeMode = supportsChangeTicket(sourceMessage, sd);
        if (supportsChangeMode) {
            // Change mode is switched on before the fields are filled, so the size document
            // listener is already attached while jtfSize is set. loadFromMessage then recomputes
            // changeLeaves from the order's own leaves.
            switchChangeOrderMode(true);
            // tell text field to turn off prompt for date
            jcbExpire.setEnablePromptIfGTD(false);
            // While the ticket fields are being set, any loadAlgoFieldsFromMessage call they
            // trigger is skipped. The finally block restores the flag even if loading throws, and
            // the algo fields are then loaded once, after all other fields.
            loadAlgoFields = false;
            try {
                loadFromMessage(sourceMessage);
            } finally {
                loadAlgoFields = true;
            }
            // tell text field to turn on prompt for date
            jcbExpire.setEnablePromptIfGTD(true);
            // loadFromMessage can give up on an order and call closeChangeOrderMode; in that case
            // the rest of the setup is skipped.
            if (!isChangeOrderMode) {
                return;
            }
            updateChangeButtonColors();
            loadAlgoFieldsFromMessage(sourceMessage);
            preserveOrigAlgoOrderAttributes();
            // Field 1241 set to TRUE marks the order as not replaceable, and the Change button
            // then stays disabled. switchChangeOrderMode used the previous supportsReplace value,
            // so notifyOKButton is called right after to re-evaluate the button.
            Boolean isNotReplaceable = sourceMessage.getBooleanValue(1241);
            supportsReplace = !Boolean.TRUE.equals(isNotReplaceable);
            notifyOKButton();
            updatePriceData(getSubscribedSymbolData());
            setTitle();
            updateLeavesEditField();
        } else {
            switchChangeOrderMode(false);
        }
        // Focus goes to the size field, or to the field chosen by focusFieldID, except in the
        // montage.
        if (!isOEMontage()) {
            // request focus to the order ticket
            requestInitialFocus();
        }
    }

    /**
     * Load the algorithmic fields from the message only if the loadAlgoFields is true.
     *
     * @param message order to use, must not be null.
     */
    @Override
    protected void loadAlgoFieldsFromMessage(OEMessage message) {
        // Gate used by setOrderMessage: while loadAlgoFields is false, calls from field listeners
        // during loading return without touching the algo fields.
        if (!loadAlgoFields) {
            return;
        }
        super.loadAlgoFieldsFromMessage(message);
    }

    /**
     * Return true if the given message/symboldata supports our change ticket, returns false
     * otherwise. This just means if the symbol of the message to cycle against is of a type that
     * we support, the trading destination is okay is not what is tested.
     *
     * @param message message to check against.
     * @param sd      symbol data or null.
     * @return true if supported, false otherwise.
     */
    private boolean supportsChangeTicket(OEMessage message, SymbolData sd) {
        // Returns false for a missing message or missing symbol data, options, cash items, futures
        // spreads or multi-leg symbols, and MLS orders. The MLS test reads the sourceMessage
        // field; the only caller passes that same field as the message.
        if ((message == null) || (sd == null)) {
            return false;
        } else if (sd.isOption()) {
            return false;
        } else if (sd.isCashItem()) {
            return false;
        } else if (SymbolDataUtil.isFuturesRelated(sd) && SymbolDataUtil.isSpreadOrMultiLegType(sd)) {
            return false;
        } else if (sourceMessage.isMLS()) {
            return false;
        }
        return true;
    }

    /**
     * Are we change order mode?
     *
     * @return true if we are change order mode.
     */
    public boolean isChangeOrderMode() {
        return isChangeOrderMode;
    }

    /**
     * Close change order mode. If we are not in change order mode, then this does nothing. If we
     * are in change order mode and we are a 'change ticket only', we close this dialog/window,
     * otherwise, we close change order mode.
     *
     * @param doFocus if true, request the initial focus.
     */
    @Override
    public void closeChangeOrderMode(boolean doFocus) {
        // A change-ticket-only view disposes its enclosing dialog and then itself on the event
        // thread, and only if a JDialog ancestor exists. Other views leave change mode through
        // InvokeLater, while the focus request, when asked for, is made within this call.
        if (!isChangeOrderMode) {
            return;
        }
        if (isChangeTicketOnly) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    JDialog dialog = getMyDialog();
                    if (dialog != null) {
                        dialog.dispose();
                        OEViewStandardPlusChange.this.dispose();
                    }
                }
            });
        } else {
            new InvokeLater() {
                public void run() {
                    switchChangeOrderMode(false);
                }
            }.invoke();
            if (doFocus) {
                requestInitialFocus();
            }
        }
    }

    /**
     * Switch between change mode and order mode.
     *
     * @param isChangeMode if true, we go in to change mode.
     */
    private void switchChangeOrderMode(boolean isChangeMode) {
        // The loaded order is captured before the reset below clears sourceMessage, so
        // fireChangeModeUpdated still receives it. The previous mode decides whether a repack and
        // plugin reset are needed.
        OEMessage orderMessage = sourceMessage;
        boolean wasChangeOrderMode = this.isChangeOrderMode;
        // Setting or dismantling the change mode
        this.isChangeOrderMode = isChangeMode;
        // destination
        if (addedDestField != null) {
            jcbDestination.setSelectedIndex(-1);
            if (addedDestField instanceof OEFieldString) {
                jcbDestination.removeItem(((OEFieldString) addedDestField).getString());
            } else {
                jcbDestination.removeItem(addedDestField);
            }
            addedDestField = null;
            jcbSubDestination.setSelectedItem(OrderEntryStrings.NONE_STRING);
        }
        // symbol listener
        if (addedSymbolListener) {
            addedSymbolListener = false;
            jtfSymbol.removeSymbolTextFieldChangedListener(this);
        }
        // doc listeners
        if (addedDocListeners) {
            addedDocListeners = false;
            jtfSize.removeDocumentListener(mySizeDocListener);
            sizeLeavesFields.removeLeavesDocumentListener(myLeavesDocListener);
        }
        // The target summary is emptied on every switch; loadFromMessage fills it again for the
        // new order.
        targetSummaryPanel.clear();
        targetSummaryPanel.setVisible(false);
        pegWasSet = false;
        lastOrderError = NO_ERR;
        // Entering change mode links size and leaves through the two document listeners and routes
        // ESCAPE to the close action.
        if (isChangeOrderMode) {
            addedDocListeners = true;
            jtfSize.addDocumentListener(mySizeDocListener);
            sizeLeavesFields.addLeavesDocumentListener(myLeavesDocListener);
            this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                    .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), CLOSE_CHANGE_ORDER_ACTION);
        } else {
            // Leaving change mode restores ESCAPE and zeroes all counters, so a later load starts
            // from a clean state. focusFieldID returns to 22, the size field.
            this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                    .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), origEscapeKeyMapping);
            // reset everything to non-change mode
            focusFieldID = 22;
            sourceMessage = null;
            orderID = null;
            side = 0;
            changeSize = 0;
            orderSize = 0;
            changeLeaves = 0;
            orderLeaves = 0;
            originalPrice = 0.0;
            updateLeavesEditField();
            // symbol
            jtfSymbol.setEnabled(true);
            jtfStopPrice.setEnabled(true);
            // order type
            jcbOrderType.setEnabled(true);
            // peg type
            jcbPegging.setEnabled(true);
            // duration (expiration, on day, etc.)
            jcbExpire.setEnabled(true);
            // broker destination
            jcbSubDestination.setEnabled(true);
            // limit prices and buy/sell/etc buttons
            jtfLimitPriceBuy.setEnabled(true);
            jtfLimitPriceSell.setEnabled(true);
            jbBuy.setEnabled(true);
            jbSell.setEnabled(true);
            jbSellShort.setEnabled(true);
            jbSSX.setEnabled(true);
            jbBuyCover.setEnabled(true);
            // side combo
            jcbTradeType.setEnabled(true);
            // send buttons
            jbSend.setEnabled(true);
            jbClear.setEnabled(true);
            // compliance override checkbox
            complianceOverrideCheckBox.setIsChangeOrder(false, null);
            // subaccounts
            subAccountCombo.setEnabled(true);
            // settlement currency
            if (isLayoutFieldUsed("field.settlement.currency")) {
                jcbSettleCcy.setEnabled(true);
            }
            // settlement type
            if (isLayoutFieldUsed("field.settlementtype.combo")) {
                jcbSettleType.setEnabled(true);
            }
        }
        // toolbar and toolbar state
        updateToolbarState();
        // setup for change mode
        // destination
        jcbDestination.setForceDisabled(isChangeOrderMode);
        // let the force get checked
        jcbDestination.setEnabled(!isChangeOrderMode);
        // the symbol can not be changed on a change ticket only
        if (isChangeTicketOnly) {
            jtfSymbol.setEnabled(false);
        } else {
            // we allow the symbol to be changed on a changed ticket for swapper views
            jtfSymbol.setEnabled(true);
        }
        // participation
        jtbPart.setEnabled(!isChangeOrderMode);
        // subaccount
        subAccountCombo.setEnabled(!isChangeOrderMode);
        // buttons update
        submitChangeButton.setEnabled(isChangeOrderMode && supportsReplace);
        cancelOrderButton.setEnabled(isChangeOrderMode);
        closeChangeOrderButton.setEnabled(isChangeOrderMode);
        // disable popup menus in change mode
        setDisablePopupMenus(isChangeOrderMode);
        // hold
        jcbHeld.setEnabled(!isChangeOrderMode);
        // client order cancel buttons
        jbCancelAll.setEnabled(!isChangeOrderMode);
        jbCancelLast.setEnabled(!isChangeOrderMode);
        jbCancelSymbol.setEnabled(!isChangeOrderMode);
        if (!isChangeOrderMode) {
            clearAlgoStrategyChangeMode();
        }
        // In the simple morph inside the montage, the change bar is always shown and the new-order
        // panel hidden, even outside change mode.
        if (viewMorph == OEView.OEViewMorph.SIMPLE && isOEMontage()) {
            newOrderButtonPanel.setVisible(false);
            changeOrderButtonPanel.setVisible(true);
        } else {
            newOrderButtonPanel.setVisible(!isChangeOrderMode);
            changeOrderButtonPanel.setVisible(isChangeOrderMode);
        }
        orderInfoPanel.setVisible(isChangeOrderMode);
        orderRefIdPanel.setVisible(isChangeOrderMode);
        super.setChangeOrder(isChangeOrderMode);
        sizeLeavesFields.updateShowLeaves();
        updateTargetSummaryVisible();
        fireChangeModeUpdated(orderMessage, isChangeOrderMode);
        // Repacking and the plugin reset happen only on a real mode change while the ticket is
        // visible. On exit, plugins receive event 17 with side 0, followed by auto events 1, 11,
        // 2, 4 and 5 in that order.
        if (isVisible()) {
            if (wasChangeOrderMode != isChangeOrderMode) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        OEViewStandardPlusChange.this.packVertically();
                    }
                });
                if (!isChangeOrderMode) {
                    // if change mode just turned off, reset plugins
                    notifyPlugins(this, new AutoPluginActionEvent(this, 17, Integer.valueOf(0)));
                    fireAutoPluginActionEvent(1);
                    fireAutoPluginActionEvent(11);
                    fireAutoPluginActionEvent(2);
                    fireAutoPluginActionEvent(4);
                    fireAutoPluginActionEvent(5);
                }
            }
        }
        if (getMasterView() != null) {
            getMasterView().setSwappableChangeMode(isChangeOrderMode);
        }
        // updateSideButtons runs last, so its change-mode disabling overrides the side buttons
        // enabled in the reset branch above.
        updateChangeActionButtons();
        updateSideButtons();
    }

    /**
     * Notify change ticket events for plugins and such.
     */
    protected void notifyChangeTicketEventsNow() {
        // notify plugins of the default actions
        fireAutoPluginActionEvent(1);
        fireAutoPluginActionEvent(11);
        notifyPlugins(this,
                new AutoPluginActionEvent(this, 2, getChangeOrderAccount()));
        targetSummaryPanel.setSymbolData(getSubscribedSymbolData());
    }

    /**
     * Update so the change action buttons do not show in a pop up menu.
     */
    private void updateChangeActionButtons() {
        // Runs later on the event thread, so it reads the mode as it is when the task runs. Each
        // of the four master action panels has all its buttons re-enabled and its popup menus
        // turned off while in change mode.
        if (getMasterView() != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (getMasterView().getStocksLeftActionPanel() != null) {
                        OEActionUtil.enableAllActionButtons(
                                getMasterView().getStocksLeftActionPanel());
                        getMasterView().getStocksLeftActionPanel().enableButtons();
                        getMasterView().getStocksLeftActionPanel().setShowPopupMenu(!isChangeOrderMode);
                        getMasterView().getStocksLeftActionPanel()
                                .setShowActionButtonPopupMenu(!isChangeOrderMode);
                    }
                    if (getMasterView().getStocksRightActionPanel() != null) {
                        OEActionUtil.enableAllActionButtons(
                                getMasterView().getStocksRightActionPanel());
                        getMasterView().getStocksRightActionPanel().enableButtons();
                        getMasterView().getStocksRightActionPanel().setShowPopupMenu(!isChangeOrderMode);
                        getMasterView().getStocksRightActionPanel()
                                .setShowActionButtonPopupMenu(!isChangeOrderMode);
                    }
                    if (getMasterView().getStocksTopActionPanel() != null) {
                        OEActionUtil.enableAllActionButtons(
                                getMasterView().getStocksTopActionPanel());
                        getMasterView().getStocksTopActionPanel().enableButtons();
                        getMasterView().getStocksTopActionPanel().setShowPopupMenu(!isChangeOrderMode);
                        getMasterView().getStocksTopActionPanel()
                                .setShowActionButtonPopupMenu(!isChangeOrderMode);
                    }
                    if (getMasterView().getStocksBottomActionPanel() != null) {
                        OEActionUtil.enableAllActionButtons(getMasterView()
                                .getStocksBottomActionPanel());
                        getMasterView().getStocksBottomActionPanel().enableButtons();
                        getMasterView().getStocksBottomActionPanel().setShowPopupMenu(!isChangeOrderMode);
                        getMasterView().getStocksBottomActionPanel()
                                .setShowActionButtonPopupMenu(!isChangeOrderMode);
                    }
                }

            });
        }
    }

    /**
     * Fire a change order mode updated event to the enclosing MM view, if any.
     *
     * @param orderMessage         should be the pending message we changed.
     * @param isEnteringChangeMode if true, we are entering change order mode otherwise exiting.
     */
    private void fireChangeModeUpdated(OEMessage orderMessage, boolean isEnteringChangeMode) {
        // The loop does not stop at the first match, so the outermost OEMMView ancestor receives
        // the event.
        OEMMView oeMMView = null;
        for (Component comp = getParent(); comp != null; comp = comp.getParent()) {
            if (comp instanceof OEMMView) {
                oeMMView = (OEMMView) comp;
            }
        }
        if (oeMMView != null) {
            MMChangeOrderModeEvent event = new MMChangeOrderModeEvent(this, orderMessage,
                    isEnteringChangeMode);
            oeMMView.changeOrderModeUpdated(event);
        }
    }

    /**
     * Return true if the order is able to be replaced.
     *
     * @param orderMessage order to check.
     * @return true if can replace.
     */
    private boolean isReplaceable(OEMessage orderMessage) {
        // A null order is never replaceable; otherwise the order message itself decides.
        if (orderMessage == null) {
            return false;
        }
        return orderMessage.canDoChangeOrder();
    }

    /**
     * Check to see if the order is currently in the MMView multi-tier.
     *
     * @param orderMessage order to check.
     * @return if true the order is in a multi-tier in the MMView
     */
    private boolean getIsOrderInMultiTier(OEMessage orderMessage) {
        // Also walks the whole parent chain, so the outermost OEMMView ancestor answers. Without
        // one, the order counts as not in a multi-tier.
        boolean flag = false;

        OEMMView multiMarketView = null;
        for (Component comp = getParent(); comp != null; comp = comp.getParent()) {
            if (comp instanceof OEMMView) {
                multiMarketView = (OEMMView) comp;
            }
        }

        if (multiMarketView != null) {
            flag = multiMarketView.getIsOrderInMultiTier(orderMessage);
        }

        return flag;
    }

    /**
     * Update the toolbar visual state for change mode or not.
     */
    private void updateToolbarState() {
        // In change mode the toolbar reloads its accounts and shows the source order. On exit it
        // clears that and unhides the clearing broker that loadFromMessage hid. The helper plugin
        // is hidden in change mode unless the brand check returns true.
        if (isChangeOrderMode) {
            if (toolBar instanceof OEToolBar) {
                OEToolBar oeToolbar = (OEToolBar) toolBar;
                oeToolbar.updateAccounts();
                oeToolbar.setChangeOrderMode(true, sourceMessage);
            }
            if (!CompanyBrand.isSAC()) {
                OEMasterView masterView = getMasterView();
                if (masterView != null) {
                    masterView.setShowHelperPlugin(false);
                }
            }
        } else {
            if (toolBar instanceof OEToolBar) {
                OEToolBar oeToolbar = (OEToolBar) toolBar;
                oeToolbar.setChangeOrderMode(false, null);
                oeToolbar.setHideClrBroker(false);
            }
            if (!CompanyBrand.isSAC()) {
                OEMasterView masterView = getMasterView();
                if (masterView != null) {
                    masterView.setShowHelperPlugin(true);
                }
            }
        }
    }

    @Override
    protected boolean isNeedsDefaults() {
        return super.isNeedsDefaults();
    }

    @Override
    protected void initComponents() {
        super.initComponents();
    }

    /**
     * The info labels and the three change buttons are created before the superclass step, and
     * their action listeners are attached after it; dispose removes those listeners.
     */
    @Override
    protected void initButtonsPanel() {
        // we add labels for leaves and size in their own labels for display here
        orderLeavesLabel = new JLabel(LEAVES + ":");
        orderLeavesField = new JLabel();
        orderSizeLabel = new JLabel(ORDER_SIZE + ":");
        orderSizeField = new JLabel();
        orderRefIdLabel = new JLabel(REF_ID + ":");
        orderRefIdField = new JLabel();
        // laf theme stuff
        orderLeavesLabel.setForeground(LAFSettings.getToolBarFgColor());
        orderSizeLabel.setForeground(LAFSettings.getToolBarFgColor());
        orderRefIdLabel.setForeground(LAFSettings.getToolBarFgColor());
        // change the look of the orderLeavesField and orderSizeField
        Color fg = LAFTheme.blendColor(new Color(0, 128, 255), LAFSettings.getToolBarFgColor(),
                0.4, 0.6);
        orderLeavesField.setForeground(fg);
        orderSizeField.setForeground(fg);
        orderRefIdField.setForeground(fg);
        // buttonbar for change mode new order buttons
        submitChangeButton = new NColoredButton(SUBMIT_CHANGE);
        cancelOrderButton = new NColoredButton(CANCEL_ORDER);
        if (isChangeTicketOnly) {
            closeChangeOrderButton = new NColoredButton(CLOSE_CHANGE_ORDER);
        } else {
            closeChangeOrderButton = new NColoredButton(CLOSE_CHANGE_MODE);
        }
        // force gray painting
        submitChangeButton.setPaintDisabledGray(true);
        cancelOrderButton.setPaintDisabledGray(true);
        closeChangeOrderButton.setPaintDisabledGray(true);
        // set the component names of the buttons
        cancelOrderButton.setName("button.cancelOrder");
        submitChangeButton.setName("button.changeOrder");
        closeChangeOrderButton.setName("button.closeChangeOrder");
        super.initButtonsPanel();
        // attach listeners
        cancelOrderButton.addActionListener(cancelOrderAction);
        submitChangeButton.addActionListener(submitChangeAction);
        closeChangeOrderButton.addActionListener(closeChangeOrderAction);
    }

    @Override
    protected JPanel layoutButtonsPanel() {
        // The info panel has the columns label, gap, value, gap, label, gap, value, so size sits
        // in columns 1 and 3 and leaves in columns 5 and 7. The ref id panel puts its label and
        // value in columns 2 and 4, between 4dlu margins.
        CellConstraints cell = new CellConstraints();
        FormLayout orderInfoLayout = new FormLayout(
                "default, 1dlu, pref, 4dlu, default, 1dlu, pref", "p");
        orderInfoPanel = new JPanel(orderInfoLayout);
        orderInfoPanel.setVisible(false);
        orderInfoPanel.setOpaque(false);
        orderInfoPanel.setMinimumSize(new Dimension(0, 18));
        orderInfoPanel.add(orderSizeLabel, cell.xy(1, 1));
        orderInfoPanel.add(orderSizeField, cell.xy(3, 1));
        orderInfoPanel.add(orderLeavesLabel, cell.xy(5, 1));
        orderInfoPanel.add(orderLeavesField, cell.xy(7, 1));
        orderRefIdPanel = new JPanel(new FormLayout("4dlu, d, 1dlu, default, 4dlu", "p"));
        orderRefIdPanel.setVisible(false);
        orderRefIdPanel.setOpaque(false);
        orderRefIdPanel.setMinimumSize(new Dimension(0, 18));
        orderRefIdPanel.add(orderRefIdLabel, cell.xy(2, 1));
        orderRefIdPanel.add(orderRefIdField, cell.xy(4, 1));
        // get the old button panel from our superclass
        newOrderButtonPanel = super.layoutButtonsPanel();
        if (newOrderButtonPanel == null) {
            newOrderButtonPanel = new JPanel(new FormLayout("d", "d"));
        }
        // Change bar: Cancel in column 2, the order info in 4, the ref id in 6, a growing gap in
        // 7, Change in 8 and Close in 10, between 5px margins.
        FormLayout layout = new FormLayout(
                "5px, p, 5dlu, d, 0dlu, d, 1dlu:grow, p, 5dlu, p, 5px:grow",
                "2px, p, 2px");
        changeOrderButtonPanel = new LAFButtonbarPanel(layout);
        changeOrderButtonPanel.setVisible(false);
        changeOrderButtonPanel.add(cancelOrderButton, cell.xy(2, 2));
        changeOrderButtonPanel.add(orderInfoPanel, cell.xy(4, 2));
        changeOrderButtonPanel.add(orderRefIdPanel, cell.xy(6, 2));
        changeOrderButtonPanel.add(submitChangeButton, cell.xy(8, 2));
        changeOrderButtonPanel.add(closeChangeOrderButton, cell.xy(10, 2));
        JPanel buttonsPanel = new JPanel(new FormLayout(
                "fill:default:grow",
                "fill:default:grow, default"));
        // Both button panels share cell (1,1) and are shown one at a time through visibility. The
        // target summary sits in the row below.
        buttonsPanel.add(newOrderButtonPanel, cell.xy(1, 1));
        buttonsPanel.add(changeOrderButtonPanel, cell.xy(1, 1));
        buttonsPanel.add(targetSummaryPanel, cell.xy(1, 2));
        updateTargetSummaryVisible();
        return buttonsPanel;
    }

    /**
     * Update the visibility state of the target summary panel.
     */
    private void updateTargetSummaryVisible() {
        // The target summary is shown only in change mode, and never on a change-ticket-only view.
        targetSummaryPanel.setVisible(isChangeOrderMode && !isChangeTicketOnly);
    }

    /**
     * Update the special handling instructions visible state given the supplied destination.
     *
     * @param destination destination to change to.
     * @param clearFields if true, clear the instructions first.
     */
    @Override
    protected void updateSpecialHandlingInstructions(OEFieldDestination destination,
            boolean clearFields) {
        // Outside a change ticket the superclass handles this. In a change ticket, visibility
        // follows the layout only, the state is refreshed against the source order, and the ticket
        // is repacked only when visibility actually flipped.
        if (!isChangeTicket()) {
            super.updateSpecialHandlingInstructions(destination, clearFields);
            return;
        }
        if (specialHandlingInstructions != null) {
            if (clearFields) {
                specialHandlingInstructions.clear();
            }
            boolean wasVisible = specialHandlingInstructions.isVisible();
            if (!isLayoutFieldUsed("field.special.instructions")) {
                specialHandlingInstructions.setVisible(false);
            } else {
                specialHandlingInstructions.setVisible(true);
                specialHandlingInstructions
                        .updateState(destination, isChangeOrderMode(), sourceMessage);
                if (isUrgencySupported()) {
                    checkUrgencySpecialInstructions(specialHandlingInstructions);
                }
            }
            if (wasVisible != specialHandlingInstructions.isVisible()) {
                packVertically();
            }
        }
    }

    /**
     * Update the order button colors.
     */
    @Override
    protected void updateOrderButtonColors() {
        super.updateOrderButtonColors();
        updateChangeButtonColors();
    }

    /**
     * Update the change button colors.
     */
    private void updateChangeButtonColors() {
        // Cancel uses the configured cancel colors and Close a fixed gray. Change copies the
        // colors of the button for the loaded side (1, 99, 2, 3 or 6); any other side, including 0
        // before an order is loaded, gives black on white.
        cancelOrderButton
                .setForeground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.CANCELORDER,
                        OEColorDefaults.COLOR_TYPE.FOREGROUND));
        cancelOrderButton
                .setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.CANCELORDER,
                        OEColorDefaults.COLOR_TYPE.BACKGROUND));
        closeChangeOrderButton.setForeground(Color.BLACK);
        closeChangeOrderButton.setBackground(new Color(220, 220, 220));
        Color fgcolor = Color.BLACK;
        Color bgcolor = Color.WHITE;
        if (side == 1) {
            fgcolor = jbBuy.getForeground();
            bgcolor = jbBuy.getBackground();
        } else if (side == 99) {
            fgcolor = jbBuyCover.getForeground();
            bgcolor = jbBuyCover.getBackground();
        } else if (side == 2) {
            fgcolor = jbSell.getForeground();
            bgcolor = jbSell.getBackground();
        } else if (side == 3) {
            fgcolor = jbSellShort.getForeground();
            bgcolor = jbSellShort.getBackground();
        } else if (side == 6) {
            fgcolor = jbSSX.getForeground();
            bgcolor = jbSSX.getBackground();
        }
        submitChangeButton.setForeground(fgcolor);
        submitChangeButton.setBackground(bgcolor);
    }

    /**
     * Request that initial focus be placed in the order ticket panel on a specific field.
     *
     * @param focusFieldID field id of the field you want to focus on.
     */
    public void requestInitialFocus(int focusFieldID) {
        // The id stays in effect for later focus requests until leaving change mode resets it to
        // 22.
        this.focusFieldID = focusFieldID;
        requestInitialFocus();
    }

    /**
     * Request the initial focus; in change mode this goes to the size (or leaves) field or the
     * field given by focusFieldID.
     */
    @Override
    public void requestInitialFocus() {
        // In change mode the symbol selection is cleared and focus goes to size, or to leaves when
        // size is disabled. Ids 61, 62 and 63 pick the combined limit field, or, when that field
        // is not in use, the enabled buy or sell limit field. Ids 105 and 158 pick reserve and
        // display price when those are enabled. Any other id keeps size or leaves.
        if (!isChangeOrderMode) {
            super.requestInitialFocus(true);
        }
        else {
            jtfSymbol.setSelectionStart(0);
            jtfSymbol.setSelectionEnd(0);
            JComponent initialFocusedComponent = jtfSize;
            if (!jtfSize.isEnabled()) {
                initialFocusedComponent = sizeLeavesFields.jtfLeaves;
            }
            switch (focusFieldID) {
                case 61:
                case 62:
                case 63:
                    initialFocusedComponent = jtfLimitPrice;
                    if (!isLimitPriceFieldUsed()) {
                        if (isBuyLimitPriceFieldUsed() && jtfLimitPriceBuy.isEnabled()) {
                            initialFocusedComponent = jtfLimitPriceBuy;
                        } else if (isSellLimitPriceFieldUsed() && jtfLimitPriceSell.isEnabled()) {
                            initialFocusedComponent = jtfLimitPriceSell;
                        }
                    }
                    break;
                case 105:
                    if (jtfReserve.isEnabled()) {
                        initialFocusedComponent = jtfReserve;
                    }
                    break;
                case 158:
                    if (jtfDisplayPrice.isEnabled()) {
                        initialFocusedComponent = jtfDisplayPrice;
                    }
                    break;
                default:
            }
            if (initialFocusedComponent != null) {
                // Text is preselected only on change-ticket-only views and in the montage, so
                // typing replaces the value.
                if (isChangeTicketOnly || isOEMontage()) {
                    if (initialFocusedComponent instanceof NumberSpinner) {
                        ((NumberSpinner)initialFocusedComponent).selectAll();
                    }
                    else if (initialFocusedComponent instanceof INCAIncrementEditor) {
                        ((INCAIncrementEditor)initialFocusedComponent).selectAll();
                    }
                }
                initialFocusedComponent.requestFocusInWindow();
            }
        }
    }

    /**
     * Load the ticket fields from the supplied message.
     *
     * @param sourceMessage order message to load, must not be null.
     */
    private void loadFromMessage(OEMessage sourceMessage) {
        SymbolData sd = myLastSymbolData;
        OEField field;
        // order id
        field = sourceMessage.findField(17);
        if (field instanceof OEFieldOrderID) {
            orderID = (OEFieldOrderID) field;
        }
        // account
        field = sourceMessage.findField(60);
        if (field instanceof OEFieldLong) {
            int accountNum = ((OEFieldLong) field).getInteger();
            OEMessageAccount account =
                    OEServerConnection.getAccountCollection().getAccount(accountNum);
            changeOrderAccount = account;
            setAccount(account);
        }
        // market data
        if (!noMarketData) {
            jbBid.setText(SPACE);
            jbAsk.setText(SPACE);
            jbLast.setText(SPACE);
        }
        // trade type
        field = sourceMessage.findField(26);
        if (field instanceof OEFieldTradeType) {
            sourceTradeType = ((OEFieldTradeType) field).getInteger();
        }
        // not in change order mode while the symbol is set
        isChangeOrderMode = false;
        //-- symbol ----------------------------------------------
        String userSymbolString = null;
        field = sourceMessage.findField(570);
        if (field instanceof OEFieldString) {
            userSymbolString = ((OEFieldString) field).getDisplayString();
        }
        if (Util.isNotEmpty(userSymbolString)) {
            StringOut.println("user input symbol : " + userSymbolString);
        }
        String fullSymbol = OEUtil.getFullSymbol(sourceMessage);
        if (fullSymbol != null) {
            StringOut.println("full symbol : " + fullSymbol);
        }
        String symbol = sourceMessage.getSymbol();
        if (symbol != null) {
            StringOut.println("symbol : " + symbol);
        }
        String defSymbol = getDefaultSymbol(sourceMessage);
        if (defSymbol != null) {
            StringOut.println("default symbol : " + defSymbol);
        }
        // Symbol text priority: default symbol, full symbol, non-empty user-entered symbol, plain
        // symbol. The values are printed above only for logging.
        if (defSymbol != null) {
            jtfSymbol.setText(defSymbol, false);
        } else if (fullSymbol != null) {
            jtfSymbol.setText(fullSymbol, false);
        } else if (Util.isNotEmpty(userSymbolString)) {
            jtfSymbol.setText(userSymbolString, false);
        } else if (symbol != null) {
            jtfSymbol.setText(symbol, false);
        }
        //-- destination -----------------------------------------
        isChangeOrderMode = true;
        boolean destWasAdded = false;
        // destination
        // note: if the orderDest is present, use it, otherwise use the destination.
        OEField destField = sourceMessage.findField(510);
        if (destField == null) {
            destField = sourceMessage.findField(42);
        }
        boolean isCustomDestSelected = false;
        if (destField instanceof OEFieldString) {
            OEDestinations destinations = OEServerConnection.getDestinations();
            if (destinations != null) {
                String realDestName = ((OEFieldString) destField).getString();
                String custDestName = null;
                // A custom destination name from field 888, when present, replaces the real name
                // in the algo destination lookup.
                OEField customDestField = sourceMessage.findField(888);
                if (customDestField != null) {
                    custDestName = ((OEFieldString) customDestField).getString();
                }
                String name = realDestName;
                if (custDestName != null) {
                    name = custDestName;
                }
                AlgoDestination algoDest = AlgoStrategyUtil.getAlgoDestination(name, sd, false);
                // For a custom algo destination, the real destination object is selected if the
                // combo holds it; otherwise the custom name is selected as a string, and the
                // broker strategy is not reset further down.
                if (algoDest != null && algoDest.isCustomDestination()) {
                    OEFieldDestination destination = destinations.findDestination(realDestName);
                    if (destination != null && jcbDestination.isItemPresent(destination)) {
                        destWasAdded = jcbDestination.setSelectedItem(destination, true);
                        destField = destination;
                    } else {
                        // custom dest
                        isCustomDestSelected = true;
                        destWasAdded = jcbDestination.setSelectedItem(custDestName, true);
                        destField = customDestField;
                    }
                } else {
                    // Standard destination: the destination object when the list knows it,
                    // otherwise the raw name as a string, with a log line noting that some fields
                    // will be unavailable.
                    OEFieldDestination destination = destinations.findDestination(realDestName);
                    // standard dest
                    if (destination != null) {
                        destWasAdded = jcbDestination.setSelectedItem(destination, true);
                        destField = destination;
                    } else {
                        destWasAdded = jcbDestination.setSelectedItem(realDestName, true);
                        StringOut.println("Change Order: destination " + destField + " was not "
                                + "found in list of available destinations, some fields will not be "
                                + "available.");
                    }
                }
            } else {
                destWasAdded = jcbDestination.setSelectedItem(((OEFieldString) destField).
                        getString(), true);
                StringOut.println("Change Order: destination " + destField + " was not "
                        + "found in list of available destinations, some fields will not be "
                        + "available.");
            }
            // setSelectedItem reports whether it had to add the entry. Only an added entry is
            // remembered, so switchChangeOrderMode removes just that entry.
            if (destWasAdded) {
                addedDestField = destField;
            }
        }
        //-- trade type, side-------------------------------------
        field = sourceMessage.findField(26);
        if (field instanceof OEFieldTradeType) {
            OEFieldTradeType tradeType = (OEFieldTradeType) field;
            if (tradeType.getInteger() == 1) {
                field = sourceMessage.findField(87);
                if (field instanceof OEFieldAccountType) {
                    OEFieldAccountType accountType = (OEFieldAccountType) field;
                    if (accountType.getDisplayString().equals(OrderEntryStrings.LABEL_ATYPE_SHORT)) {
                        tradeType.setInteger(99);
                        sourceMessage.replaceField(tradeType);
                    }
                }
                side = tradeType.getInteger();
            }
        }
        field = sourceMessage.findField(26);
        if (field instanceof OEFieldTradeType) {
            side = ((OEFieldTradeType) field).getInteger();
        }
        setTradeTypeComboSide(side);
        //-- order size, leaves ---------------------------------------
        field = sourceMessage.findField(22);
        if (field instanceof OEFieldLong) {
            orderSize = ((OEFieldLong) field).getInteger();
            originalSize = changeSize = orderSize;
            jtfSize.setValue(Long.valueOf(orderSize));
        }
        orderLeaves = orderSize;
        field = sourceMessage.findField(37);
        if (field instanceof OEFieldLong) {
            orderLeaves = ((OEFieldLong) field).getInteger();
        }
        changeLeaves = orderLeaves;
        //-- urgency ---------------
        if (isUrgencySupported()) {
            field = sourceMessage.findField(277);
            if (field instanceof OEFieldString) {
                String urgency = ((OEFieldString) field).getString();
                urgencyComboBox.setSelectedItem(UrgencyComboBox.getDisplayValue(urgency));
            } else {
                urgencyComboBox.setSelectedItem(null);
            }
        }
        // order type
        field = sourceMessage.findField(27);
        if (field instanceof OEFieldOrderType) {
            jcbOrderType.setSelectedItem(field, true);
        }
        // terms
        field = sourceMessage.findField(31);
        if (field instanceof OEFieldTerm) {
            jcbExpire.setSelectedItem(((OEFieldTerm) field).getDisplayString(), true);
            if (jcbExpire.isGTD()) {
                jcbExpire
                        .setGTDEndDate((OEFieldDateTime) sourceMessage.findField(111));
            }
        }
        // AON or partial fill restriction, the first one found is used
        Optional<OEField> optField = sourceMessage.findFieldsList(30).stream().
                filter(f -> "AON".equalsIgnoreCase(f.getDisplayString())
                        || "Part".equalsIgnoreCase(f.getDisplayString())).findFirst();
        if (optField.isPresent() && optField.get() instanceof OEFieldRestrictions) {
            setAON(((OEFieldRestrictions) optField.get()).getDisplayString());
        }
        //-- cash margin ------------------------------------------------
        field = sourceMessage.findField(87);
        if (field instanceof OEFieldAccountType) {
            OEFieldAccountType accountType = (OEFieldAccountType) field;
            if (accountType.getDisplayString().equals(OrderEntryStrings.LABEL_ATYPE_CASH) ||
                    accountType.getDisplayString().equals(OrderEntryStrings.LABEL_ATYPE_MARGIN)) {
                setcashMargin(accountType.getDisplayString());
            }
        }
        //-- limit price-----------------------------------------------
        field = sourceMessage.findField(61);
        if (field instanceof OEFieldPrice) {
            double price = field.getDataAsDouble();
            jtfLimitPrice.setPrice(price);
            jtfLimitPriceBuy.setPrice(price);
            jtfLimitPriceSell.setPrice(price);
            originalPrice = price;
            // show MKT for order types displayed as market
            Object obj = jcbOrderType.getSelectedItem();
            if (obj instanceof OEFieldOrderType) {
                int orderType = ((OEFieldOrderType) obj).getInteger();
                boolean isDisplayAsMKT = OEFieldOrderType.isDisplayAsMKT(orderType);
                if (isDisplayAsMKT) {
                    jtfLimitPrice.setToMarketPrice();
                    jtfLimitPriceBuy.setText("MKT");
                    jtfLimitPriceSell.setText("MKT");
                }
            }
        }
        //-- stop price-----------------------------------------------
        field = sourceMessage.findField(63);
        if (field instanceof OEFieldDouble) {
            jtfStopPrice.setEnabled(true);
            double price = field.getDataAsDouble();
            jtfStopPrice.setPrice(price);
            if (sd != null) {
                String priceStr = NumberFormatUtil.roundDoubleToDollarDisplay(price,
                        sd.getServerPriceBase(), sd.getDisplayPriceBase());
                jtfStopPrice.setText(priceStr);
            }
        } else {
            jtfStopPrice.setEnabled(false);
        }
        //-- broker -----------------------------------------------
        if (isStrategyList) {
            field = sourceMessage.findField(106);
        } else {
            field = sourceMessage.findField(173);
        }
        if (!isCustomDestSelected) {
            jcbSubDestination.setSelectedIndex(-1);
            jcbSubDestination.setSelectedItem(OrderEntryStrings.NONE_STRING);
        }
        if (field instanceof OEFieldString) {
            String item = ((OEFieldString) field).getString();
            // For this particular strategy name on destination 2, an error is shown, change mode
            // is closed, and the rest of the loading is skipped.
            if (item.equals("Hunter") && destinationIs(2)) {
                OEViewLogUtil.showErrorMessage("message.user.error.brut.hunter");
                closeChangeOrderMode(false);
                return;
            }
            jcbSubDestination.setSelectedItem(item);
        }
        //-- reserve -----------------------------------------------
        field = sourceMessage.findField(105);
        if (field instanceof OEFieldLong) {
            jtfReserve.setValue((double) ((OEFieldLong) field).getInteger());
            jcbReserve.setSelected(true);
        } else {
            jtfReserve.setValue(0.0);
            jcbReserve.setSelected(false);
        }
        //-- min fill -----------------------------------------------
        field = sourceMessage.findField(172);
        if (field instanceof OEFieldLong) {
            jtfMinFill.setValue((double) ((OEFieldLong) field).getInteger());
        }
        //-- discr qty ------------------------------------------
        field = sourceMessage.findField(159);
        if (field instanceof OEFieldLong) {
            jtfDiscrQty.setDouble(((OEFieldLong) field).getInteger());
            jcbDiscrQty.setSelected(true);
        } else {
            jtfDiscrQty.setDouble(0);
            jcbDiscrQty.setSelected(false);
        }
        //-- discr offset ---------------------------------------
        field = sourceMessage.findField(157);
        if (field instanceof OEFieldDouble) {
            jtfDiscrOffset.setValue(Double.valueOf(((OEFieldDouble) field).getDouble()));
            jcbDiscrOffset.setSelected(true);
        } else {
            jtfDiscrOffset.setPrice(0.0, getSymbolData());
            jcbDiscrOffset.setSelected(false);
        }
        //-- display price ---------------------------------------
        field = sourceMessage.findField(158);
        if (field instanceof OEFieldDouble) {
            jtfDisplayPrice.setPrice(((OEFieldDouble) field).getDouble(), getSymbolData());
        } else {
            jtfDisplayPrice.setPrice(0.0, getSymbolData());
        }
        //-- display range ---------------------------------------
        field = sourceMessage.findField(187);
        if (field instanceof OEFieldLong) {
            jtfDisplayRange.setDouble(((OEFieldLong) field).getInteger());
        } else {
            jtfDisplayRange.setDouble(0);
        }
        //-- solicited ---------------------------------------
        field = sourceMessage.findField(127);
        if (field instanceof OEFieldLong) {
            int flags = ((OEFieldLong) field).getInteger();
            boolean checkIt = ((flags & 8) == 8);
            jcbSolicited.setSelected(checkIt);
        } else {
            jcbSolicited.setSelected(false);
        }
        //-- proactive ---------------------------------------
        field = sourceMessage.findField(186);
        if (field instanceof OEFieldLong) {
            int value = ((OEFieldLong) field).getInteger();
            jcbProactive.setSelected((value == 0));
        } else {
            jcbProactive.setSelected(false);
        }
        //-- pref mm ---------------------------------------
        field = sourceMessage.findField(106);
        if (!isStrategyList && field instanceof OEFieldString) {
            jtfPrefMM.setText(((OEFieldString) field).getString());
            jcbPrefMM.setSelected(true);
        } else {
            jtfPrefMM.setText(null);
            jcbPrefMM.setSelected(false);
        }
        //-- priority ---------------------------------------
        field = sourceMessage.findField(213);
        if (field instanceof OEFieldLong) {
            int priority = ((OEFieldLong) field).getInteger();
            String priorityStr = OrderEntryStrings.NONE_STRING;
            switch (priority) {
                case 69:
                    priorityStr = "ECN";
                    break;
                case 84:
                    priorityStr = "TIME";
                    break;
                case 90:
                    priorityStr = "SIZE";
                    break;
                default:
                    break;
            }
            jcbNewPriority.setSelectedItem(priorityStr);
        } else {
            jcbNewPriority.setSelectedItem(OrderEntryStrings.NONE_STRING);
        }
        //-- sessions ---------------------------------------
        field = sourceMessage.findField(214);
        if (field instanceof OEFieldString) {
            jtfSessions.setText(((OEFieldString) field).getString());
        } else {
            jtfSessions.setText(null);
        }
        //-- pegging, peg offset ---------------------------------------
        pegWasSet = false;
        jtfPegOffset.setPrice(0.0, getSymbolData());
        Object itemObj = jcbOrderType.getSelectedItem();
        if (itemObj instanceof OEFieldOrderType) {
            int type = ((OEFieldOrderType) itemObj).getInteger();
            boolean isPegWay = (type == 24);
            if (isPegWay) {
                Enumeration<OEField> enumeration = sourceMessage.findFields(30);
                while (enumeration.hasMoreElements()) {
                    OEField obj = enumeration.nextElement();
                    if (obj instanceof OEFieldRestrictions) {
                        OEFieldRestrictions rest = (OEFieldRestrictions) obj;
                        if (rest.isPeg()) {
                            pegWasSet = true;
                            String pegg = rest.getDisplayString();
                            jcbPegging.setSelectedItem(pegg);
                            if (!pegg.equals("WinPeg")) {
                                // note: also set the offset value
                                field = sourceMessage.findField(155);
                                if (field instanceof OEFieldDouble) {
                                    jtfPegOffset.setPrice(((OEFieldDouble) field).getDouble(),
                                            getSymbolData());
                                }
                            }
                        }
                    }
                }
            }
        }
        // clearing broker
        if (toolBar instanceof OEToolBar) {
            OEToolBar tb = (OEToolBar) toolBar;
            field = sourceMessage.findField(826);
            if (field instanceof OEFieldString) {
                String clrBkrStr = ((OEFieldString) field).getDisplayString();
                tb.setHideClrBroker(true);
                tb.setSelectedClearingBroker(clrBkrStr);
            }
        }
        //-- settlement currency -------------------------------------
        if (isLayoutFieldUsed("field.settlement.currency")) {
            field = sourceMessage.findField(1216);
            if (field instanceof OEFieldString) {
                String settleCcyStr = ((OEFieldString) field).getDisplayString();
                jcbSettleCcy.setSelectedCurrency(settleCcyStr);
                jcbSettleCcy.setEnabled(false);
            }
        }
        //-- settlement type -------------------------------------
        if (isLayoutFieldUsed("field.settlementtype.combo")) {
            field = sourceMessage.findField(1302);
            if (field != null) {
                int settleTypeVal = field.getDataAsInt();
                SettlementType settleType = SettlementType.fromValue(settleTypeVal);
                if (settleType != null) {
                    jcbSettleType.setSelectedItem(settleType);
                    jcbSettleType.setEnabled(false);
                }
            }
        }
        //-- reference id -------------------------------------
        String refId = sourceMessage.getReferenceID();
        if (Util.isEmpty(refId)) {
            refId = "(none)";
        }
        orderRefIdField.setText(refId);
        boolean displayRefID = getDefaults().getBooleanProperty(null, "oe.key.refrence.id.display",
                false);
        orderRefIdPanel.setVisible(displayRefID);
        // The toolbar ref id is filled while enabled, then its enabled and editable states are set
        // from the two edit properties.
        if (toolBar instanceof OEToolBar) {
            OEToolBar tb = (OEToolBar) toolBar;
            field = sourceMessage.findField(104);
            if (field instanceof OEFieldString) {
                boolean refIDEditable = getDefaults().getBooleanProperty(null, "oe.key.refrence.id.allow.edit.cb", false);
                boolean refIDConfirmEditable = getDefaults().getBooleanProperty(null, "oe.key.refrence.id.allow.edit", false);
                String str = ((OEFieldString) field).getDisplayString();
                tb.setRefIDEnabled(true);
                tb.setRefID(str);
                tb.setRefIDEnabled(refIDConfirmEditable);
                tb.setRefIDEditable(refIDEditable);
            }
        }
        // Destination and broker are locked. A held order (field 892 equal to 1) unlocks them
        // again when feature 74 is on, and doChangeOrder then sends the destination chosen in the
        // combo.
        jcbSubDestination.setEnabled(false);
        jcbDestination.setEnabled(false);
        // held order
        field = sourceMessage.findField(892);
        if (field instanceof OEFieldLong) {
            if (((OEFieldLong) field).getInteger() == 1 &&
                    UserData.getMasterUser().isFeatureEnabled(74)) {
                jcbHeld.setHeld(true);
                jcbDestination.setForceDisabled(false);
                jcbDestination.setEnabled(true);
                jcbSubDestination.setEnabled(true);
            } else {
                jcbHeld.setHeld(false);
            }
        } else {
            jcbHeld.setHeld(false);
        }
        // sub-accounts, choose sub-accounts
        if (OESubAccountsData.isFeatureEnabled()) {
            subAccountCombo.setSelectedIndex(-1);
            field = sourceMessage.findField(1327);
            if (field instanceof OEFieldString) {
                subAccountCombo.loadFromMessage(sourceMessage);
            }
            subAccountCombo.setEnabled(false);
        }
        // custom text fields, cleared when not in the message
        field = sourceMessage.findField(1318);
        if (field instanceof OEFieldString) {
            String customText = ((OEFieldString) field).getString();
            customText1.setText(customText);
        } else {
            customText1.setText(null);
        }
        field = sourceMessage.findField(1319);
        if (field instanceof OEFieldString) {
            String customText = ((OEFieldString) field).getString();
            customText2.setText(customText);
        } else {
            customText2.setText(null);
        }
        field = sourceMessage.findField(1563);
        if (field instanceof OEFieldString) {
            String customText = ((OEFieldString) field).getString();
            customText3.setText(customText);
        } else {
            customText3.setText(null);
        }
        memoTextField.setText(null);
        field = sourceMessage.findField(883);
        if (field instanceof OEFieldString) {
            String memo = field.getDataAsString();
            if (Util.isNotEmpty(memo)) {
                memoTextField.setText(memo);
            }
        }
        // handle special instructions updating
        updateSpecialHandlingInstructions(getSelectedDestination(), true);
        field = sourceMessage.findField(713);
        if (field instanceof OEFieldString) {
            String instruction = ((OEFieldString) field).getString();
            specialHandlingInstructions.setInstructions(instruction);
        } else {
            specialHandlingInstructions.setInstructions(null);
        }
        // short locate fields
        if (shortLocateFields.isUsed()) {
            shortLocateFields.loadFromMessage(sourceMessage);
        }
        // Order type is first disabled and then re-enabled unless the destination's broker type is
        // 3, so the net effect is enabled for every non-ECN destination. Pegging stays locked.
        jcbOrderType.setEnabled(false);
        jcbPegging.setEnabled(false);
        // order type combo box is disabled for ECN destinations
        boolean isECN = false;
        OEField dest = sourceMessage.findField(42);
        if (dest instanceof OEFieldString) {
            OEDestinations destinations = OEServerConnection.getDestinations();
            if (destinations != null) {
                OEFieldDestinationTypeInfo destInfo =
                        destinations.findBrokerTypeInfo(((OEFieldString) dest).getDisplayString());
                if (destInfo != null) {
                    int brokerID = destInfo.getType();
                    if (brokerID == 3) {
                        isECN = true;
                    }
                }
            }
        }
        jcbOrderType.setEnabled(!isECN);
        // When field 510 exists and its destination entry was added, order type is unlocked and
        // the term locked. Otherwise, a strategy list that may change on a change order unlocks
        // the broker combo.
        OEField multiDestField = sourceMessage.findField(510);
        if (multiDestField != null && destWasAdded) {
            jcbOrderType.setEnabled(true);
            jcbExpire.setEnabled(false);
        } else if (isStrategyList && isStrategyMutableOnChangeOrder()) {
            jcbSubDestination.setEnabled(true);
        }
        // target summary
        targetSummaryPanel.setOrderMessage(sourceMessage);
        // after updating the incrementers, reload size and reserve from the message
        OrderDefaultSet defaultSet = getDefaults()
                .getOrderDefaultSet(getSubscribedSymbolRootString());
        if (defaultSet != null) {
            updateIncrementers(getDefaults(), defaultSet.getID());
            //-- order size, leaves ---------------------------------------
            field = sourceMessage.findField(22);
            if (field instanceof OEFieldLong) {
                changeSize = ((OEFieldLong) field).getInteger();
                orderSize = changeSize;
                jtfSize.setValue(Long.valueOf(changeSize));
            }
            field = sourceMessage.findField(105);
            if (field instanceof OEFieldLong) {
                jtfReserve.setValue((double) ((OEFieldLong) field).getInteger());
                jcbReserve.setSelected(true);
            } else {
                jtfReserve.setValue(0.0);
                jcbReserve.setSelected(false);
            }
        }
        SymbolData symbolData = getSubscribedSymbolData();
        updateIncrementersSymbolData(symbolData);
        // update the mkt values if !isUsedFiledKeysEmpty
        if (!orderMktValueFields.isUsedFiledKeysEmpty()) {
            orderMktValueFields.setTradingCurrency(symbolData);
        }
    }

    /**
     * Return the originator account for change order.
     *
     * @return account used to originate change order.
     */
    protected OEMessageAccount getChangeOrderAccount() {
        return changeOrderAccount;
    }

    /**
     * Override the side buttons so they can be dependent on change order mode.
     */
    @Override
    protected void updateSideButtons() {
        // Outside the simple montage, change mode locks the side buttons, side combo, Send and
        // Clear. It also locks the limit field of the opposite side: a buy source locks the sell
        // limit and a sell source the buy limit. The superclass runs afterwards in every case.
        if (isChangeOrderMode) {
            if (!(viewMorph == OEView.OEViewMorph.SIMPLE && isOEMontage())) {
                jbBuy.setEnabled(false);
                jbSell.setEnabled(false);
                jbSellShort.setEnabled(false);
                jbSSX.setEnabled(false);
                jbBuyCover.setEnabled(false);
                jcbTradeType.setEnabled(false);
                jbSend.setEnabled(false);
                jbClear.setEnabled(false);
                if (sourceTradeType > 0) {
                    if (OEFieldTradeType.isBuyType(sourceTradeType)) {
                        jtfLimitPriceSell.setEnabled(false);
                    }
                    if (OEFieldTradeType.isSellType(sourceTradeType)) {
                        jtfLimitPriceBuy.setEnabled(false);
                    }
                }
            }
        }
        super.updateSideButtons();
    }

    /**
     * Return the default symbol, if any.
     *
     * @param message order to use.
     * @return symbol or null if not found.
     */
    private String getDefaultSymbol(OEMessage message) {
        // Returns the full symbol only for OETradeMessage instances and null for any other
        // message.
        String symbol = null;
        if (message instanceof OETradeMessage) {
            symbol = OEUtil.getFullSymbol(message);
        }
        return symbol;
    }

    /**
     * Check and setup the order entry order type list for change mode. Add order type if not in
     * list and in change order mode.
     *
     * @param list        list to check.
     * @param destination current destination field.
     * @return list with changes, if any.
     */
    @Override
    protected Vector<OEFieldOrderType> checkOrderTypeList(Vector<OEFieldOrderType> list,
            OEFieldDestination destination) {
        // Ensures the loaded order's own type is in the list, so the combo can display it even
        // when the destination does not offer that type.
        list = super.checkOrderTypeList(list, destination);
        if (isChangeOrderMode) {
            if (sourceMessage != null) {
                OEField field = sourceMessage.findField(27);
                if (field instanceof OEFieldOrderType && !list.contains(field)) {
                    list.add((OEFieldOrderType) field);
                }
            }
        }
        return list;
    }

    @Override
    protected void checkSubDestinations(AlgoStrategyList strategyCollection,
            OEFieldDestination destination) {
        // Ensures the loaded order's strategy is listed. A strategy named N that the collection
        // lacks is shown as none, and an order without a strategy field gets the AlgoStrategyNone
        // entry.
        super.checkSubDestinations(strategyCollection, destination);
        if (isChangeOrderMode) {
            if (sourceMessage != null) {
                OEField field = null;
                if (isStrategyList) {
                    field = sourceMessage.findField(106);
                } else {
                    field = sourceMessage.findField(173);
                }
                if (field instanceof OEFieldString) {
                    String name = ((OEFieldString) field).getString();
                    if ("N".equals(name) &&
                            !strategyCollection.contains(name)) {
                        name = OrderEntryStrings.NONE_STRING;
                    }
                    strategyCollection.addAlgoStrategyIfMissing(name);
                } else {
                    if (field == null) {
                        strategyCollection.addAlgoStrategyIfMissing(new AlgoStrategyNone());
                    }
                }
            }
        }
    }

    /**
     * Send the order, then close change order mode if we are in it.
     *
     * @param params Contains orderMessage, action, tradeType, sendFields and leaves, and
     *               isConfirmPositionChange
     */
    @Override
    protected void doOrder(DoOrderParams params) {
        // A new order sent while in change mode also ends change mode.
        super.doOrder(params);
        if (isChangeOrderMode) {
            closeChangeOrderMode(true);
        }
    }

    /**
     * Build the change order from the source message and the ticket fields, verify it and send it.
     *
     * @param tradeType trade side of the order.
     * @param action    oe action we want done
     */
    protected void doChangeOrder(int tradeType, int action) {
        // The copy serves as the source of carried-over fields and is appended at the end. Nothing
        // is built or sent when orderLeaves is not positive.
        OEMessage origMessage = sourceMessage.copy();
        try {
            if (orderLeaves > 0) {
                // Message type 23 for the account in field 60; the fields added next are copied
                // from the original order.
                OEMessage orderMessage = DataOEMessageFactory.createOEMessage(
                        23, origMessage.findField(60));
                orderMessage.addField(origMessage.findField(24));
                orderMessage.addField(origMessage.findField(60));
                orderMessage.addField(origMessage.findField(495));
                orderMessage.addField(origMessage.findField(19));
                orderMessage.addField(origMessage.findField(882));
                orderMessage.addField(origMessage.findField(350));
                // the account type from the view
                OEFieldLong accountType = createFieldAccountType(jtbAccountType.getText());
                orderMessage.addField(accountType);
                orderMessage.addField(origMessage.findField(49));
                orderMessage.addField(origMessage.findField(167));
                orderMessage.addField(origMessage.findField(384));
                orderMessage.addField(origMessage.findField(826));
                orderMessage.addField(origMessage.findField(245));
                orderMessage.addField(origMessage.findField(1344));
                orderMessage.addField(origMessage.findField(1298));
                orderMessage.addField(origMessage.findField(1342));
                orderMessage.addField(origMessage.findField(1343));
                orderMessage.addField(origMessage.findField(1327));
                orderMessage.addField(origMessage.findField(61768));
                orderMessage.addField(origMessage.findField(1216));
                orderMessage.addField(origMessage.findField(1302));
                // destination
                orderMessage.addField(origMessage.findField(42));
                // The destination normally comes from the original order. When the combo is
                // enabled, which happens for held orders, fields 42, 888 and 885 are rebuilt from
                // it.
                if (jcbDestination.isEnabled()) {
                    orderMessage.replaceField(createField(42, jlDestination.getText(),
                            jcbDestination, true));
                    orderMessage.replaceField(createField(888,
                            jlDestination.getText(), jcbDestination, true));
                    orderMessage.replaceField(createField(885, jlDestination.getText(),
                            jcbDestination, true));
                }
                // id info
                orderMessage.addField(orderID);
                // order type
                if (jcbOrderType.isEnabled()) {
                    orderMessage.addField((OEFieldOrderType) jcbOrderType.getSelectedItem());
                } else {
                    orderMessage.addField(origMessage.findField(27));
                }
                // limit and stop prices
                if (isLimitPriceFieldUsed()) {
                    addPrice(orderMessage, getOrderType(), jtfLimitPrice, jtfStopPrice);
                } else if (OEFieldTradeType.isBuyType(tradeType)
                        && isBuyLimitPriceFieldUsed()) {
                    addPrice(orderMessage, getOrderType(), jtfLimitPriceBuy, jtfStopPrice);
                } else if (OEFieldTradeType.isSellType(tradeType)
                        && isSellLimitPriceFieldUsed()) {
                    addPrice(orderMessage, getOrderType(), jtfLimitPriceSell, jtfStopPrice);
                } else {
                    addPrice(orderMessage, getOrderType(), jtfLimitPrice, jtfStopPrice);
                }
                //  order size
                orderMessage.addField(createField(22, jlSize.getText(), jtfSize));
                // for check against the reserve, since this gets set empty if nothing
                boolean origHadDisplaySize = false;
                boolean hasDisplaySizeNow = false;
                OEFieldLong reserveField = sourceMessage.getLong(105);
                if (reserveField != null) {
                    int origReserve = reserveField.getInteger();
                    if (origReserve > 0) {
                        origHadDisplaySize = true;
                    }
                }
                // reserve goes in if it's set
                if (jcbReserve.isSelected()) {
                    int reserve = jtfReserve.getInteger();
                    if (reserve > 0) {
                        hasDisplaySizeNow = true;
                        orderMessage.addField(new OEFieldLong(105, reserve));
                    }
                }
                // action
                orderMessage.addField(new OEFieldAction(action));
                // the exchange
                orderMessage.addField(createFieldExchange());
                // primary listing
                orderMessage.addField(createPrimaryMktListing());
                // aon
                orderMessage.addField(getAON());
                // and terms
                addTerm(orderMessage, jcbExpire);
                // account type for the short sides
                if (tradeType == 3
                        || tradeType == 6) {
                    orderMessage.replaceField(new OEFieldAccountType(4));
                }
                // buy cover is sent as a buy
                if (tradeType == 99) {
                    tradeType = 1;
                    orderMessage.replaceField(new OEFieldAccountType(4));
                }
                // the side
                orderMessage.replaceField(new OEFieldTradeType(tradeType));
                // short locate fields
                if (shortLocateFields.isUsed()) {
                    shortLocateFields.saveToMessage(orderMessage, side);
                }
                orderMessage.addField(origMessage.findField(51));
                // ref id from the source message
                orderMessage.replaceField(sourceMessage.findField(104));
                // then check the toolbar and see if it overrides it
                if (toolBar instanceof OEToolBar) {
                    OEToolBar tb = (OEToolBar) toolBar;
                    RefIDComboBox jcbRefID = tb.getRefIDComboBox();
                    if (jcbRefID != null && jcbRefID.isShowing() && jcbRefID.isEnabled()) {
                        orderMessage.replaceField(new OEFieldString(104, tb.getRefID()));
                    }
                }
                // conditional or optional fields
                boolean fieldUsedInLayout;
                // min fill
                fieldUsedInLayout = isLayoutFieldUsed("field.min.fill");
                if (jtfMinFill.isEnabled()) {
                    int minFill = jtfMinFill.getInteger();
                    if (minFill > 0) {
                        orderMessage.addField(new OEFieldLong(172, minFill));
                    }
                }
                // pegging
                fieldUsedInLayout = isLayoutFieldUsed("field.pegging");
                // Peg fields are sent only when the loaded order was pegged. The offset is
                // included when its field is enabled and the peg is not WinPeg.
                if (pegWasSet) {
                    String pegg = (String) jcbPegging.getSelectedItem();
                    orderMessage.addField(
                            getRestrictionPegging((String) jcbPegging.getSelectedItem()));
                    fieldUsedInLayout = isLayoutFieldUsed("field.peg.offset");
                    if (jtfPegOffset.isEnabled()
                            && !pegg.equals("WinPeg")) {
                        orderMessage.addField(new OEFieldDouble(155,
                                jtfPegOffset.getPrice()));
                    }
                }
                // broker strategy
                fieldUsedInLayout = isLayoutFieldUsed("field.broker.strategy");
                // With the broker combo enabled, fields 106, 1244 and 173 are deleted first, and
                // the selected strategy is added unless it is none: 106 with its display name in
                // 1244 in strategy-list mode, 173 otherwise.
                if (jcbSubDestination.isEnabled()) {
                    orderMessage.deleteField(106);
                    orderMessage.deleteField(1244);
                    orderMessage.deleteField(173);
                    String name = jcbSubDestination.getSelectedStrategyName();
                    String displayName = jcbSubDestination.getSelectedStrategyDisplayName();
                    if (name != null && !name.equals(OrderEntryStrings.NONE_STRING)) {
                        if (isStrategyList) {
                            orderMessage.addField(new OEFieldString(106, name));
                            orderMessage.addField(new OEFieldString(
                                    1244, displayName));
                        } else {
                            orderMessage.addField(
                                    new OEFieldString(173, name));
                        }
                    }
                }
                // urgency
                if (isUrgencySupported()) {
                    String urgency = urgencyComboBox.getSelectedWireValue();
                    if (Util.isNotEmpty(urgency)) {
                        orderMessage.replaceField(new OEFieldString(277, urgency));
                    } else if (sourceMessage.findField(277) != null) {
                        orderMessage.replaceField(new OEFieldString(277, ""));
                    }
                }
                // special instructions
                boolean fieldUsed = isLayoutFieldUsed("field.special.instructions");
                if (fieldUsed && specialHandlingInstructions.isSupported()) {
                    String instructions = specialHandlingInstructions.getInstructions();
                    if (Util.isNotEmpty(instructions)) {
                        orderMessage.replaceField(new OEFieldString(713, instructions));
                    } else if (sourceMessage.findField(713) != null) {
                        orderMessage.replaceField(new OEFieldString(713, ""));
                    }
                }
                // memo
                fieldUsed = isLayoutFieldUsed("field.memo");
                if (fieldUsed) {
                    String memo = memoTextField.getText();
                    if (Util.isNotEmpty(memo, true)) {
                        memo = memo.trim();
                        orderMessage.replaceField(new OEFieldString(883, memo));
                    } else if (sourceMessage.findField(883) != null) {
                        orderMessage.replaceField(new OEFieldString(883, ""));
                    }
                }
                // custom field
                fieldUsed = isLayoutFieldUsed("field.custom.text1");
                if (fieldUsed) {
                    // With feature 115 on, a showing but empty first custom text blocks the change
                    // with an error dialog.
                    if (UserData.getMasterUser().isFeatureEnabled(115)
                            && customText1.isShowing()
                            && customText1.getText().isEmpty()) {
                        JOptionPane.showMessageDialog(this, CUSTOM_TEXT_1_REQUIRED,
                                "Missing Data", JOptionPane.ERROR_MESSAGE);
                        lastOrderError = ORDER_ERR;
                        return;
                    }
                    String customText = customText1.getText();
                    if (Util.isNotEmpty(customText, true)) {
                        customText = customText.trim();
                        orderMessage.replaceField(new OEFieldString(1318, customText));
                    } else if (sourceMessage.findField(1318) != null) {
                        orderMessage.replaceField(new OEFieldString(1318, ""));
                    }
                }
                // custom field
                fieldUsed = isLayoutFieldUsed("field.custom.text2");
                if (fieldUsed) {
                    String customText = customText2.getText();
                    if (Util.isNotEmpty(customText, true)) {
                        customText = customText.trim();
                        orderMessage.replaceField(new OEFieldString(1319, customText));
                    } else if (sourceMessage.findField(1319) != null) {
                        orderMessage.replaceField(new OEFieldString(1319, ""));
                    }
                }
                // custom field
                fieldUsed = isLayoutFieldUsed("field.custom.text3");
                if (fieldUsed) {
                    String customText = customText3.getText();
                    if (Util.isNotEmpty(customText, true)) {
                        customText = customText.trim();
                        orderMessage.replaceField(new OEFieldString(1563, customText));
                    } else if (sourceMessage.findField(1563) != null) {
                        orderMessage.replaceField(new OEFieldString(1563, ""));
                    }
                }
                // display range
                fieldUsedInLayout = isLayoutFieldUsed("field.display.name");
                if (jtfDisplayRange.isEnabled()) {
                    int displayRange = jtfDisplayRange.getInteger();
                    if (displayRange > 0) {
                        orderMessage.addField(new OEFieldLong(187, displayRange));
                    }
                }
                // discrete quantity
                fieldUsedInLayout = isLayoutFieldUsed("field.disc.qty");
                if (jcbDiscrQty.isEnabled() && jcbDiscrQty.isSelected()) {
                    int value = jtfDiscrQty.getInteger();
                    if (value > 0) {
                        orderMessage.addField(createField(159, jcbDiscrQty.getText(),
                                jtfDiscrQty));
                    }
                }
                // discrete offset
                fieldUsedInLayout = isLayoutFieldUsed("field.display.offset");
                // When the offset is not sent, field 157 is removed from the copy, so it is not
                // among the original fields appended below. Solicited and proactive use the same
                // step.
                if (jtfDiscrOffset.isEnabled() && jcbDiscrOffset.isSelected()) {
                    orderMessage
                            .addField(new OEFieldDouble(157,
                                    jtfDiscrOffset.getPrice()));
                } else {
                    origMessage.deleteAllField(157);
                }
                // priority
                fieldUsedInLayout = isLayoutFieldUsed("field.priority");
                // Priority text is mapped back to 69, 84 or 90; none or an unknown text adds
                // nothing.
                if (jcbNewPriority.isEnabled()) {
                    String priority = (String) jcbNewPriority.getSelectedItem();
                    if (priority != null && priority.length() > 0) {
                        if (priority.equals("ECN")) {
                            orderMessage.addField(
                                    new OEFieldLong(213, 69));
                        } else if (priority.equals("TIME")) {
                            orderMessage.addField(
                                    new OEFieldLong(213, 84));
                        } else if (priority.equals("SIZE")) {
                            orderMessage.addField(
                                    new OEFieldLong(213, 90));
                        }
                    }
                }
                // prefMM
                fieldUsedInLayout = isLayoutFieldUsed("field.pref.mm");
                if (jcbPrefMM.isSelected()) {
                    String prefMM = jtfPrefMM.getText().trim();
                    if (prefMM.length() > 0) {
                        orderMessage.addField(new OEFieldString(106, prefMM));
                    }
                }
                // display price
                fieldUsedInLayout = isLayoutFieldUsed("field.display.price");
                if (jtfDisplayPrice.isEnabled()) {
                    orderMessage.addField(new OEFieldDouble(158,
                            jtfDisplayPrice.getPrice()));
                }
                // sessions
                fieldUsedInLayout = isLayoutFieldUsed("field.sessions");
                if (jtfSessions.isEnabled()) {
                    String session = jtfSessions.getText().trim();
                    if (session.length() > 0) {
                        orderMessage.addField(new OEFieldString(214, session));
                    }
                }
                // solicited
                fieldUsedInLayout = isLayoutFieldUsed("checkbox.solicited");
                // Solicited is sent as the value 8 alone. For example, an original 127 of 12 loads
                // as checked and goes out as 8.
                if (jcbSolicited.isEnabled() && jcbSolicited.isSelected()) {
                    orderMessage.addField(new OEFieldLong(127, 8));
                } else {
                    origMessage.deleteAllField(127);
                }
                // proactive
                fieldUsedInLayout = isLayoutFieldUsed("checkbox.proactive");
                if (jcbProactive.isEnabled() && jcbProactive.isSelected()) {
                    orderMessage.addField(new OEFieldLong(186, 0));
                } else {
                    origMessage.deleteAllField(186);
                }
                // remove fields that must not be carried over from the original order
                origMessage.deleteAllField(174);
                origMessage.deleteAllField(238);
                origMessage.deleteAllField(143);
                origMessage.deleteAllField(301);
                origMessage.deleteAllField(65360);
                origMessage.deleteAllField(63);
                // Fields of the original are merged in, and the adjustment target then adjusts the
                // finished message.
                orderMessage.append(origMessage, false);
                adjTargetField.doChangeOrder(orderMessage);
                // if the original had display size, but now there isn't any, remove it
                if (!hasDisplaySizeNow && origHadDisplaySize) {
                    orderMessage.deleteAllField(105);
                }
                // security check point -----------------------------------------------
                if (OESettingsData.requireVerify(action)) {
                    String dispPrice = getDisplayPrice((OEFieldOrderType) jcbOrderType
                            .getSelectedItem(), getLimitPriceFieldChangeOrder(), jtfStopPrice);
                    if (!verifyOrder(orderMessage, dispPrice, changeLeaves)) {
                        lastOrderError = ORDER_ERR;
                        return;
                    }
                }
                // The owner check returns -1 for not authorized, which shows an error, and 0 for a
                // silent cancel; any other value proceeds.
                if (OESettingsData.requirePass()) {
                    switch (OEViewLogUtil.verifyOwner(this,
                            "username.password.order.entry.dialog.title")) {
                        case -1:
                            OEViewLogUtil.showErrorMessage("message.error.not.authorized");
                            lastOrderError = ORDER_ERR;
                            return;
                        case 0:
                            lastOrderError = ORDER_ERR;
                            return;
                        default:
                            break;
                    }
                }
                // price checking here
                SymbolData symbolData = getSubscribedSymbolData();
                double price = 0.0D;
                OEFieldDouble field28 = orderMessage.getDouble(61);
                if (field28 != null) {
                    price = field28.getDouble();
                    // check the price if they changed it
                    if (originalPrice != price) {
                        if (OESettingsData.requirePriceVerify(symbolData)) {
                            if (!OEConfirmPane.verifyPrice(this,
                                    tradeType, symbolData, price, getDefaults())) {
                                lastOrderError = ORDER_ERR;
                                return;
                            }
                        }
                    }
                    // order with offset
                    if (OESettingsData.requireOrderPriceVerification()) {
                        if (!SpinnerChangeVerifier.verifyPriceAgainstTarget(this,
                                OESettingsData.getDefaults(), origMessage, price)) {
                            lastOrderError = ORDER_ERR;
                            return;
                        }
                    }
                    // check size if they changed it
                    int size = 0;
                    OEField sizeField = orderMessage.findField(22);
                    if (sizeField instanceof OEFieldLong) {
                        size = ((OEFieldLong) sizeField).getInteger();
                        int oldSize = 0;
                        OEField oldSizeField = origMessage.findField(22);
                        if (oldSizeField instanceof OEFieldLong) {
                            oldSize = ((OEFieldLong) oldSizeField).getInteger();
                        }
                        if (size != oldSize) {
                            int sizeChange = size - oldSize;
                            OEField leavesField = orderMessage.findField(37);
                            int newLeavesSize = size;
                            if (leavesField != null) {
                                int leavesSize = ((OEFieldLong) leavesField).getInteger();
                                newLeavesSize = leavesSize + sizeChange;
                            }
                            if (!OEConfirmPane.sellRequirementsHandled(this, orderMessage,
                                    symbolData, newLeavesSize, tradeType,
                                    orderMessage.getDestination(), false)) {
                                lastOrderError = ORDER_ERR;
                                return;
                            }
                            if (UserData.getMasterUser()
                                    .isFeatureEnabled(59)) {
                                if (!OEConfirmPane.buyRequirementsHandled(this, orderMessage,
                                        symbolData, newLeavesSize, tradeType,
                                        orderMessage.getDestination(), false)) {
                                    lastOrderError = ORDER_ERR;
                                    return;
                                }
                            }
                            // The long quantity threshold is checked only when the size grows and
                            // that feature is enabled.
                            if (sizeChange > 0 && AGLongQuantityHelper.isFeatureEnabled()) {
                                if (!OEConfirmPane.longQtyThresholdSizeChangeHandled(this,
                                        orderMessage, symbolData, oldSize, size, tradeType)) {
                                    lastOrderError = ORDER_ERR;
                                    return;
                                }
                            }
                        }
                        // Size and odd-lot prompts compare against originalSize, the size the
                        // order was loaded with.
                        if (originalSize != size) {
                            if (OESettingsData.requireSizeVerify(symbolData)) {
                                if (!OEConfirmPane.verifySize(this, symbolData, size,
                                        getDefaults())) {
                                    lastOrderError = ORDER_ERR;
                                    return;
                                }
                            }
                            if (OESettingsData.requireVerifyOddLotOrder()) {
                                if (!OEConfirmPane.verifyOddLot(this, symbolData,
                                        size, getDefaults(), false)) {
                                    lastOrderError = ORDER_ERR;
                                    return;
                                }
                            }
                        }
                        // check the cost of the order against the currency limits
                        if (OESettingsData.requireVerifyCurrencyLimits(symbolData)) {
                            String currencyName = orderMessage.getString(348);
                            if (currencyName == null || currencyName.trim().length() == 0) {
                                currencyName = "NONE";
                            }
                            Long currencyLimit = OESettingsData.getCurrencyLimit(currencyName, symbolData);
                            if (currencyLimit != null) {
                                double tradeCost = OEUtil.computeTradeCost(orderMessage, symbolData);
                                if (symbolData.isStock() && tradeCost > currencyLimit.longValue()) {
                                    if (!OEConfirmPane.confirmCurrencyLimit(this, tradeCost,
                                            currencyLimit.longValue(), currencyName)) {
                                        lastOrderError = ORDER_ERR;
                                        return;
                                    }
                                }
                                if (tradeCost == -1) {
                                    boolean confirmed = OEConfirmPane.confirmWithMessage(this,
                                            "Trade price cannot be determined.<BR/>Do you want to continue?",
                                            "Trade price cannot be determined. Do you want to continue?");
                                    if (!confirmed) {
                                        lastOrderError = ORDER_ERR;
                                        return;
                                    }
                                }
                            }
                        }
                        // check order's notional limit
                        boolean okToContinue = OEConfirmPane.confirmNotionalLimit(getParent(), orderMessage, symbolData, getDefaults());
                        if (!okToContinue) {
                            lastOrderError = ORDER_ERR;
                            return;
                        }
                        // When the size grows, field 65036 temporarily carries the increase (1500
                        // - 1000 = 500) for the hard-to-borrow check and is deleted once the check
                        // passes.
                        if (CompanyBrand.isSAC() || UserData.getMasterUser().isFeatureEnabled(70)) {
                            if (size > oldSize) {
                                orderMessage.replaceField(new OEFieldLong(65036, size-oldSize));
                                if (!HardToBorrowHandler.hardToBorrowHandled(null, this, symbolData, orderMessage, null, tradeType, true)) {
                                    lastOrderError = ORDER_ERR;
                                    return;
                                }
                                orderMessage.deleteField(65036);
                            }
                        }
                        OEUtil.addCurrentPrice(orderMessage, symbolData);
                        OEUtil.addCurrency(orderMessage, symbolData);
                        // Fields 1201 and 1202 are added only when missing: the 20-day average
                        // volume, and the tick increment at the price held in symbol attribute
                        // 116.
                        if (orderMessage.findField(1201) == null) {
                            // add 20 day average volume and min increment
                            orderMessage.replaceField(
                                    new OEFieldLong(1201, symbolData.getVolAve20()));
                            double currPrice = ((PriceAD) symbolData.getAttribute(116))
                                    .getDoubleValue();
                            orderMessage.replaceField(new OEFieldDouble(1202,
                                    symbolData.getTickIncrement(currPrice)));
                        }
                        // Symbology fields 568 to 570 come from the original order, 571 is
                        // dropped, and alternate ids are rebuilt from the current symbol data.
                        orderMessage.replaceField(origMessage.findField(568));
                        orderMessage.replaceField(origMessage.findField(569));
                        orderMessage.replaceField(origMessage.findField(570));
                        orderMessage.deleteAllField(571);
                        OEUtil.appendAlternateIDs(symbolData, orderMessage);
                        // carry over these values from the original order
                        orderMessage.replaceField(origMessage.findField(348));
                        orderMessage.replaceField(origMessage.findField(440));
                        orderMessage.replaceField(origMessage.findField(441));
                        if (isLayoutFieldUsed("checkbox.compliance.override")) {
                            complianceOverrideCheckBox.saveToOrder(orderMessage, symbolData);
                        }
                        // validate algorithmic fields
                        if (!validateAlgoStrategyFields(orderMessage, symbolData)) {
                            lastOrderError = ORDER_ERR;
                            return;
                        }
                        // remove old version of the algorithmic fields from the original order
                        // and then add them from the strategy field panel
                        removeOrigAlgoOrderAttributes(orderMessage);
                        appendAlgoParameters(orderMessage);
                        OEMessageVerifier verifier = new DefaultOEMessageVerifier();
                        // Action 9, which the submit action uses, gets a user verifier built from
                        // the unedited copy. Any other action uses the default verifier.
                        if (action == 9) {
                            verifier = new OEMessageUserVerifier(this, origMessage, action);
                        }
                        // Check to see if the changed order needs to be split because of AG Position limit
                        if (AGPositionPendingQuantityHelper.isFeatureEnabled()) {
                            AGPositionPendingQuantityData agData =
                                    new AGPositionPendingQuantityData(orderMessage, subscribedSymbolData);
                            if (AGPositionPendingQuantityHelper.orderNeedsSplitting(agData)) {
                                StringOut.println("Order Split: Firm Position Has Changed ");
                                JOptionPane.showMessageDialog(this, "Firm Position has changed. If you would " +
                                        "like to change your order please cancel and resubmit.");
                                lastOrderError = ORDER_ERR;
                                return;
                            }
                        }
                        // Reaching the send is the only path that ends with NO_ERR; every other
                        // exit, including the size and price failures below, sets ORDER_ERR.
                        OEServerConnection.sendMessage(orderMessage, verifier);
                        StringOut.println("change sent " + orderMessage.toString(1));
                        lastOrderError = NO_ERR;
                        return;
                    }
                    StringOut.println("no size found");
                    lastOrderError = ORDER_ERR;
                    return;
                }
                StringOut.println("no price found");
                lastOrderError = ORDER_ERR;
                return;
            }
        } catch (ValueIncorrectException vie) {
            incorrectValueError(vie);
            lastOrderError = ORDER_ERR;
            return;
        } catch (ValueUndefinedException vue) {
            missingValueError(vue);
            StringOut.println("missing value error: change order source message" +
                    " was, " + origMessage);
            lastOrderError = ORDER_ERR;
            return;
        } catch (NullPointerException npe) {
            orderError();
            lastOrderError = ORDER_ERR;
            return;
        } catch (Exception ex) {
            orderError();
            lastOrderError = ORDER_ERR;
            return;
        }
    }

    @Override
    public void loadLayout(final String viewID, final SettingsData settings) {
        // Reads the per-view key, for example oe1.oe.key.changeOrder.enabled for view oe1,
        // defaulting to true, into the shared defaults that isChangeModeSupported consults.
        super.loadLayout(viewID, settings);
        boolean changeModeEnabled = settings.getBoolean(viewID + "." + "oe.key.changeOrder.enabled",
                true);
        getDefaults().setBooleanProperty(null, "oe.key.changeOrder.enabled", changeModeEnabled);
    }

    @Override
    public void saveLayout(final String viewID, final SettingsData settings) {
        super.saveLayout(viewID, settings);
        // Writes the defaults value back under the same per-view key that loadLayout reads.
        boolean changeModeEnabled = getDefaults().getBooleanProperty(null,
                "oe.key.changeOrder.enabled", true);
        settings.putBoolean(viewID + "." + "oe.key.changeOrder.enabled", changeModeEnabled);
    }

    @Override
    public void updateDefaults(final OrderEntryDefaults localDefaults) {
        super.updateDefaults(localDefaults);
        final boolean changeModeEnabled =
                localDefaults.getBooleanProperty(null, "oe.key.changeOrder.enabled",
                        true);
        // Disabling change mode while an order is loaded closes change mode on the event thread.
        // The condition is checked again there because the mode may have changed before the task
        // runs.
        if (!changeModeEnabled && isChangeOrderMode) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (!changeModeEnabled && isChangeOrderMode) {
                        closeChangeOrderMode(true);
                    }
                }
            });
        }
    }

    /**
     * Enable or disable the send buttons.
     *
     * @param enable if true, we enable on valid and fields needed for send, if false, we disable
     *               the buttons.
     */
    @Override
    protected void enableSendButtons(boolean enable) {
        // In change mode, Close is always enabled. Change and Cancel depend on there being leaves,
        // and Change additionally needs a replaceable order. Outside change mode all three are
        // disabled.
        if (isChangeOrderMode) {
            // disable change and cancel when there are no leaves
            if (orderLeaves > 0) {
                submitChangeButton.setEnabled(enable && supportsReplace);
                cancelOrderButton.setEnabled(true);
            } else {
                submitChangeButton.setEnabled(false);
                cancelOrderButton.setEnabled(false);
            }
            closeChangeOrderButton.setEnabled(true);
        } else {
            submitChangeButton.setEnabled(false);
            cancelOrderButton.setEnabled(false);
            closeChangeOrderButton.setEnabled(false);
        }
        super.enableSendButtons(enable);
    }

    /**
     * Update the OK (send) button enabled/disabled. This is controlled by if we are in change mode.
     */
    @Override
    public void notifyOKButton() {
        // Runs after the superclass; Change validity comes from the algo panel instead of a
        // parameter, and Cancel stays enabled even without leaves here.
        super.notifyOKButton();
        if (isChangeOrderMode) {
            cancelOrderButton.setEnabled(true);
            closeChangeOrderButton.setEnabled(true);
            if (orderLeaves > 0) {
                boolean valid = allowAlgoEnableSendButton();
                submitChangeButton.setEnabled(valid && supportsReplace);
            } else {
                submitChangeButton.setEnabled(false);
            }
        } else {
            submitChangeButton.setEnabled(false);
            cancelOrderButton.setEnabled(false);
            closeChangeOrderButton.setEnabled(false);
        }
    }

    /**
     * Subscribe a pending orders listener.
     *
     * @param listener the listener to subscibe.
     */
    public synchronized void subscribePendingData(OEPendingOrdersListener listener) {
        // Both calls synchronize on this view; unsubscribing ignores a null listener.
        OEPendingOrdersCollection.getMasterList().addListener(listener);
    }

    /**
     * Remove a pending orders listener.
     *
     * @param listener the listener to remove.
     */
    public synchronized void unsubscribePendingData(OEPendingOrdersListener listener) {
        if (listener != null) {
            OEPendingOrdersCollection.getMasterList().removeListener(listener);
        }
    }

    /**
     * Pending orders listener, used to track the leaves of the order being changed.
     */
    class PendingOrdersListener implements OEPendingOrdersListener {
        /**
         * Is the given order the one loaded in the change ticket?
         *
         * @param orderMessage order message to check.
         * @return true if the order passed in is the current change order.
         */
        private boolean isThisOrder(OrderMessage orderMessage) {
            // Matches only while this is a change ticket with an order loaded, by comparing the
            // display strings of field 17.
            if (!isChangeTicket()) {
                return false;
            }
            if (orderID == null) {
                return false;
            }
            OEField clientIDField = orderMessage.findField(17);
            return (clientIDField == null) ? false : orderID.getDisplayString()
                    .equals(clientIDField.getDisplayString());
        }

        /**
         * On the event thread, close change mode, or for a change ticket only disable the change
         * buttons.
         */
        private void cleanupLeaves() {
            // On the event thread, an ordinary ticket leaves change mode. A change-ticket-only
            // window stays open with only its Change and Cancel buttons disabled.
            SwingUtilities.invokeLater(() -> {
                if (!isChangeTicketOnly) {
                    closeChangeOrderMode(true);
                }
                else {
                    // we don't close the window, so just disable the change buttons.
                    disableChangeButtons();
                }
            });
        }

        @Override
        public void addedPendingOrder(OrderMessage orderMessage) {
            // A newly added copy of the order only refreshes the leaves.
            if (!isThisOrder(orderMessage)) {
                return;
            }
            // get order leaves
            OEField field = orderMessage.findField(37);
            if (field instanceof OEFieldLong) {
                setOrderLeaves(((OEFieldLong) field).getInteger());
            }
        }

        @Override
        public void removedPendingOrder(OrderMessage orderMessage) {
            // Removal means nothing is left to change, so leaves drop to 0 before the cleanup.
            if (!isThisOrder(orderMessage)) {
                return;
            }
            // set to no leaves
            setOrderLeaves(0);
            cleanupLeaves();
        }

        @Override
        public void updatedPendingOrder(OrderMessage orderMessage) {
            if (!isThisOrder(orderMessage)) {
                return;
            }
            // Any positive leaves value is tracked; zero or below triggers the cleanup.
            OEField field = orderMessage.findField(37);
            if (field instanceof OEFieldLong) {
                int orderLeaves = ((OEFieldLong) field).getInteger();
                setOrderLeaves(orderLeaves);
                if (orderLeaves <= 0) {
                    cleanupLeaves();
                }
            }
        }
    }

    /**
     * Close is left enabled so that the change-ticket-only window can still be dismissed.
     */
    private void disableChangeButtons() {
        cancelOrderButton.setEnabled(false);
        submitChangeButton.setEnabled(false);
    }

    /**
     * Confirm the size change against the autoborrow and autoshort Settings
     *
     * @param newSize the new order size.
     * @return true if confirmed.
     */
    private boolean confirmSizeChangeAutoBorrow(int newSize) {
        // When the short locate fields are in use, they confirm the new size. Otherwise a
        // single-use auto-borrow helper confirms it against the source order and is cleaned up
        // afterwards.
        boolean success = true;

        // if new UI leverage Short Locate Fields
        if (shortLocateFields.isUsed()) {
            success = shortLocateFields.confirmSizeChange(SwingUtilities.windowForComponent(jtfSize), newSize, false);
        } else {
            AutoBorrowSingleOrderImpl abImpl = new AutoBorrowSingleOrderImpl();
            success = abImpl.confirmSizeChangeAutoBorrow(SwingUtilities.windowForComponent(jtfSize), newSize, sourceMessage, getSubscribedSymbolData());
            abImpl.cleanup();
        }


        return success;
    }

    /**
     * Symbol string has been changed.
     */
    @Override
    protected void changeSymbol() {
        // In change mode outside change-ticket-only, a symbol whose data differs, ignoring the
        // center, closes change mode and proceeds as a normal symbol change. The same symbol is
        // ignored. When either data is null it counts as changed. The last data is stored either
        // way.
        boolean ignore = false;
        if (isChangeOrderMode && !isChangeTicketOnly) {
            SymbolData oldSymbolData = myLastSymbolData;
            SymbolData newSymbolData = getSubscribedSymbolData();
            boolean changed = true;
            if (newSymbolData != null && oldSymbolData != null) {
                changed = !newSymbolData.equalsIgnoreCenter(oldSymbolData);
            }
            if (changed) {
                closeChangeOrderMode(false);
            } else {
                ignore = true;
            }
        }
        myLastSymbolData = getSubscribedSymbolData();
        if (!ignore) {
            super.changeSymbol();
        }
    }

    /**
     * Called when the symbol changed, ignored while this view is not visible.
     *
     * @param newSubscribeSymbol the symbol which you wish this view to subscribe to.
     */
    @Override
    public void symbolChanged(final String newSubscribeSymbol) {
        // A hidden view does not follow symbol changes.
        if (!isVisible()) {
            return;
        }
        super.symbolChanged(newSubscribeSymbol);
    }

    /**
     * Update the symbol and the incrementers.
     *
     * @param symbolData the new symbol data for the subscribe symbol.
     */
    @Override
    protected void updateSymbol(SymbolData symbolData) {
        // After the superclass update, the incrementers are refreshed with the subscribed data.
        super.updateSymbol(symbolData);
        updateIncrementersSymbolData(getSubscribedSymbolData());
    }

    /**
     * Called when the symbol changed.
     *
     * @param symbol the symbol which you wish this view to subscribe to
     * @param source the object that triggered this event.
     */
    @Override
    public void oeViewSymbolChanged(final String symbol, final Object source) {
        super.oeViewSymbolChanged(symbol, source);
    }

    /**
     * Called when the link changed.
     *
     * @param linked - the new link value.
     * @param source - the object that triggered this event
     */
    @Override
    public void oeViewLinkedChanged(final int linked, final Object source) {
        super.oeViewLinkedChanged(linked, source);
    }

    /**
     * Called when the locked state changed.
     *
     * @param locked - if true the data will not be updated.
     * @param source - the object that triggered this event
     */
    @Override
    public void oeViewLockedChanged(boolean locked, Object source) {
        super.oeViewLockedChanged(locked, source);
    }

    @Override
    public void oeViewToolBarVisible(boolean visible, Object source) {
        // The toolbar state is reapplied whenever the toolbar's visibility changes, so its
        // change-mode display stays in sync.
        super.oeViewToolBarVisible(visible, source);
        updateToolbarState();
    }

    @Override
    public void oeViewAccountChanged(OEMessageAccount asource, Object source) {
        super.oeViewAccountChanged(asource, source);
    }

    @Override
    public void fireAutoPluginActionEvent(int actionEventId) {
        super.fireAutoPluginActionEvent(actionEventId);
    }

    @Override
    protected boolean hasButtonBar() {
        // In the simple montage the button bar is always reported, to match the change bar that is
        // always shown there.
        boolean hasButtonBar = super.hasButtonBar();
        if (viewMorph == OEView.OEViewMorph.SIMPLE && isOEMontage()) {
            hasButtonBar = true;
        }
        return hasButtonBar;
    }

    private class SubmitChangeOrderAction implements ActionListener {
        /**
         * Execute the action.
         *
         * @param e ActionEvent to use.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            // The values are logged before spinner edits are committed. The size is then read
            // again, and any growth needs auto-borrow confirmation. A refusal puts the size back
            // to orderSize, for example from 1200 back to 1000, and stops.
            int newSize = jtfSize.getInteger();
            String orderID = sourceMessage.getString(17);
            StringOut.println("change/replace: <original leaves: " + orderLeaves
                    + ">, <new leaves: " + changeLeaves + ">, <original quantity: "
                    + orderSize + ">, <new quantity: " + newSize + "> " + orderID);
            commitSpinnerFields();
            int sizeNow = jtfSize.getInteger();
            if (sizeNow > orderSize) {
                if (!confirmSizeChangeAutoBorrow(sizeNow)) {
                    changeSize = orderSize;
                    jtfSize.setDouble(orderSize);
                    return;
                }
            }
            // check for part of a ScaledOrderAction
            DependentOrderManager depOrderManager = DependentOrderManager.getOrderManager();
            String mainOrderID = sourceMessage.getString(253);
            DependentOrder depOrder = depOrderManager.getDependentOrderFromMainID(mainOrderID);
            if (depOrder != null && changeLeaves > 0) {
                StringOut.println("Order " + mainOrderID + " is part of group:" + depOrder.getGroupID());
                MultiAction action = depOrder.getMultiAction();
                if (action instanceof ScaledOrderAction) {
                    ScaledOrderAction scaledAction = (ScaledOrderAction) action;
                    updateCallingParentFrame(scaledAction);
                    updateSymbolData(scaledAction);
                    // Both offsets are relative to the loaded order. For example, size 1000 to
                    // 1200 gives +200, and price 10.00 to 10.05 gives 0.05, rounded to the display
                    // precision. Zero offsets are skipped before edit() applies the changes.
                    int sizeOffset = changeSize - orderSize;
                    int displayPriceBase = getSymbolData().getDisplayPriceBase();
                    int serverPriceBase = getSymbolData().getServerPriceBase();
                    PriceIncrementEditor priceField = getLimitPriceFieldChangeOrder();
                    String priceString = priceField.getText();
                    double currentPrice = Util.parsePrice(priceString, serverPriceBase, displayPriceBase);
                    double priceOffset = Util.round(currentPrice - originalPrice,
                            NumberFormatUtil.getMaxNumFractionDigits
                                    (displayPriceBase));
                    if (0 != sizeOffset) {
                        scaledAction.modifySize(sizeOffset, mainOrderID);
                    }
                    if (0 != priceOffset) {
                        scaledAction.modifyPrice(priceOffset, mainOrderID, serverPriceBase, displayPriceBase);
                    }
                    action.edit();
                    closeChangeOrderMode(true);
                    return;
                }
            }
            // A normal change needs positive change leaves. It sends action 9 with the source
            // order's side, and change mode closes only if lastOrderError stayed NO_ERR; the
            // locked panel is then relocked when its mode is 1.
            if (changeLeaves > 0) {
                OEField field = sourceMessage.findField(26);
                if (field instanceof OEFieldTradeType) {
                    commitSpinnerFields();
                    lastOrderError = NO_ERR;
                    doChangeOrder(((OEFieldTradeType) field).getInteger(), 9);
                    if (lastOrderError == NO_ERR) {
                        closeChangeOrderMode(true);
                        // if the locked panel feature is turned on, make sure to turn back on
                        if (OESettingsData.isLockedOrderPanel() && OESettingsData.getLockedOrderPanelMode() == 1) {
                            lockPanel(true);
                        }
                    }
                }
            } else {
                OEViewLogUtil.showErrorMessage("message.error.cannot.edit.size.down",
                        OEViewStandardPlusChange.this);
            }
        }

        /**
         * Set the calling parent frame attribute of the multiAction.
         *
         * @param multiAction the action to update
         */
        private void updateCallingParentFrame(MultiOrderAction multiAction) {
            // Replaces attribute 65334 with the parent frame, falling back to a lookup through
            // View; the attribute is left unchanged when neither finds a frame.
            PluginAttributes pluginAttributes = multiAction.getAttributes();
            ILFrame ilFrame = getParentILFrame();
            if (ilFrame == null) {
                ilFrame = View.getParentILFrame(OEViewStandardPlusChange.this);
            }
            if (ilFrame != null) {
                pluginAttributes.remove(Integer.valueOf(65334));
                pluginAttributes.put(65334, ilFrame);
            }
        }

        /**
         * Update the symbol data for the multiAction and each of its actions.
         *
         * @param multiAction must not be null
         */
        private void updateSymbolData(MultiOrderAction multiAction) {
            // Attribute 65335 is set to the subscribed symbol data on the group and on every
            // sub-action.
            assert (null != multiAction) : "parameter 'multiAction' cannot be null";
            PluginAttributes pluginAttributes = multiAction.getAttributes();
            pluginAttributes.remove(Integer.valueOf(65335));
            pluginAttributes.put(65335, getSubscribedSymbolData());
            for (NeoAction subAction : multiAction.getActions()) {
                subAction.getAttributes().put(65335, getSubscribedSymbolData());
            }
        }

    }

    ;

    private class CancelOrderAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // The cancel uses the current change leaves. Success ends change mode, and failure
            // keeps the order loaded and returns focus to the ticket.
            if (cancelOrder(sourceMessage, true, changeLeaves)) {
                closeChangeOrderMode(true);
            } else {
                requestInitialFocus();
            }
        }
    }

    ;

    private class CloseChangeOrderAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Shared by the Close button and the ESCAPE binding.
            closeChangeOrderMode(true);
        }
    }

    /**
     * Returns true if change order mode is supported. Normally this is determined from
     * OEView.isChangeOrderFeatureSupported().
     *
     * @return true if supported.
     */
    protected boolean isChangeModeSupported() {
        // A change-ticket-only view is always supported. Otherwise the feature must be available,
        // the change-order property must not be false, and keep-create-target must not be
        // selected.
        if (isChangeTicketOnly) {
            return true;
        }
        boolean changeModeSupported = false;
        if (OEView.isChangeOrderFeatureSupported()) {
            changeModeSupported = true;
            OrderEntryDefaults defaults = getDefaults();
            changeModeSupported =
                    defaults.getBooleanProperty(null, "oe.key.changeOrder.enabled", true);
            // if in create target mode we don't support change
            if (createTargetField != null && createTargetField.isKeepCreateTargetSelected()) {
                changeModeSupported = false;
            }
        }
        return changeModeSupported;
    }

    /**
     * Document listener that updates the change leaves when the order size is changed by the
     * user.
     */
    private class MySizeDocListener implements DocumentListener {
        @Override
        public void insertUpdate(DocumentEvent e) {
            doEvent();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            doEvent();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            doEvent();
        }

        /**
         * For example, with size 1000 and leaves 400, typing 1500 gives a delta of 500 and change
         * leaves of 900. When the leaves listener then recomputes from 900, it gets the same delta
         * of 500 and size 1500, so the two listeners agree.
         */
        private void doEvent() {
            if (isChangeOrderMode) {
                changeSize = jtfSize.getInteger();
                int delta = changeSize - orderSize;
                changeLeaves = orderLeaves + delta;
                updateLeavesEditField();
            }
        }
    }

    /**
     * Document listener that updates the change size when the order leaves is changed by the
     * user.
     */
    class MyLeavesDocListener implements DocumentListener {
        @Override
        public void insertUpdate(DocumentEvent e) {
            doEvent();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            doEvent();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            doEvent();
        }

        /**
         * A value of -1 means no usable leaves and is ignored. For example, leaves 400 edited to
         * 100 gives a delta of -300 and a change size of 700.
         */
        private void doEvent() {
            if (isChangeOrderMode) {
                changeLeaves = sizeLeavesFields.getEditLeaves();
                if (changeLeaves != -1) {
                    int delta = changeLeaves - orderLeaves;
                    changeSize = orderSize + delta;
                    updateSizeEditField();
                }
            }
        }
    }

    /**
     * Update the original order leaves. The change order leaves are set to the new leaves plus
     * the current size change.
     *
     * @param leaves new order leaves (can be zero)
     */
    private void setOrderLeaves(int leaves) {
        // Keeps the user's size delta when fills arrive. For example, size 1000 changed to 1200
        // with leaves falling to 300 gives change leaves of 500.
        orderLeaves = leaves;
        int delta = changeSize - orderSize;
        changeLeaves = orderLeaves + delta;
        updateLeavesEditField();
        if (sourceMessage != null) {
            String orderID = sourceMessage.getString(17);
            StringOut.println("Order leaves updated due to a trade: " + orderLeaves
                    + " for order " + orderID);
        }
    }

    /**
     * Update the leaves edit field from the order leaves and the change order leaves.
     */
    private void updateLeavesEditField() {
        // Does nothing outside change mode. The UI writes go through InvokeLater, and the layout
        // refresh checks the mode again at run time.
        if (!isChangeOrderMode) {
            return;
        }
        new InvokeLater() {
            public void run() {
                orderSizeField.setText(Integer.toString(orderSize));
                orderLeavesField.setText(Integer.toString(orderLeaves));
                sizeLeavesFields.setEditLeaves(changeLeaves);
                if (isChangeOrderMode) {
                    orderInfoPanel.invalidate();
                    changeOrderButtonPanel.validate();
                    changeOrderButtonPanel.repaint();
                }
            }
        }.invoke();
    }

    /**
     * Update the size fields from the order size and the change order size.
     */
    private void updateSizeEditField() {
        // Like updateLeavesEditField, but writes the size and also passes the old and new sizes to
        // the adjustment target field.
        if (!isChangeOrderMode) {
            return;
        }
        new InvokeLater() {
            public void run() {
                orderSizeField.setText(Integer.toString(orderSize));
                orderLeavesField.setText(Integer.toString(orderLeaves));
                sizeLeavesFields.setEditSize(changeSize);
                adjTargetField.updateSize(orderSize, changeSize);
                if (isChangeOrderMode) {
                    orderInfoPanel.invalidate();
                    changeOrderButtonPanel.validate();
                    changeOrderButtonPanel.repaint();
                }
            }
        }.invoke();
    }

    /**
     * Symbol listener for the cycled order's symbol. When the symbol data arrives it removes
     * itself and loads the cycled order through doOrderCycledNow.
     */
    private class MyOrderSymbolListener implements NSymbolChangedListener {
        /**
         * Set when this is no longer the current order symbol listener.
         */
        AtomicBoolean disposed = new AtomicBoolean(false);

        /**
         * Set this listener to disposed, it will remove itself when called.
         */
        public void setDisposed() {
            // A disposed listener does not load anything; on its next callback it only removes
            // itself.
            disposed.set(true);
        }

        // NSymbolChangedListener implementation
        @Override
        public int getChangeTypeMask() {
            // Only events of type 1 matter, and symbolChanged acts only on that type.
            return 1;
        }

        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            // A null symbol data leaves the listener registered, so it waits for the next event.
            SymbolData sd = event.getSymbolData();
            if (sd == null) {
                return;
            }
            if (disposed.get()) {
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
            } else {
                // One-shot: the listener stores the data, unregisters itself and hands the load of
                // the cycled order to InvokeLater.
                if (event.getType() == 1) {
                    myLastSymbolData = sd;
                    UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
                    new InvokeLater() {
                        public void run() {
                            doOrderCycledNow();
                        }
                    }.invoke();
                }
            }
        }
    }

    @Override
    protected void updateBrokerStrategySettingsPanel(OEFieldDestination dest, String strategyName) {
        // When the strategy selected is the loaded order's strategy in field 106, its algo values
        // are reloaded, so switching back restores them; the loading gate still applies.
        super.updateBrokerStrategySettingsPanel(dest, strategyName);
        if (sourceMessage != null && isChangeOrderMode()) {
            OEField exDestfield = sourceMessage.findField(106);
            if (exDestfield != null) {
                String originalExDest = exDestfield.getDataAsString();
                if (originalExDest != null && strategyName != null &&
                        originalExDest.equals(strategyName)) {
                    loadAlgoFieldsFromMessage(sourceMessage);
                }
            }
        }
    }

    /**
     * Get the limit price field for the side of the change order.
     */
    private PriceIncrementEditor getLimitPriceFieldChangeOrder() {
        // Same choice as the limit field selection in doChangeOrder, but driven by the loaded
        // side. It falls back to the combined limit field whenever no side-specific field applies.
        PriceIncrementEditor field = jtfLimitPrice;

        if (!isLimitPriceFieldUsed()) {
            if (isBuyLimitPriceFieldUsed() && OEFieldTradeType.isBuyType(side)) {
                field = jtfLimitPriceBuy;
            } else if (isSellLimitPriceFieldUsed() && OEFieldTradeType.isSellType(side)) {
                field = jtfLimitPriceSell;
            }
        }
        if (field == null) {
            field = jtfLimitPrice;
        }
        return field;
    }

    /**
     * Return a JDialog containing this component.
     *
     * @return the parent JDialog, or null if not found.
     */
    private JDialog getMyDialog() {
        // Returns the nearest JDialog among this view and its ancestors, or null when the view is
        // not inside a dialog.
        Component comp = this;
        for (Component c = comp; c != null; c = c.getParent()) {
            if (c instanceof JDialog) {
                return (JDialog) c;
            }
        }
        return null;
    }

    @Override
    public JButton getChangeOrderButton() {
        return submitChangeButton;
    }

    /**
     * Get the target for the change ticket action; in change mode this is the target of the
     * target summary panel when it is visible.
     *
     * @return the target for the active order ticket.
     */
    @Override
    public NTarget getTargetForChangeTicketAction() {
        // In change mode outside change-ticket-only, the visible target summary supplies the
        // target; otherwise the superclass does.
        if (isChangeOrderMode && !isChangeTicketOnly && targetSummaryPanel.isVisible()) {
            return targetSummaryPanel.getTarget();
        } else {
            return super.getTargetForChangeTicketAction();
        }
    }
}
