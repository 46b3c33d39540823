package com.rentazo.fa.view.oe;

import com.google.common.collect.ImmutableSet;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.AccountViewsDisplayStringHelper;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEMessageUserVerifier;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.fields.LogFields;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.event.oe.HistoryEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.CancelMessage;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.oe.helpers.OEAVDefaultDoubleClickOp;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;
import com.rentazo.fa.view.oe.listeners.HistoryListener;
import com.rentazo.fa.view.util.OEMessages;
import com.rentazo.util.OEUtil;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The OE log view displays order entry messages for an account.
 * Depending on mouse clicks and menu items a variety of actions are performed.
 */
public class OELogViewZ extends OEAccountView implements HistoryListener
{

    protected JMenuItem    editFieldMI;

    protected static final String EDIT_COMMISSION_MENU = "Edit Commission";

    /** string associated with the event generated when an order message is received*/
    private static final String EVENT_STRING = "OEMessageReceivedEvent";

    /** name (label) of the LOG_VIEW for use in window body title, for usr config, etc.*/
    public static String LOG_VIEW_NAME = OrderEntryStrings.resourceHandler.getString("tab.name.order.log");

    /** label for cancel menu item for use with user config stuff */
    public static String cancelMenu = OrderEntryStrings.resourceHandler.getString("menu.label.cancel");


    /** label for change menu item for use with user config stuff*/
    public static String changeMenu = OrderEntryStrings.resourceHandler.getString("menu.label.change");

    /**
     * These are the defaults from LogFields. The five-argument constructor replaces both arrays.
     */
    private OELogViewItem[] allColumnfieldIDs = LogFields.allColumnfieldIDs;

    private OELogViewItem[] columnfieldIDs = LogFields.columnfieldIDs;

    /** whether it's refreshing all the messages for the view*/
    protected boolean refresh = false;
    /** action id for this log lists*/
    protected List<Integer> statusIDs;

    /** flag that tells whether we're at the bottom of the log, and following the scroll*/
    protected boolean wasAtBottom = true;


    /**
     * Only the full column set goes to super here, so columnfieldIDs keeps the LogFields default.
     */
    public OELogViewZ(OEAccountFrame parent, String frameID, List<Integer> statusID)
    {
        super(parent, frameID, LogFields.allColumnfieldIDs);
        // The list is kept by reference and read for every incoming message. Later changes to the
        // caller's list change the filtering. A null list throws in logMessage once a filtered
        // message arrives.
        statusIDs = statusID;
    }

    public OELogViewZ(OEAccountFrame parent, String frameID, List<Integer> statusID, OELogViewItem[] allfieldids, OELogViewItem[] executionfieldids)
    {
        super(parent, frameID, allfieldids, executionfieldids);
        this.allColumnfieldIDs = allfieldids;
        this.columnfieldIDs = executionfieldids;
        this.statusIDs = statusID;
    }


    /**
     * installs the listeners and sets up the table model
     */
    public void init()
    {
        // Each call appends another separator and menu items and registers another
        // TableChangedListener. The draw delay started here is ended only by deinit.
        installListeners();
        tableModel.startDrawDelay(OEListRedrawActionListener.DEFAULT_SLEEP_TIME);
        tableModel.setFieldDisplayHelper(new AccountViewsDisplayStringHelper());
        tableModel.addTableModelListener(new TableChangedListener());
    }

    public void deinit()
    {
        // Stops the draw delay started in init before the base class tears down.
        tableModel.endDrawDelay();
        super.deinit();
    }

    /**
     * add any computable fields to the log messages
     *
     * @param message OEMessage
     * @return OEMessage
     */
    public OEMessage addComputables(OEMessage message)
    {
        // Mutates the given message and returns that same object. Commission and account names are
        // added only for trade messages.
        OEUtil.createStrategyParametersDisplay(message);

        // create algo parameters for order entry dialog
        OEUtil.createAlgoParametersOrder(message);

        if (message instanceof OETradeMessage)
        {
            OETradeMessage tradeMessage = (OETradeMessage) message;
            message.replaceField(tradeMessage.computeCommission());
            OEUtil.addAccountNameFields(message);
        }
        return message;
    }

    /**
     * returns the title for the OEAccountView
     */
    public String getViewName()
    {
        return LOG_VIEW_NAME;
    }

    protected int getLastSelectedRow()
    {
        return tableView.getSelectedRow();
    }

    public String getViewID()
    {
        return "account.view.log";
    }

    /**
     * append an OEMessage to the table of messages that were obtained from the server.
     */
    public void writeMessage(MessageTableRowAdaptor rowAdaptor)
    {
        OEMessage message = rowAdaptor.getOrderMessage();
        int type = message.getID();
        // Any other message ID falls through without touching the table.
        switch (type)
        {

            case 16:
                message = addComputables(message);
                // redraw or not redraw the table
                wasAtBottom = isAtBottom() || refresh;
                // The second argument is false while a refresh is running. The change event fired
                // when the refresh finishes then covers all rows at once.
                int row = tableModel.addRow(new MessageTableRowAdaptor(message), !refresh);
                tableModel.setRowDirty(row);
                if (wasAtBottom)
                    tableView.ensureVisibleRow(row);
                // Sorting runs after the row is marked dirty and scrolled into view, so row may no
                // longer index this message afterwards.
                tableModel.doSort();
                break;

            case 47:
                // refresh finished
                refresh = false;
                // Refresh finished: one full data-changed event replaces the per-row updates
                // suppressed during the refresh, and rendering resumes.
                tableModel.fireTableDataChanged();
                setRenderTable(true);
                break;
            case 55:
                // refresh started
                refresh = true;
                // Refresh started: old rows are dropped and rendering stays off until the matching
                // finish message arrives.
                tableModel.clearTable();
                setRenderTable(false);
                break;
        }
    }

    public void doMouseReleased(MouseEvent me)
    {
    }


    public void doMousePressed(MouseEvent me)
    {
    }

    public void doMouseDoubleClicked(MouseEvent me)
    {
        OEAVDefaultDoubleClickOp.doubleClickOperation(parent, me, tableModel, tableView);
    }

    /**
     * send an event so that the selected log item is traced
     *
     * @param rows
     */
    public void trackExecution(int[] rows)
    {
        // Posts one track event per selected row and skips rows without a message. The target and
        // order ID fields are added only when the row has an order ID. The other two fields are
        // added either way.
        for (int i = 0; i < rows.length; i++)
        {
            OEMessage message = tableModel.getRowMessage(rows[i]);
            if (message != null)
            {
                OEMessage trackMessage = OEMessageFactory.createOEMessage(61765);
                OEField orderID = message.findField(253);
                if (orderID != null)
                {
                    OEField targetID = new OEFieldString(262, orderID.getDisplayString());
                    trackMessage.addField(targetID);
                    trackMessage.addField(orderID);
                }
                trackMessage.addField(message.findField(19));
                trackMessage.addField(message.findField(60));

                // add parent order data
                addParentOrderData(message, trackMessage);

                OEMessageReceivedEvent trackEvent = new OEMessageReceivedEvent(this, trackMessage);
                EventRegistry.postEvent(getFrameID(), trackEvent);
            }
        }
    }

    /**
     * send an event so that the selected order is traced
     *
     * @param row
     */
    public void trackOrder(int row)
    {
        // A negative row means nothing is selected. Otherwise this builds the same fields as
        // trackExecution under a different message type.
        if(row>-1)
        {
            OEMessage message = tableModel.getRowMessage(row);
            if (message != null)
            {
                OEMessage trackMessage = OEMessageFactory.createOEMessage(61712);
                OEField orderID = message.findField(253);
                if (orderID != null)
                {
                    OEField targetID = new OEFieldString(262, orderID.getDisplayString());
                    trackMessage.addField(targetID);
                    trackMessage.addField(orderID);
                }
                trackMessage.addField(message.findField(19));
                trackMessage.addField(message.findField(60));

                // add parent order data
                addParentOrderData(message, trackMessage);

                OEMessageReceivedEvent trackEvent = new OEMessageReceivedEvent(this, trackMessage);
                EventRegistry.postEvent(getFrameID(), trackEvent);
            }
        }
    }


    /**
     * adds all the necessary listeners and handlers
     */
    protected void installListeners()
    {

        LogItemMenuItemHandler columnMenuHandler = new LogItemMenuItemHandler();

        // Appended after the menu items the base view already placed, dividing them from the ones
        // added here.
        rowPopupMenu.add(new JSeparator());


        // add edit commission menu item
        if (OEServerConnection.getConnectedMessage().canEditCommission()){
            JMenuItem editCommissionMenuItem = new JMenuItem(EDIT_COMMISSION_MENU);
            rowPopupMenu.add(editCommissionMenuItem);
            editCommissionMenuItem.addActionListener(columnMenuHandler);
        }

        // Swing uses the item text as the action command by default. The handler compares commands
        // with cancelMenu, changeMenu and EDIT_COMMISSION_MENU, so labels and constants must
        // match.
        editFieldMI = new JMenuItem(cancelMenu);
        rowPopupMenu.add(editFieldMI);
        editFieldMI.addActionListener(columnMenuHandler);

    }


    /**
     * Steps run in order: general cancel confirmation, future-spread confirmation, password check,
     * then send. A future spread can be asked to confirm twice. Declining at any step returns
     * without sending.
     */
    protected void cancelOrder(OEMessage sourceMessage)
    {
        // build it

        final OEMessage orderMessage = CancelMessage.of(sourceMessage).get();

        // Is this order valid for verification?
        final boolean verify = OESettingsData.requireVerify(4);

        if (verify)
        {
            // ask user to confirm to cancel
            if (userDeferredCancel(orderMessage))
            {
                return; // user does not accept to cancel this order
            }
        }
        //OR Check if it is future spread
        if(orderMessage.isFutureSpread() && OESettingsData.requireVerifyFutureSpread(4)){
            if (userDeferredCancel(orderMessage))
            {
                return; // user does not accept to cancel this order
            }
        }


        ILFrame ilFrame = getParentILFrame(this);
        // Without an enclosing ILFrame, this view becomes the owner for verification dialogs.
        final Container frame = ilFrame != null ? ilFrame.getFrame() : this;

        if ( OESettingsData.requirePass() )
        {
            int     its;

            // 0 stops quietly, and -1 stops with a not-authorized message. Any other result
            // continues to the send.
            its = OEViewLogUtil.verifyOwner(frame, "username.password.order.entry.dialog.title");
            // only go on if the user has the right password
            switch (its)
            {
                case 0:
                    return;
                case -1:
                    OEViewLogUtil.showErrorMessage("message.error.not.authorized");
                    return;
            }
        }

        OEServerConnection.sendMessage(orderMessage, new OEMessageUserVerifier(frame, sourceMessage));
    }

    /**
     * Confirm the user wants to cancel the order.
     * @return Returns true if the user declined to cancel the order else false
     */
    private boolean userDeferredCancel(OEMessage message)
    {
        // false means go ahead with the cancel. A null message or an unknown leaves quantity skips
        // the confirmation dialog.
        if (message == null)
        {
            return false;
        }

        // With no parent, the dialog opens with a null owner.
        final Container container = null != parent ? parent.getFrame() : null;
        final int leaves = findLeavesQuantity(message);
        if (-1 == leaves)
        {
            return false;
        }

        return !OEConfirmPane.confirmCancel(container, message, leaves);
    }

    /**
     * Scans every row for messages whose order ID equals the given one. Duplicate messages
     * collapse in the set.
     */
    private Collection<OEMessage> getMessagesByID(OEFieldOrderID orderID)
    {
        final ImmutableSet.Builder<OEMessage> builder = ImmutableSet.builder();
        for (int i = 0; i < tableView.getRowCount(); i++)
        {
            final OEMessage rowMessage = tableModel.getRowMessage(i);
            if (null != rowMessage)
            {
                final OEFieldOrderID oid = new OEFieldOrderID(rowMessage.findField(17));
                if (oid.equals(orderID))
                {
                    builder.add(rowMessage);
                }
            }
        }
        return builder.build();
    }

    /**
     * Uses the most recent message for the order. Returns -1 when that message has no leaves
     * field, the sentinel userDeferredCancel checks.
     */
    private int findLeavesQuantity(OEMessage message)
    {
        final OEFieldOrderID orderID = new OEFieldOrderID(message.findField(17));
        final OEMessage recent = OEMessages.of(getMessagesByID(orderID)).findMostRecent();
        final OEField leaves = recent.findField(37);
        if(null==leaves)
        {
            return -1;
        }
        return ((OEFieldLong)recent.findField(37)).getInteger();
    }

    private Container getMyParent()
    {
        return ViewUtil.getFrame(this);
    }

    public class LogItemMenuItemHandler implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
    	    // Dispatches on the menu label text and does nothing for unknown commands.
    	    String cmd = e.getActionCommand();
    	
            if (cmd.equals(OELogViewZ.changeMenu))
            {
                int selectedRow = getLastSelectedRow();
                if (selectedRow > -1)
                {
                    OEMessage message = tableModel.getRowMessage(selectedRow);
                    if (message != null)
                    {
                        // Retyping a deep copy leaves the message shown in the table unchanged.
                        OEMessage sourceMessage = message.deepCopy();
                        sourceMessage.setType(61717);
                        OEMessageReceivedEvent sourceEvent = new OEMessageReceivedEvent(this, sourceMessage);
                        EventRegistry.postEvent(getFrameID(), sourceEvent);
                    }
                }
            }

            else if (cmd.equals(OELogViewZ.cancelMenu))
            {
                int selectedRow = getLastSelectedRow();

                if (selectedRow > -1)
                {
                    OEMessage message = tableModel.getRowMessage(selectedRow);
                    if (message != null)
                    {
                        // Multi-leg orders go to cancelMultiLeg instead of the confirmation and
                        // password sequence in cancelOrder.
                        if(OEMultiLegOrderUtils.isMultiLegOrder(message)){
                            cancelMultiLeg(message);
                        }
                        else{
                            cancelOrder(message);
                        }
                    }
                }
            }
            else if (cmd.equals(EDIT_COMMISSION_MENU)){
                int tableRow = getLastSelectedRow();
                if (tableRow < 0)
                {
                    return;
                }
                OEMessage message = tableModel.getRowMessage(tableRow);

                CommissionEditDialog ced = new CommissionEditDialog(getMyParent(), EDIT_COMMISSION_MENU, true, message);
                ced.setMMParentView(parent);
            }
        }
    }


    class TableChangedListener implements TableModelListener
    {
        /**
         * Only type -99 events scroll, and only while following the end of the log.
         */
        public void tableChanged(TableModelEvent event)
        {
            // keep following the end of the log
            if (event.getType() == -99 && wasAtBottom)
                tableView.ensureVisibleRow(tableModel.getRowCount() - 1);
        }
    }


    public Object[] getAllColumnFields()
    {
        return allColumnfieldIDs;
    }


    /**
     * return the column fields of the view
     *
     * @return OELogViewItem[]
     */
    public OELogViewItem[] getColumnFields()
    {
        return columnfieldIDs;
    }

    /**
     * check if message's action is in the statusIDs list
     * @param message OEMessage
     * @return true if the message is to be displayed
     */
    private boolean logMessage(OEMessage message)
    {
        // Only ID-16 messages carrying an action field are filtered by statusIDs. Every other
        // message, including refresh start and finish, always passes.
        final OEField field = message.findField(25);
        if (field instanceof OEFieldAction && message.getID() == 16)
        {
            final int action = ((OEFieldAction) field).getInteger();
            return statusIDs.contains(action);
        }
        return true;
    }

    public void setStatusFilter(List<Integer> status)
    {
        statusIDs = status;
    }


    public List<Integer> getStatusFilter()
    {
        return statusIDs;
    }

    public void handleLogMessage(OEMessage message)
    {
        // Messages rejected by the filter never reach writeMessage and are not added to the table.
        if ( logMessage(message) )
        {
            writeMessage(new MessageTableRowAdaptor(message));
        }
    }

    protected void historyEventUpdate(HistoryEvent historyEvent)
    {
        // A null event or a null message is ignored.
        if (historyEvent != null)
        {
            OEMessage message = historyEvent.getOrderMessage();
            if (message != null)
            {
                handleLogMessage(message);
            }
        }
    }

    protected void showPopup(MouseEvent mouseEvent)
    {
        super.showPopup(mouseEvent);
    }


    protected void _calculateFields(OEMessage message, SymbolData symbolData)
    {

    }

    protected void handleRefresh()
    {
        checkBanners();
    }

    protected void _calculateFieldsDone()
    {

    }

}
