/*
 * Reopens an order ticket filled in from an order the user picked, either from the selected row of
 * an account log table or from the row under the mouse in a trade manager tree table.
 * requestOrderData resets the shared run state and registers three event listeners. It also finds
 * the other leg when the order is a pairs leg, then calls sendOrderData once per leg.
 * sendOrderData builds a request tagged with a fresh request number and hands it to one of three
 * handlers: LatestOrderHandler and PairsOrderHandler wait on the position service under an
 * eight-second timer and fall back to doOriginalSendOrderData on a service error, while
 * OriginalOrderHandler collects replies on the older message path. Each handler gathers matching
 * order messages in oeMessageList, and on completion resendOrder opens either a multi-leg resend
 * or a single frame through launchOEFrame.
 */
package com.rentazo.fa.view.oe;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.format.OEServerMessageFormatter;
import com.rentazo.fa.data.oe.OEDestinationNameMap;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OMSPositionMessageReceivedEvent;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.oe.preferences.OEAccountViewPrefs;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.TableModel;

/**
 * Which constructor is used decides the launch source: exactly one of accountView and tmTable is
 * set, and actionPerformed does nothing if both or neither are set. The list and flag fields below
 * are shared by all three handlers and are reset at the start of each request run.
 */
public class ResendOrderIDAction extends AbstractAction
{
    /**
     * Passed to every OEParentFrame this action opens, so resend frames are created with the
     * always-floating docking state.
     */
    private static final Set<DockingState> dockingState = EnumSet.of(DockingState.ALWAYS_OPEN_AS_FLOATING);
    /**
     * Shared by all instances. The seed keeps only the low 30 bits of the clock, so it is at most
     * 1073741823, and getNextRequestID adds one per request before masking to 31 bits.
     */
    private static AtomicLong requestIDs = new AtomicLong(System.currentTimeMillis() & 0x3fffffffL);

    /**
     * Request numbers still awaiting replies: non-negative ones from getNextRequestID and values
     * of -11 or lower from origGetNextRequestOrderDataNumber. Handlers drop replies whose number
     * is not listed, and the list is cleared on completion, timeout and fallback so late replies
     * are rejected.
     */
    private CopyOnWriteArrayList<Integer> requestsPendingList = new CopyOnWriteArrayList<Integer>();
    /**
     * Order data messages gathered for the current run. resendOrder uses its size: more than one
     * goes to the multi-leg resend, exactly one opens a single frame, and none shows the not-found
     * dialog.
     */
    private CopyOnWriteArrayList<OEMessage> oeMessageList = new CopyOnWriteArrayList<OEMessage>();
    /**
     * Source orders passed to sendOrderData, in send order, so a pairs run holds the sibling leg
     * first. replacePriceShares may add sibling rows and always leaves the list empty.
     */
    private CopyOnWriteArrayList<OEMessage> originalMessageList = new CopyOnWriteArrayList<OEMessage>();

    /**
     * Set only by the account constructor; its selection, table model and frame feed the request
     * and the dialogs.
     */
    private OEAccountView accountView;
    private TMTable tmTable;
    private MouseEvent mouseEvent;

    /**
     * Copy of the global order entry defaults, taken once per action in init. launchOEFrame writes
     * view-style properties into it and installs it on the futures, options and stock views of
     * each new frame.
     */
    private OrderEntryDefaults clonedDefaults;
    /**
     * Listener wrappers built once in init: the first listens for OEMessageReceivedEvent, the
     * other two for OMSPositionMessageReceivedEvent.
     */
    private OEMessageReceivedListener<OEMessageReceivedEvent> messageListener1;
    private OEMessageReceivedListener<OMSPositionMessageReceivedEvent> messageListener2;
    private OEMessageReceivedListener<OMSPositionMessageReceivedEvent> messageListener3;

    /**
     * One handler per request path. Each keeps its own timer and flags across runs of the same
     * action instance.
     */
    private OriginalOrderHandler originalOrderHandler = new OriginalOrderHandler();
    private LatestOrderHandler latestOrderHandler = new LatestOrderHandler();
    private PairsOrderHandler pairsOrderHandler = new PairsOrderHandler();
    private SymbolData symbolData;
    private ILFrame parentFrame;

    /**
     * True only when requestOrderData found a second leg for a pairs order. It is set before any
     * request goes out, so replies see the right value.
     */
    private boolean pairsOrder = false;
    /**
     * Lets only the first pairs send clear leftover data; OriginalOrderHandler also reads it
     * before clearing on message 55.
     */
    private boolean pairsFirstTimeClearOrderData = true;
    /**
     * Lets the first of two completion signals in a pairs run be skipped, so the resend starts
     * only after the second leg completes. Both pairs-aware handlers read and flip it.
     */
    private boolean pairsFirstTimeReqDone = true;

    /**
     * Launch from an account view; the selected log row supplies the order.
     */
    public ResendOrderIDAction(OEAccountView accountView, String name)
    {
        this.accountView = accountView;
        init(name);
    }

    /**
     * Launch from a trade manager table; mouseEvent is kept so the row under its point can be read
     * when the action fires.
     */
    public ResendOrderIDAction(TMTable tmTable, MouseEvent mouseEvent, String name)
    {
        this.tmTable = tmTable;
        this.mouseEvent = mouseEvent;
        init(name);
    }

    /**
     * Called by both constructors, so every instance has its name, cloned defaults and three
     * listener wrappers before any request is made.
     */
    private void init(String name)
    {
        putValue(NAME, name);
        clonedDefaults = (OrderEntryDefaults) OESettingsData.getDefaults().clone();
        messageListener1 = OEMessageReceivedListener.newListener(originalOrderHandler, originalOrderHandler);
        messageListener2 = OEMessageReceivedListener.newListener(latestOrderHandler, latestOrderHandler);
        messageListener3 = OEMessageReceivedListener.newListener(pairsOrderHandler, pairsOrderHandler);
    }

    /**
     * Picks the launch source from which field is set. Any exception is logged and swallowed, so a
     * failed resend leaves no partial state other than listeners already registered.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        StringOut.println("Resend action started");
        try
        {
            if ((tmTable != null) && (accountView == null))
            {
                launchedFromTradeManager();
            }
            else if ((tmTable == null) && (accountView != null))
            {
                launchedFromAccountPlus();
            }
        }
        catch (Exception ex)
        {
            StringOut.println("Resend action exception");
            StringOut.printException(ex);
        }
    }

    /**
     * Uses only the first selected row, validates its destination, routes multi-leg orders
     * straight to the multi-leg resend, and for a history view requires the original-order-ID
     * setting before requesting the data.
     */
    private void launchedFromAccountPlus()
    {
        int[] selectedRows = accountView.getTableView().getSelectedRows();
        if (selectedRows.length == 0)
        {
            // wait up to one second for a selection
            long startTime = System.currentTimeMillis();
            // Polls every 100 ms while no row is selected and less than 1000 ms have passed, so
            // about ten checks are made before giving up silently.
            while ((selectedRows.length == 0) && ((System.currentTimeMillis() - 1000) < startTime))
            {
                try
                {
                    // An interrupt is ignored and the loop keeps polling until the time limit.
                    Thread.sleep(100);
                }
                catch (InterruptedException ex)
                {
                }
                selectedRows = accountView.getTableView().getSelectedRows();
            }
        }
        if (selectedRows.length > 0)
        {
            OELogTableModel tableModel = accountView.getTableModel();
            // Both the message and the symbol data come from the first selected row; any other
            // selected rows are ignored.
            OEMessage message = tableModel.getRowMessage(selectedRows[0]);
            symbolData = tableModel.getRow(selectedRows[0]).getSymbolData();

            // The destination is checked before the multi-leg branch, so an unknown destination
            // blocks both resend paths with the error dialog.
            if (!validateDestination(accountView, message)) { return; }

            // Multi-leg orders skip the request round trip: their siblings are read from the table
            // model and resent directly.
            if ((message != null) && message.isMLS())
            {
                OEMultiLegOrderUtils.resendMultiLegOrder(accountView.getParent(),
                        OEMultiLegOrderUtils.getSiblingList(tableModel, message));
                return;
            }

            boolean okToProcess = true;
            // A history view can resend only when isOriginalOrderID is true. Otherwise a warning
            // offers to open the account preferences and the action ends.
            if (accountView instanceof OEHistoryView)
            {
                okToProcess = ((OEHistoryView) accountView).isOriginalOrderID();
                if (!okToProcess)
                {
                    Object[] options =
                    { OrderEntryStrings.OPEN_PREFERENCES_BUTTON, OrderEntryStrings.CLOSE_BUTTON };
                    int retOption = JOptionPane.showOptionDialog(accountView,
                            OrderEntryStrings.ACCOUNT_PREFERENCES_MSG, OrderEntryStrings.WARNING_MSG,
                            JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
                    // With custom options JOptionPane returns the chosen index, and YES_OPTION is
                    // 0, the first button, OPEN_PREFERENCES_BUTTON. Closing the dialog returns -1
                    // and nothing opens.
                    if (retOption == JOptionPane.YES_OPTION)
                    {
                        accountView.getFrame().doPreferences(OEAccountViewPrefs.getTitle2());
                    }
                    return;
                }
            }
            // parentFrame must be set before the request: the timeout and not-found dialogs,
            // resendOrder and launchOEFrame all read it when replies arrive.
            parentFrame = accountView.getFrame();
            requestOrderData(message);
        }
    }

    /**
     * Reads the node under the stored mouse point, uses only the first order of a Composite node,
     * and continues only when both symbol data and a message were found. A node without orders
     * ends the action quietly.
     */
    private void launchedFromTradeManager()
    {
        TreeTableNode node = tmTable.getTreeTableNode(tmTable.rowAtPoint(mouseEvent.getPoint()));
        if (node instanceof Composite)
        {
            OEMessage message = null;

            Composite dataProvider = node;
            Iterable<OrderCalculatorProvider> entries = dataProvider.getOrders();

            if ((Iterables.size(entries) > 0))
            {
                // Only the first order of the composite is resent; symbolData is kept in the field
                // for launchOEFrame's view choice.
                OrderCalculatorProvider entry = entries.iterator().next();

                symbolData = entry.getSymbolData();
                message = entry.getOrderMessage().toOEMessage();

                // On this path the multi-leg check comes before the destination check, so
                // multi-leg orders go straight to the resend utility.
                if (message.isMLS())
                {
                    OEMultiLegOrderUtils.resendMultiLegOrder(tmTable.getComponent(),
                            OEMultiLegOrderUtils.getSiblingList(tmTable, ImmutableList.of(entry.getOrderMessage())));
                    return;
                }
            }

            if ((symbolData != null) && (message != null))
            {
                // Non-multi-leg orders are validated here, with the error dialog parented on the
                // table component.
                if (!validateDestination(tmTable.getComponent(), message)) { return; }

                // The frame owning the trade manager view becomes the parent for later dialogs and
                // for centering the new ticket.
                parentFrame = View.getParentILFrame(tmTable.getParentView());
                requestOrderData(message);
            }
        }
    }

    /**
     * Reads the destination name from field 510, or from field 42 when 510 is absent, and accepts
     * it when OEServerConnection knows that name or any real name mapped to it. Example: name X is
     * unknown, the map gives [A, B], and B is found, so the result is true. Any other outcome,
     * including a non-string field or no destination list, shows the destination-down dialog and
     * returns false.
     */
    private boolean validateDestination(JComponent parentComponent, OEMessage message)
    {
        boolean valid = false;

        OEField destField = message.findField(510);
        if (destField == null)
        {
            destField = message.findField(42);
        }

        // The label lets the mapped-name loop leave the whole block on its first match.
        destVal: if (destField instanceof OEFieldString)
        {
            OEDestinations destinations = OEServerConnection.getDestinations();
            if (destinations != null)
            { // jic
                String destName = ((OEFieldString) destField).getString();
                OEFieldDestination destination = destinations.findDestination(destName);

                if (destination != null)
                {
                    valid = true;
                }
                else
                { // unknown name, try the mapped real names
                    // Names the server does not know directly are mapped to real destination
                    // names. A null or empty mapping leaves the result false.
                    List<String> realDestinations = OEDestinationNameMap.getRealName(destName);
                    if (realDestinations != null && realDestinations.size() > 0)
                    {
                        for (String realDestName : realDestinations)
                        {
                            destination = destinations.findDestination(realDestName); // and check if that is active
                            if (destination != null)
                            {
                                valid = true;
                                // Skips the remaining mapped names once one is found.
                                break destVal;
                            }
                        }
                    }
                }
            }
        }

        // One dialog covers every failure: missing field, non-string field, no destination list or
        // no match.
        if (!valid)
        {
            Object[] options =
            { OrderEntryStrings.OK_BUTTON };
            // Fills the placeholder in DESTINATION_DOWN_MSG through MessageFormat, using an empty
            // name when no string destination field exists.
            Object[] parameters =
            { (destField instanceof OEFieldString) ? ((OEFieldString) destField).getString() : "" };

            JOptionPane.showOptionDialog(parentComponent,
                    MessageFormat.format(OrderEntryStrings.DESTINATION_DOWN_MSG, parameters),
                    OrderEntryStrings.ERROR_MSG, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options,
                    options[0]);
        }
        return valid;
    }

    /**
     * Starts a request run: it resets all shared state, registers the listeners before anything is
     * sent so no reply is missed, and sends the pairs sibling first, when one exists, then the
     * selected order.
     */
    private void requestOrderData(OEMessage message)
    {
        // Every run starts as non-pairs with both first-time flags set, so the pairs skip and
        // clear logic starts fresh.
        pairsOrder = false;
        pairsFirstTimeClearOrderData = true;
        pairsFirstTimeReqDone = true;
        oeMessageList.clear();
        requestsPendingList.clear();
        originalMessageList.clear();
        // Listeners are added on every run and taken off by removeEventListeners on completion or
        // timeout.
        addEventListeners();

        boolean pairsOrderLeg = false;

        OEField messageTypeMaskField = message.findField(681);
        if (messageTypeMaskField != null)
        {
            int messageTypeMask = messageTypeMaskField.getDataAsInt();
            // Bit 0x200 of the field 681 mask marks a pairs leg; the same test is repeated in
            // sendOrderData and doOriginalSendOrderData.
            pairsOrderLeg = (messageTypeMask & 0x200) != 0;

            // The parent ID in field 684 is what links the two legs; the sibling must share it.
            String parentIDString = message.getString(684);
            if (pairsOrderLeg)
            {
                OEMessage pairsMessage = null;
                // The selected order's field 17 ID excludes the selected row itself from the
                // sibling search.
                String orderIDString = message.getString(17);
                OEField orderID = message.findField(17);
                message.addField(orderID);
                // The sibling is looked up in whichever table launched the action, using the same
                // rule both times.
                if ((tmTable == null) && (accountView != null))
                {
                    TableModel tm = accountView.getTableView().getModel();
                    if (tm instanceof OELogTableModel)
                    {
                        OELogTableModel logModel = (OELogTableModel) tm;
                        List<MessageTableRowAdaptor> rows = logModel.getRows();
                        for (MessageTableRowAdaptor row : rows)
                        {
                            OEMessage rowMessage = row.getOrderMessage();
                            String rowParentIDString = rowMessage.getString(684);
                            if (rowParentIDString != null)
                            {
                                String rowClientIDString = rowMessage.getString(17);
                                // A sibling has the same parent ID and a different field 17 ID,
                                // both compared ignoring case. The first such row wins.
                                if (rowParentIDString.equalsIgnoreCase(parentIDString)
                                        && !rowClientIDString.equalsIgnoreCase(orderIDString))
                                {
                                    pairsMessage = rowMessage;
                                    break;
                                }
                            }
                        }
                    }
                }
                else if ((tmTable != null) && (accountView == null))
                {
                    // Every node of the tree is scanned, not just the one under the mouse.
                    List<TreeTableNode> tmNodes = tmTable.getAllNodes();
                    for (TreeTableNode tmNode : tmNodes)
                    {
                        Iterable<OrderCalculatorProvider> entries = tmNode.getOrders();
                        if ((Iterables.size(entries) > 0))
                        {
                            // only the first order of each node is used
                            OrderCalculatorProvider entry = entries.iterator().next();
                            OEMessage rowMessage = entry.getOrderMessage().toOEMessage();

                            String rowParentIDString = rowMessage.getString(684);
                            if (rowParentIDString != null)
                            {
                                String rowClientIDString = rowMessage.getString(17);
                                if (rowParentIDString.equalsIgnoreCase(parentIDString)
                                        && !rowClientIDString.equalsIgnoreCase(orderIDString))
                                {
                                    pairsMessage = rowMessage;
                                    break;
                                }
                            }
                        }
                    }
                }
                // pairsOrder is set before the sibling is sent, so LatestOrderHandler ignores this
                // run's replies and PairsOrderHandler accepts them.
                if (pairsMessage != null)
                {
                    pairsOrder = true;
                    sendOrderData(pairsMessage);
                }
            }
        }
        // The selected order is always sent, and sent last, so in a pairs run it is the second
        // request PairsOrderHandler queues.
        sendOrderData(message);
    }

    /**
     * Builds the order data request for one source order and routes it. Pairs legs and all orders
     * other than option strategy spreads go through the position service with a positive request
     * number. Option strategy spreads use the original service 17 request with a negative number.
     * Example: mask 0x2000 with parent ID P1 gives field 253 set to P1 and service 1017.
     */
    private void sendOrderData(OEMessage message)
    {
        // Stays 17 only on the pairs and option-spread branches. The pairs branch still uses the
        // position service because of the pairsOrderLeg test below.
        int serviceType = 17;
        boolean pairsOrderLeg = false;
        boolean isFutureOrIntercommoditySpread = false;

        OEField messageTypeMaskField = message.findField(681);
        if (messageTypeMaskField != null)
        {
            int messageTypeMask = messageTypeMaskField.getDataAsInt();
            pairsOrderLeg = (messageTypeMask & 0x200) != 0;
            // Bit 0x2000 marks a futures or intercommodity spread, which keeps a parent-ID order
            // off the option-spread branch.
            isFutureOrIntercommoditySpread = ((messageTypeMask & 0x2000) != 0);
        }
        String parentIDString = message.getStringValue(684);
        String mainOrderIDString = message.getStringValue(253);
        String orderIDString = message.getStringValue(17);
        // Recorded before the request is built; replacePriceShares later copies price and shares
        // from these entries into the received messages.
        originalMessageList.add(message);

        OEMessage requestMessage = OEMessageFactory.createOEMessage();
        // When the main order ID in field 253 is empty, the order's own field 17 ID goes into both
        // 253 and 17.
        if (pairsOrderLeg) // pairs
        {
            StringOut.println("Resend order type: pairs");
            if (Util.isNotEmpty(mainOrderIDString))
            {
                StringOut.println("Resend main order ID: " + mainOrderIDString);
                requestMessage.addField(new OEFieldString(253, mainOrderIDString));
            }
            else
            {
                StringOut.println("Resend main order ID empty, using order ID: " + orderIDString);
                requestMessage.addField(new OEFieldString(253, orderIDString));
                requestMessage.addField(new OEFieldString(17, orderIDString));
            }
        }
        else if ((parentIDString != null) && !isFutureOrIntercommoditySpread) // option spread
        {
            // The original mask and parent ID are copied, and the parent ID also goes into field
            // 17 in place of the order's own ID.
            StringOut.println("Resend order type: option strategy spread");
            OEField messageTypeMask = message.findField(681);
            requestMessage.addField(messageTypeMask);
            requestMessage.addField(new OEFieldString(684, parentIDString));
            requestMessage.addField(new OEFieldString(17, parentIDString));
        }
        else // any other type of order
        {
            // For spreads the parent ID is preferred, then the main order ID, then the order ID;
            // other orders skip the parent ID and use main ID, then order ID.
            serviceType = 1017;
            if (isFutureOrIntercommoditySpread) // futures or intercommodity spread
            {
                StringOut.println("Resend order type: futures spread or intercommodity spread");
                if (Util.isNotEmpty(parentIDString))
                {
                    StringOut.println("Resend parent ID: " + parentIDString);
                    requestMessage.addField(new OEFieldString(253, parentIDString));
                }
                else if (Util.isNotEmpty(mainOrderIDString))
                {
                    StringOut.println("Resend main order ID: " + mainOrderIDString);
                    requestMessage.addField(new OEFieldString(253, mainOrderIDString));
                }
                else
                {
                    StringOut.println("Resend main order ID empty, using order ID: " + orderIDString);
                    requestMessage.addField(new OEFieldString(253, orderIDString));
                    requestMessage.addField(new OEFieldString(17, orderIDString));
                }
            }
            else if (Util.isNotEmpty(mainOrderIDString))
            {
                StringOut.println("Resend main order ID: " + mainOrderIDString);
                requestMessage.addField(new OEFieldString(253, mainOrderIDString));
            }
            else
            {
                StringOut.println("Resend main order ID empty, using order ID: " + orderIDString);
                requestMessage.addField(new OEFieldString(253, orderIDString));
                requestMessage.addField(new OEFieldString(17, orderIDString));
            }
        }
        // Every request carries the source's field 60, the settings ID number and the current
        // connection ID as field 51.
        OEField tnum = message.findField(60);
        requestMessage.addField(tnum);
        requestMessage.addField(OESettingsData.getIDNum());
        requestMessage.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));

        // Pairs legs and service-1017 requests take a positive request number from
        // getNextRequestID, which also records it as pending.
        if ((serviceType == 1017) || pairsOrderLeg)
        {
            // request order data through the position framework service
            int requestNumber = getNextRequestID();
            // The request number travels in the message type. isOurMessage later reads it back
            // from the reply's type field and checks it against requestsPendingList.
            requestMessage.setType(new OEFieldLong(25088, requestNumber));

            // Pairs legs go to PairsOrderHandler, which sends nothing until both legs are queued.
            // Other orders go to LatestOrderHandler, which sends at once and keeps the source
            // order for the error fallback.
            if (pairsOrderLeg)
            {
                // pairs legs are sent together once both requests are queued
                pairsOrderHandler.sendMessage(message, requestMessage, requestNumber);
            }
            else
            {
                // the original message is kept to fall back on error
                latestOrderHandler.sendMessage(message, requestMessage, requestNumber);
            }
        }
        else
        {
            // original way to request the order data
            int requestNumber = origGetNextRequestOrderDataNumber();
            // The original request carries action 1 and a type of 15 holding a negative request
            // number from origGetNextRequestOrderDataNumber.
            requestMessage.addField(new OEFieldAction(1));
            requestMessage.setType(new OEFieldLong(15, requestNumber));
            originalOrderHandler.sendMessage(requestMessage);
        }
    }

    /**
     * A null ID, from a reply whose type is not an OEFieldLong, counts as not pending, so the
     * reply is dropped.
     */
    private boolean isRequestPending(Integer requestID)
    {
        if (requestID == null)
        {
            return false;
        } // should not happen
        return requestsPendingList.contains(requestID);
    }

    /**
     * Registers all three wrappers on every run; each handler filters by its own message IDs and
     * by pairsOrder.
     */
    private void addEventListeners()
    {
        EventRegistry.addListener("OEMessageReceivedEvent", messageListener1);
        EventRegistry.addListener("OMSPositionMessageReceivedEvent", messageListener2);
        EventRegistry.addListener("OMSPositionMessageReceivedEvent", messageListener3);
    }

    /**
     * Called on completion and timeout, so replies arriving after a run ends are no longer
     * delivered.
     */
    private void removeEventListeners()
    {
        EventRegistry.removeListener("OEMessageReceivedEvent", originalOrderHandler);
        EventRegistry.removeListener("OMSPositionMessageReceivedEvent", latestOrderHandler);
        EventRegistry.removeListener("OMSPositionMessageReceivedEvent", pairsOrderHandler);
    }

    /**
     * Handles one non-pairs position-service request at a time. Replies are collected until a
     * completion message arrives, an error switches to the original request path, and an
     * eight-second timer ends the run if neither comes.
     */
    private class LatestOrderHandler implements OEMessageReceivedHandler<OMSPositionMessageReceivedEvent>
    {
        /**
         * Created on first use as a one-shot 8000 ms timer and reused for later requests.
         */
        private Timer timeoutTimer = null;
        /**
         * The source order, kept so an error reply can resend the request the original way.
         */
        private OEMessage originalMessage = null;
        /**
         * Set by an error reply; a completion message that follows is then ignored.
         */
        private boolean handlingError = false;

        // the original message is used to resend the old way in case of error
        public void sendMessage(OEMessage origMessage, final OEMessage requestMessage, int requestID)
        {
            // Stops any running timer and starts it again before sending, so the eight seconds
            // count from this request. A send exception is only logged, and the run then ends
            // through the timeout dialog.
            StringOut.println("Resend requesting order data - request ID: " + requestID);
            handlingError = false;
            originalMessage = null;
            if (timeoutTimer == null)
            {
                timeoutTimer = new Timer(8000, new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        requestTimedOut(requestMessage);
                    }
                });
                timeoutTimer.setRepeats(false);
            }
            else
            {
                if (timeoutTimer.isRunning())
                {
                    timeoutTimer.stop();
                }
            }
            timeoutTimer.start();
            try
            {
                // Stored just before sending so an error reply can never find a stale source
                // order.
                originalMessage = origMessage;
                OEServerConnection.sendMessage(requestMessage, 1017);
            }
            catch (Exception e)
            {
                StringOut.printException(e);
            }
        }

        @Override
        public void handleMessage(OMSPositionMessageReceivedEvent event)
        {
            // Only messages passing isOurMessage are handled. 25088 adds order data, 870 switches
            // to the fallback, and 25089 completes the run.
            OEMessage message = event.getMessage();
            if (isOurMessage(message))
            {
                int id = message.getID();
                switch (id)
                {
                    case 25088:
                        // Duplicate deliveries are skipped, so the size check in resendOrder
                        // counts each order once.
                        if (!oeMessageList.contains(message))
                        {
                            oeMessageList.add(message);
                        }
                        break;

                    case 870:
                        // The flag is set and the timer stopped before the fallback, so neither a
                        // later completion nor the timeout can start a second resend. The
                        // fallback's replies then reach OriginalOrderHandler, whose listener stays
                        // registered.
                        handlingError = true;
                        Timer timer = timeoutTimer;
                        if ((timer != null) && (timer.isRunning()))
                        {
                            timer.stop();
                        }
                        // revert to old way of order resend when new way of getting order data gives an error
                        doOriginalSendOrderData(originalMessage);
                        break;

                    case 25089:
                        // After an error the completion is ignored, and OriginalOrderHandler's
                        // message 47 finishes the run instead.
                        if (handlingError)
                        {
                            // ignore if error recieved for this request
                        }
                        else
                        {
                            Timer timertmp = timeoutTimer;
                            if ((timertmp != null) && (timertmp.isRunning()))
                            {
                                timertmp.stop();
                            }
                            // Listeners are removed before the resend is queued, so no more
                            // replies change oeMessageList. On this path price and shares are not
                            // replaced.
                            removeEventListeners();
                            // resendOrder runs later on the Swing event thread, which opens
                            // dialogs and frames.
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    resendOrder();
                                }
                            });
                        }
                        break;
                }
            }
        }

        /**
         * Rejects every message during a pairs run. Otherwise it accepts 25088, 870 only when
         * field 179 equals 1017, and 25089 only when field 25090 equals 25088, and then only if
         * the request number in the message type is pending. Example: a 25089 with field 25090
         * equal to 25088 and type number 1001, with 1001 pending, returns true.
         */
        private boolean isOurMessage(OEMessage message)
        {
            boolean processMessage = false;
            // pairs orders are handled by PairsOrderHandler
            if (pairsOrder)
            {
                return false;
            }

            if (message != null)
            {
                int messageID = message.getID();
                if (messageID == 25088)
                {
                    StringOut.println("Resend order data message received");
                    processMessage = true;
                }
                else if (messageID == 870)
                {
                    // Errors for other services leave serviceType at 1017's mismatch and are not
                    // accepted.
                    int serviceType = 0;
                    OEField field = message.findField(179);
                    if (field != null)
                    {
                        serviceType = field.getDataAsInt();
                    }
                    if (serviceType == 1017)
                    {
                        String error = OEServerMessageFormatter.formatMessage(message, 45);
                        StringOut.println("Resend order service type error: " + error);
                        processMessage = true;
                    }
                }
                else if (messageID == 25089)
                {
                    int requestType = 0;
                    OEField field = message.findField(25090);
                    if (field != null)
                    {
                        requestType = field.getDataAsInt();
                    }
                    if (requestType == 25088)
                    {
                        StringOut.println("Resend order data request complete");
                        processMessage = true;
                    }
                }
                // The pending check runs last, after the message kind is known, so the log shows
                // which request number was rejected.
                if (processMessage)
                {
                    Integer requestID = getRequestID(message);
                    boolean isPending = isRequestPending(requestID);
                    if (isPending)
                    {
                        StringOut.println("       message Request ID: " + requestID);
                    }
                    else
                    {
                        processMessage = false;
                        StringOut.println("       message Request ID is not pending: " + requestID);
                    }
                }
            }
            return processMessage;
        }

        /**
         * Runs when the one-shot timer fires. It removes the listeners, clears the pending numbers
         * so late replies are dropped, throws away partial data and shows an error dialog through
         * InvokeLater.
         */
        private void requestTimedOut(final OEMessage requestMessage)
        {
            removeEventListeners();
            requestsPendingList.clear();
            Integer requestID = getRequestID(requestMessage);
            StringOut.println("Resend request for order data timed out for Request ID: " + requestID);
            if (oeMessageList.size() > 0)
            {
                StringOut.println("       with order count: " + oeMessageList.size());
            }
            oeMessageList.clear();

            new InvokeLater()
            {
                @Override
                public void run()
                {
                    Object[] options =
                    { OrderEntryStrings.OK_BUTTON };
                    JOptionPane.showOptionDialog(parentFrame.getActiveComp(),
                            "Resend Error\n\nThe request to get the Resend Order data has timed out.  ",
                            OrderEntryStrings.ERROR_MSG, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
                            options, options[0]);
                }
            }.invoke();
        }

        /**
         * Reads the request number from an OEFieldLong type field. Any other type, or a null
         * message, gives null.
         */
        private Integer getRequestID(OEMessage message)
        {
            Integer requestID = null;
            if (message != null)
            {
                OEField field = message.getType();
                if (field instanceof OEFieldLong)
                {
                    requestID = ((OEFieldLong) field).getInteger();
                }
            }
            return requestID;
        }
    }

    /**
     * Handles the original service 17 request path, used for option strategy spreads and as the
     * fallback after position-service errors. Only replies 16, 47 and 55 that carry a pending
     * request number are processed.
     */
    private class OriginalOrderHandler implements OEMessageReceivedHandler<OEMessageReceivedEvent>
    {
        /**
         * Sends on service 17, matching the OEMessageReceivedEvent replies this handler listens
         * for.
         */
        public void sendMessage(OEMessage requestMessage)
        {
            OEServerConnection.sendMessage(requestMessage, 17);
        }

        @Override
        public void handleMessage(OEMessageReceivedEvent event)
        {
            OEMessage message = event.getMessage();

            int ID = message.getID();

            // Other message IDs are ignored before the pending check.
            switch (ID)
            {
                case 16:
                case 47:
                case 55:
                    if (allowMessage(message))
                    { // early message filter
                        processMessage(message);
                    }
                    break;
            }
        }

        /**
         * Same type-field read as getRequestID; a missing or non-long type gives null, which
         * isRequestPending rejects.
         */
        private boolean allowMessage(OEMessage message)
        {
            Integer requestID = null;
            OEField field = message.getType();
            if (field instanceof OEFieldLong)
            {
                requestID = ((OEFieldLong) field).getInteger();
            }
            return isRequestPending(requestID);
        }

        /**
         * Message 16 adds order data, 47 finishes the run (after two of them in a pairs run), and
         * 55 clears gathered data.
         */
        private void processMessage(OEMessage message)
        {
            int ID = message.getID();

            switch (ID)
            {
                case 16:
                {
                    // Only an action field 25 with value 1 or 65114 counts as order data; other 16
                    // messages are ignored.
                    final OEField oeField = message.findField(25);
                    if (oeField instanceof OEFieldAction)
                    {
                        OEFieldAction action = (OEFieldAction) oeField;

                        if ((action.getInteger() == 1)
                                || (action.getInteger() == 65114))
                        {
                            // Duplicates are skipped so each order is counted once.
                            if (oeMessageList.contains(message))
                            {
                                // ignore
                            }
                            else
                            {
                                oeMessageList.add(message);
                            }
                        }
                    }
                    break;
                }

                case 47:

                    // The completion work is handed to InvokeSwing.now, which also reads and flips
                    // the shared pairs flag.
                    InvokeSwing.now(() -> {
                        if (pairsOrder)
                        {
                            // In a pairs run the first 47 only flips the shared flag; the second
                            // removes listeners and resends with both legs' data.
                            if (pairsFirstTimeReqDone)
                            {
                                pairsFirstTimeReqDone = false;
                            }
                            else
                            {
                                removeEventListeners();
                                replacePriceShares();
                                resendOrder();
                            }
                        }
                        else
                        {
                            // Listeners go first, then price and shares are restored from the
                            // source orders, then the ticket opens.
                            removeEventListeners();
                            replacePriceShares();
                            resendOrder();
                        }
                    });
                    break;
                case 55:
                {
                    // A non-pairs run always restarts its data on 55. A pairs run clears only
                    // while pairsFirstTimeClearOrderData is still set, so one leg's data survives
                    // the other leg's 55.
                    if (pairsOrder)
                    {
                        if (pairsFirstTimeClearOrderData)
                        {
                            oeMessageList.clear();
                            pairsFirstTimeClearOrderData = false;
                        }
                    }
                    else
                    {
                        oeMessageList.clear();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Clears the pending numbers first, so any reply arriving now is dropped, then opens the
     * resend matching how many order messages were gathered.
     */
    private void resendOrder()
    {
        requestsPendingList.clear();
        if (oeMessageList.size() > 0)
        {
            // Several messages are copied into a new list and resent together as a multi-leg
            // order.
            if (oeMessageList.size() > 1)
            {
                Collection<OEMessage> siblings = new ArrayList<OEMessage>(oeMessageList);
                OEMultiLegOrderUtils.resendMultiLegOrder(parentFrame.getActiveComp(), siblings);
            }
            else
            {
                // A single message opens a normal order entry frame chosen by the stored
                // symbolData.
                launchOEFrame(parentFrame, oeMessageList.get(0));
            }
        }
        else
        {
            // Nothing gathered: the not-found text is logged and shown in an error dialog on the
            // parent frame.
            new InvokeLater()
            {
                @Override
                public void run()
                {
                    StringOut.println(OrderEntryStrings.NO_MESSAGE_FOUND_MSG);
                    Object[] options =
                    { OrderEntryStrings.OK_BUTTON };
                    JOptionPane.showOptionDialog(parentFrame.getActiveComp(), OrderEntryStrings.NO_MESSAGE_FOUND_MSG,
                            OrderEntryStrings.ERROR_MSG, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
                            options, options[0]);
                }
            }.invoke();
        }
    }

    // replace newOrder messages with original orders setting price and shares
    private void replacePriceShares()
    {
        // The sibling gathering runs only when more than one message was received and the first
        // source order has message type 2. It adds table rows sharing that order's field 684
        // parent ID but having a different field 253 main ID, so each leg has a source to copy
        // from.
        if (oeMessageList.size() > 1 && originalMessageList.get(0).isMessageType(2)) // only for multilegs
        {
            // Both the main ID and the parent ID must be present, or no siblings are gathered.
            OEMessage originalMessage = originalMessageList.get(0);

            String originalMainIDStr = originalMessage.getString(253);
            String originalParentId = originalMessage.getString(684);
            if (originalMainIDStr != null && originalParentId != null)
            {
                // Siblings are read from whichever table launched the action, as in
                // requestOrderData.
                if ((tmTable == null) && (accountView != null))
                {
                    TableModel tm = accountView.getTableView().getModel();
                    if (tm instanceof OELogTableModel)
                    {
                        OELogTableModel logModel = (OELogTableModel) tm;
                        List<MessageTableRowAdaptor> rows = logModel.getRows();
                        for (MessageTableRowAdaptor row : rows)
                        {
                            OEMessage rowMessage = row.getOrderMessage();
                            String rowMainIDStr = rowMessage.getString(253);
                            String rowParentID = rowMessage.getString(684);
                            if (rowMainIDStr != null && rowParentID != null)
                            {
                                if (rowParentID.equalsIgnoreCase(originalParentId)
                                        && !rowMainIDStr.equalsIgnoreCase(originalMainIDStr))
                                {
                                    // Sibling rows are appended after the sent orders, so the
                                    // backward loop below handles them first.
                                    originalMessageList.add(rowMessage);
                                }
                            }
                        }
                    }
                }
                else if ((tmTable != null) && (accountView == null))
                {
                    List<TreeTableNode> tmNodes = tmTable.getAllNodes();
                    for (TreeTableNode tmNode : tmNodes)
                    {
                        Iterable<OrderCalculatorProvider> entries = tmNode.getOrders();
                        if ((Iterables.size(entries) > 0))
                        {
                            // only the first order of each node is used
                            OrderCalculatorProvider entry = entries.iterator().next();
                            OEMessage rowMessage = entry.getOrderMessage().toOEMessage();
                            String rowMainIDStr = rowMessage.getString(253);
                            String rowParentID = rowMessage.getString(684);
                            if (rowMainIDStr != null && rowParentID != null)
                            {
                                if (rowParentID.equalsIgnoreCase(originalParentId)
                                        && !rowMainIDStr.equalsIgnoreCase(originalMainIDStr))
                                {
                                    originalMessageList.add(rowMessage);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Walks backward so remove(i) never shifts an entry not yet visited; the list is empty
        // when the loop ends.
        for (int i = originalMessageList.size() - 1; i >= 0; i--)
        {
            OEMessage originalMessage = originalMessageList.get(i);
            String originalMainIDStr = originalMessage.getString(253);
            if (originalMainIDStr != null)
            {
                // Every received message whose field 253 equals the source's main ID gets the
                // source's values. A source without field 253 only gets removed.
                for (OEMessage message : oeMessageList)
                {
                    String mainIDStr = message.getString(253);
                    // A missing main ID in a received message becomes an empty string, so it only
                    // matches a source whose main ID is empty.
                    mainIDStr = mainIDStr == null ? "" : mainIDStr;
                    if (originalMainIDStr.equals(mainIDStr))
                    {
                        // The price field 61 is copied only when the source has one.
                        if (originalMessage.getPrice(61) != null)
                        {
                            message.replaceField(originalMessage.getPrice(61));
                        }
                        // Field 22 is copied when present. Otherwise field 24638's value is
                        // written as a new field 22, so the ticket always gets shares in field 22
                        // when either exists.
                        if (originalMessage.getLong(22) != null)
                        {
                            message.replaceField(originalMessage.getLong(22));
                        }
                        else
                        {
                            if (originalMessage.getLong(24638) != null)
                            {
                                // getDataAsInt narrows the value to an int before it is wrapped as
                                // field 22.
                                int shares = originalMessage.getLong(24638).getDataAsInt();
                                message.replaceField(new OEFieldLong(22, shares));
                            }
                        }
                    }
                }
            }
            originalMessageList.remove(i);
        }
    }

    /**
     * Chooses the option, futures or stock view from symbolData and picks up the saved
     * OrderParentFDefault layout when one applies. On a later Swing turn it builds and configures
     * the frame, hands it the order and shows it after a 500 ms delay.
     */
    private void launchOEFrame(final ILFrame parentFrame, final OEMessage message)
    {
        String viewID = OEMasterView.STOCK_VIEW;
        // Options win over futures; anything else uses the stock view.
        if (symbolData.isOption())
        {
            viewID = OEMasterView.OPTION_VIEW;
        }
        else if (SymbolDataUtil.isFuturesRelated(symbolData))
        {
            viewID = OEMasterView.FUTURES_VIEW;
        }
        final String viewIDFinal = viewID;

        SettingsData layout = null;
        String settingsID = "OrderParentFDefault";
        // The layout comes from settings collection 0 of the master user; no collection or no
        // entry leaves layout null.
        SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
        if (settingsCollection != null)
        {
            layout = settingsCollection.get(settingsID);
        }
        // For the stock view a saved layout is dropped when its view type is empty, mini or
        // condensed, compared ignoring case with the enum's toString. Example: a saved type equal
        // to MINI gives layout null, and the frame keeps the standard style.
        if ((layout != null) && OEMasterView.STOCK_VIEW.equalsIgnoreCase(viewIDFinal))
        {
            String name = "OrderParentFDefault";
            // Layout keys are the prefix followed directly by the property name, for example
            // OrderParentFDefaultoe.view.viewType.
            String styleStr = layout.get(name + "oe.view.viewType");
            String mini = OEView.OEViewMorph.MINI.toString();
            String condensed = OEView.OEViewMorph.CONDENSED.toString();
            boolean isMini = mini.equalsIgnoreCase(styleStr);
            boolean isCondensed = condensed.equalsIgnoreCase(styleStr);
            if (Util.isEmpty(styleStr) || isMini || isCondensed)
            { // ignore these styles
                layout = null;
            }
        }
        // A final copy so the anonymous frame subclass and the delayed Runnable can read it.
        final SettingsData stampedLayout = layout;

        new InvokeLater()
        {
            @Override
            public void run()
            {
                try
                {
                    // The subclass overrides setInitalViewType so the resend frame gets its style
                    // from the saved layout instead of the user's current defaults.
                    final OEParentFrame oeFrame = new OEParentFrame(false, dockingState)
                    {
                        @Override
                        protected void setInitalViewType(OrderEntryDefaults oeDefaults)
                        {
                            // The stock view is first forced to the standard style in both the
                            // cloned and the passed-in defaults, then a saved style, if any,
                            // replaces it.
                            if (OEMasterView.STOCK_VIEW.equalsIgnoreCase(viewIDFinal))
                            { // set the style to standard
                                clonedDefaults.setProperty(null, "oe.view.viewType",
                                        OEView.OEViewMorph.STANDARD.toString());
                                oeDefaults.setProperty(null, "oe.view.viewType",
                                        OEView.OEViewMorph.STANDARD.toString());

                                if (stampedLayout != null)
                                {
                                    String name = "OrderParentFDefault";
                                    String styleStr = stampedLayout.get(name + "oe.view.viewType");
                                    String customTicketKey = stampedLayout.get(name + "oe.view.customTicketKey");

                                    // A saved style is applied only when it is non-empty. The
                                    // custom ticket key is applied only together with a style, in
                                    // both defaults objects so they agree.
                                    if (!Util.isEmpty(styleStr))
                                    {
                                        clonedDefaults.setProperty(null, "oe.view.viewType", styleStr);
                                        oeDefaults.setProperty(null, "oe.view.viewType", styleStr);
                                        if (customTicketKey != null)
                                        {
                                            clonedDefaults.setProperty(null, "oe.view.customTicketKey",
                                                    customTicketKey);
                                            oeDefaults.setProperty(null, "oe.view.customTicketKey",
                                                    customTicketKey);
                                        }
                                    }
                                }
                            }
                            else if (stampedLayout != null)
                            {
                                // Options and futures layouts use their own prefixes and keys, and
                                // nothing changes when no layout was kept.
                                if (OEMasterView.OPTION_VIEW.equals(viewIDFinal))
                                {
                                    String name = "OrderParentFDefault.options";
                                    String styleStr = stampedLayout.get(name + "oe.view.optionsLayoutStyle");
                                    String customTicketKey = stampedLayout.get(name
                                            + "oe.view.options.customTicketKey");
                                    if (!Util.isEmpty(styleStr))
                                    {
                                        clonedDefaults.setProperty(null, "oe.view.optionsLayoutStyle", styleStr);
                                        oeDefaults.setProperty(null, "oe.view.optionsLayoutStyle", styleStr);
                                        if (customTicketKey != null)
                                        {
                                            clonedDefaults.setProperty(null, "oe.view.options.customTicketKey",
                                                    customTicketKey);
                                            oeDefaults.setProperty(null, "oe.view.options.customTicketKey",
                                                    customTicketKey);
                                        }
                                    }
                                }
                                else if (OEMasterView.FUTURES_VIEW.equals(viewIDFinal))
                                {
                                    String name = "OrderParentFDefault.futures";
                                    String styleStr = stampedLayout.get(name + "oe.view.futures.viewStyle");
                                    String customTicketKey = stampedLayout.get(name
                                            + "oe.view.futures.customTicketKey");
                                    if (!Util.isEmpty(styleStr))
                                    {
                                        clonedDefaults.setProperty(null, "oe.view.futures.viewStyle", styleStr);
                                        oeDefaults.setProperty(null, "oe.view.futures.viewStyle", styleStr);
                                        if (customTicketKey != null)
                                        {
                                            clonedDefaults.setProperty(null, "oe.view.futures.customTicketKey",
                                                    customTicketKey);
                                            oeDefaults.setProperty(null, "oe.view.futures.customTicketKey",
                                                    customTicketKey);
                                        }
                                    }
                                }
                            }
                        }
                    };
                    // apply the cloned defaults to each view
                    oeFrame.getMasterView().getFuturesView().setDefaults(clonedDefaults);
                    // All three views get the same cloned defaults, not only the one being shown.
                    oeFrame.getMasterView().getOptionsView().setDefaults(clonedDefaults);
                    oeFrame.getMasterView().getOEView().setDefaults(clonedDefaults);
                    // The chosen view is made current and its panel unlocked before the lock
                    // setting is checked.
                    oeFrame.getMasterView().setCurrentView(viewIDFinal, false, false);
                    // The panel is unlocked first, so only lock mode 2 takes any further step.
                    oeFrame.getMasterView().getCurrentView().lockPanel(false);

                    // unlock frame based on user lock setting
                    int lockPanelMode = OESettingsData.getLockedOrderPanelMode();
                    // Mode 2 calls delayLocked; every other mode leaves the panel unlocked.
                    if (lockPanelMode == 2)
                    {
                        oeFrame.getMasterView().getCurrentView().delayLocked();
                    }
                    // center on the parent and register the frame
                    ViewUtil.centerFrameOnParent(oeFrame, parentFrame, true);
                    // The frame is registered with the window manager and unlinked before the
                    // layout is loaded.
                    WindowManager.getInstance().addWindow(oeFrame);
                    oeFrame.setLinked(false);

                    // attempt to load settings
                    if (stampedLayout != null)
                    {
                        // The layout is loaded into the matching view with the same prefix used in
                        // setInitalViewType; a stock view that is not an OrderEntryView gets no
                        // layout.
                        if (OEMasterView.OPTION_VIEW.equals(viewIDFinal))
                        {
                            oeFrame.getMasterView().getOptionsView()
                                    .loadLayoutResendOrder("OrderParentFDefault.options", stampedLayout);
                        }
                        else if (OEMasterView.FUTURES_VIEW.equals(viewIDFinal))
                        {
                            oeFrame.getMasterView().getFuturesView()
                                    .loadLayoutResendOrder("OrderParentFDefault.futures", stampedLayout);
                        }
                        else if (OEMasterView.STOCK_VIEW.equals(viewIDFinal))
                        {
                            OEView oeView = oeFrame.getMasterView().getOEView();
                            if (oeView instanceof OrderEntryView)
                            {
                                ((OrderEntryView) oeView).loadLayoutResendOrder("OrderParentFDefault", stampedLayout);
                            }
                        }
                    }

                    oeFrame.setLinked(false);

                    // The order message goes to the view that was made current, with the stock
                    // OEView as the default.
                    if (OEMasterView.OPTION_VIEW.equals(viewIDFinal))
                    {
                        oeFrame.getMasterView().getOptionsView().resendOrderMessage(message);
                    }
                    else if (viewIDFinal == OEMasterView.FUTURES_VIEW)
                    {
                        oeFrame.getMasterView().getFuturesView().resendOrderMessage(message);
                    }
                    else
                    {
                        oeFrame.getMasterView().getOEView().resendOrderMessage(message);
                    }
                    // A one-shot 500 ms timer packs and shows the frame; the second centering is
                    // queued after setVisible so it runs with the frame at its packed size.
                    Timer timer = new Timer(500, new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            if (viewIDFinal == OEMasterView.OPTION_VIEW || viewIDFinal == OEMasterView.FUTURES_VIEW)
                            {
                            }
                            oeFrame.getMasterView().pack();
                            oeFrame.getMasterView().packAgainLater();
                            oeFrame.setVisible(true);
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                public void run()
                                {
                                    ViewUtil.centerFrameOnParent(oeFrame, parentFrame, true);
                                }
                            });
                        }
                    });
                    timer.setRepeats(false);
                    timer.start();

                }
                catch (Exception ex)
                {
                    // Any failure while building the frame is only printed, and no ticket appears.
                    ex.printStackTrace();
                }
            }
        }.invoke();
    }

    // requests the order data the original way, used as fallback
    public void doOriginalSendOrderData(OEMessage message)
    {
        // Falls back to the original service 17 request for one source order. Clearing the pending
        // list first means the number drawn below is always -11.
        requestsPendingList.clear();
        // Example: with the list just emptied, origGetNextRequestOrderDataNumber returns -11 and
        // records it, so only replies typed -11 reach OriginalOrderHandler.
        int requestNumber = origGetNextRequestOrderDataNumber();

        // Same request shape as the option-spread branch of sendOrderData: type 15 with the number
        // and action 1.
        OEMessage orderMessage = OEMessageFactory.createOEMessage();
        orderMessage.setType(new OEFieldLong(15, requestNumber));
        orderMessage.addField(new OEFieldAction(1));

        OEField tnum = message.findField(60);
        orderMessage.addField(tnum);

        boolean pairsOrderLeg = false;

        // Only the pairs bit is tested here; the futures-spread bit used in sendOrderData is not
        // consulted.
        OEField messageTypeMaskField = message.findField(681);
        if (messageTypeMaskField != null)
        {
            int messageTypeMask = messageTypeMaskField.getDataAsInt();
            pairsOrderLeg = (messageTypeMask & 0x200) != 0;
        }
        String parentIDString = message.getString(684);
        // A pairs leg sends its own field 17. An order with a parent ID sends its mask and parent
        // ID, with the parent ID also as field 17. Any other order sends its main ID, or its order
        // ID when the main ID is missing, as field 17.
        if (pairsOrderLeg)
        {
            orderMessage.addField(message.findField(17));
        }
        else if (parentIDString != null)
        {
            orderMessage.addField(message.findField(681));
            orderMessage.addField(message.findField(684));
            orderMessage.addField(new OEFieldString(17, parentIDString));
        }
        else
        {
            String orderIDString = message.getString(253);
            if (orderIDString == null)
            {
                orderIDString = message.getString(17);
            }
            orderMessage.addField(new OEFieldString(17, orderIDString));
        }

        // Same settings ID number and connection ID as the position-service request.
        orderMessage.addField(OESettingsData.getIDNum());
        orderMessage.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));

        OEServerConnection.sendMessage(orderMessage, 17);
    }

    /**
     * Draws the next number from the shared counter, keeps the low 31 bits so it is never
     * negative, and records it as pending. Example: a counter value of 0x80000000 masks to 0.
     */
    private int getNextRequestID()
    {
        long requestLong = requestIDs.incrementAndGet() & 0x7fffffffL;
        int requestInt = (int) requestLong;
        requestsPendingList.add(Integer.valueOf(requestInt));
        return requestInt;
    }

    /**
     * Callers must pass a non-empty list, since get on an empty Optional throws.
     */
    private static int getLowestNumberInList(List<Integer> list)
    {
        return list.stream().min(Integer::compare).get();
    }

    // original-style request numbers count down from -11
    private int origGetNextRequestOrderDataNumber()
    {
        // Takes one below the lowest pending number but never above -11. Example: pending {1001,
        // -11} gives -12, and pending {1001} gives 1000, which is clamped to -11. These numbers
        // never overlap the non-negative ones from getNextRequestID.
        int requestNumber = -11;

        if (requestsPendingList.size() > 0)
        {
            requestNumber = getLowestNumberInList(requestsPendingList);
            requestNumber--;
        }
        if (requestNumber > -11)
        {
            requestNumber = -11;
        }
        // Recorded as pending so OriginalOrderHandler accepts replies carrying this number.
        requestsPendingList.add(Integer.valueOf(requestNumber));
        return requestNumber;
    }

    /**
     * Handles both legs of a pairs order through the position service. Requests are queued and
     * sent together once two are present, one timer covers both, any service error falls back to
     * the original request for every queued leg, and the second completion message finishes the
     * run.
     */
    private class PairsOrderHandler implements OEMessageReceivedHandler<OMSPositionMessageReceivedEvent>
    {
        private Timer timeoutTimer = null;
        /**
         * Source orders in queue order, used by the error fallback.
         */
        private List<OEMessage> originalMessages = new ArrayList<OEMessage>();
        /**
         * Requests waiting to be sent; they go out only when a second one is queued.
         */
        private List<OEMessage> requestMessages = new ArrayList<OEMessage>();
        /**
         * Set by the first error so later errors and completions in the same run do nothing.
         */
        private boolean handlingError = false;

        public void sendMessage(OEMessage origMessage, final OEMessage requestMessage, int requestID)
        {
            StringOut.println("Resend requesting order data - request ID: " + requestID);
            // Reset on every queued leg, so each run starts ready to accept an error.
            handlingError = false;
            // The first send of a run clears data left over from earlier runs. The same flag
            // also governs the clearing on message 55.
            if (pairsFirstTimeClearOrderData)
            {
                oeMessageList.clear();
                originalMessages.clear();
                requestMessages.clear();
                pairsFirstTimeClearOrderData = false;
            }
            try
            {
                // Both legs share one timer, restarted on each queue, so the eight seconds count
                // from the second leg.
                originalMessages.add(origMessage);
                requestMessages.add(requestMessage);
                startTimeoutTimer();
                // Example: the sibling's call queues one request and sends nothing; the selected
                // order's call makes two and sends both on service 1017, sibling first.
                if (requestMessages.size() == 2)
                {
                    for (OEMessage request : requestMessages)
                    {
                        OEServerConnection.sendMessage(request, 1017);
                    }
                }
            }
            catch (Exception e)
            {
                StringOut.printException(e);
            }
        }

        @Override
        public void handleMessage(OMSPositionMessageReceivedEvent event)
        {
            OEMessage message = event.getMessage();
            // Accepts only messages isOurMessage passes during a pairs run; 25088 adds data, 870
            // falls back, 25089 counts toward completion.
            if (isOurMessage(message))
            {
                int id = message.getID();
                switch (id)
                {
                    case 25088:
                        // Duplicate deliveries are skipped so the multi-leg resend gets each leg
                        // once.
                        if (!oeMessageList.contains(message))
                        {
                            oeMessageList.add(message);
                        }
                        break;

                    case 870:
                        // Every queued source order is re-requested the original way;
                        // OriginalOrderHandler then finishes the run.
                        completeOriginalSendOrder(originalMessages);
                        break;

                    case 25089:
                        // The first completion only flips the shared flag. The second stops the
                        // timer and resends, unless an error already switched to the fallback.
                        if (!handlingError && pairsOrder)
                        {
                            if (pairsFirstTimeReqDone)
                            {
                                pairsFirstTimeReqDone = false;
                            }
                            else
                            {
                                completeResendOrder();
                            }
                        }
                        break;
                }
            }
        }

        // revert to old way of order resend when new way of getting order data gives an error
        private void completeOriginalSendOrder(List<OEMessage> originalMessage)
        {
            // The timer stops on every error, but only the first one triggers the fallback
            // requests.
            stopTimeoutTimer();
            if (!handlingError)
            {
                handlingError = true;
                for (OEMessage msg : originalMessage)
                {
                    doOriginalSendOrderData(msg);
                }
            }
        }

        /**
         * Stops the timer, removes listeners, restores price and shares from the source orders,
         * then queues resendOrder on the Swing event thread.
         */
        private void completeResendOrder()
        {
            stopTimeoutTimer();
            removeEventListeners();
            replacePriceShares();
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    resendOrder();
                }
            });
        }

        private boolean isOurMessage(OEMessage message)
        {
            boolean processMessage = false;
            // Nothing is accepted outside a pairs run, which keeps this handler apart from
            // LatestOrderHandler.
            if (!pairsOrder)
            {
                return processMessage;
            }
            if (message != null)
            {
                int messageID = message.getID();

                // Acceptance here depends on the message ID and its fields; the request-number
                // check used by LatestOrderHandler is not applied.
                switch (messageID)
                {
                    case 25088:
                        StringOut.println("Resend order data message received");
                        processMessage = true;
                        break;

                    case 870:
                        processMessage = isFrameWorkError(message);
                        break;

                    case 25089:
                        processMessage = isFrameWorkComplete(message);
                        break;
                }
            }
            return processMessage;
        }

        /**
         * A 25089 counts as completion only when field 25090 equals 25088; a missing field reads
         * as 0 and is rejected.
         */
        private boolean isFrameWorkComplete(OEMessage message)
        {
            int requestType = 0;
            OEField field = message.findField(25090);
            if (field != null)
            {
                requestType = field.getDataAsInt();
            }
            if (requestType == 25088)
            {
                StringOut.println("Resend order data request complete");
                return true;
            }
            return false;
        }

        /**
         * An 870 counts as this service's error only when field 179 equals 1017; its text,
         * formatted with field 45, is logged.
         */
        private boolean isFrameWorkError(OEMessage message)
        {
            int serviceType = 0;
            OEField field = message.findField(179);
            if (field != null)
            {
                serviceType = field.getDataAsInt();
            }
            if (serviceType == 1017)
            {
                String error = OEServerMessageFormatter.formatMessage(message, 45);
                StringOut.println("Resend order service type error: " + error);
                return true;
            }
            return false;
        }

        /**
         * Fired by the shared timer when the pair gets no completion in time. It removes
         * listeners, clears pending numbers and gathered data, and shows the same timeout dialog
         * as the non-pairs path.
         */
        private void requestTimedOut()
        {
            removeEventListeners();
            requestsPendingList.clear();
            StringOut.println("Resend request for Pairs order data timed out");
            if (!oeMessageList.isEmpty())
            {
                StringOut.println("       with order count: " + oeMessageList.size());
            }
            oeMessageList.clear();

            new InvokeLater()
            {
                @Override
                public void run()
                {
                    Object[] options =
                    { OrderEntryStrings.OK_BUTTON };
                    JOptionPane.showOptionDialog(parentFrame.getActiveComp(),
                            "Resend Error\n\nThe request to get the Resend Order data has timed out.  ",
                            OrderEntryStrings.ERROR_MSG, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
                            options, options[0]);
                }
            }.invoke();
        }

        /**
         * Returns the request number held in an OEFieldLong type field, or null for a null message
         * or any other type.
         */
        private Integer getRequestID(OEMessage message)
        {
            Integer requestID = null;
            if (message != null)
            {
                OEField field = message.getType();
                if (field instanceof OEFieldLong)
                {
                    requestID = ((OEFieldLong) field).getInteger();
                }
            }
            return requestID;
        }

        /**
         * Creates the one-shot 8000 ms timer on first use; later calls stop it if running and
         * start it again from zero.
         */
        private void startTimeoutTimer()
        {
            if (timeoutTimer == null)
            {
                timeoutTimer = new Timer(8000, new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        requestTimedOut();
                    }
                });
                timeoutTimer.setRepeats(false);
            }
            else
            {
                if (timeoutTimer.isRunning())
                {
                    timeoutTimer.stop();
                }
            }
            timeoutTimer.start();
        }

        /**
         * Safe to call before any timer exists or after it has fired; it stops only a running
         * timer.
         */
        private void stopTimeoutTimer()
        {
            Timer timer = timeoutTimer;
            if ((timer != null) && (timer.isRunning()))
            {
                timer.stop();
            }
        }
    }
}
