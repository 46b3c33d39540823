/*
 * Tracks the leg orders of an existing pairs order for a PairsTicket and lets the ticket replace
 * or cancel them. Construction reads the parent ID, pair ID and original leg messages, builds one
 * quantity record per leg, registers for inbound order-entry messages, and starts a target
 * subscription if any leg carries a target ID. Inbound messages whose field 684 equals the parent
 * ID update the matching leg's quantities, latest message and completion, and push those values to
 * the ticket. replaceOrders builds one replace message per leg from that leg's latest message,
 * checks sizes and the pair, and sends each message. dispose unregisters, clears the stored state
 * and stops the target subscription.
 */
package com.rentazo.fa.view.oe.pairsNew;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.log.NStringOutDelegate;
import com.rentazo.fa.data.oe.AlwaysTrueOEMessageVerifier;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.plugin.targetManager.RefreshCompleteListener;
import com.rentazo.fa.plugin.targetManager.TargetPluginService;
import com.rentazo.fa.plugin.targetManager.TargetPluginServiceImpl;
import com.rentazo.fa.view.oe.OEAccountView;
import com.rentazo.fa.view.oe.OEViewLogUtil;
import com.rentazo.fa.view.oe.helpers.ConfirmDeclinedException;
import com.rentazo.fa.view.oe.pairsNew.PairsOrderData.PairsLegOrderData;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class to support PairsTicket functionality.  This class receives inbound OE messages,
 * filters for pairs orders and processes appropriately.
 */
public class PairsOEChangeOrderMessage implements OEMessageReceivedHandler<OEMessageReceivedEvent> {
    /**
     * Event ID used both to register and to remove the listener.
     */
    protected static String oeMessageEventID = "OEMessageReceivedEvent";
    /**
     * Wrapper created in addListeners around this handler. A non-null value means registration
     * happened, and removeListeners resets it so a second call does nothing.
     */
    protected OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;
    PairsTicket ticketView;
    /**
     * Order data the ticket was opened with. It is kept for the target summary, the
     * cancel-both-legs check and the has-targets flag.
     */
    private PairsOrderData origPairsOrderData = null;
    /**
     * Original leg order messages. replaceOrders refuses to run once dispose or setOrders has left
     * this null.
     */
    private Collection<OEMessage> origOrderMessages = null;
    /**
     * Inbound messages are handled only when their field 684 equals this value, and every replace
     * message carries it in that field.
     */
    private String parentOrderID = null;
    /**
     * Kept so replaceOrders can put the existing pair ID back on the edited order data.
     */
    private String pairsOrderID = null;
    /**
     * One record per leg, in the order init read the original messages. getLegOrigSize and
     * isLegOrderComplete index it by position, and processTradeComplete reads entries 0 and 1 as
     * the two legs.
     */
    private List<PairsMsgLegData> legOrderData = new ArrayList<PairsMsgLegData>();
    /**
     * Filled only by createOEMessage and passed to PairsUtil.verifyPairsOrder.
     */
    private List<OEFieldMessage> pairsLegMessageList = new ArrayList<OEFieldMessage>();           // Legs of order
    /**
     * Cleared at the start of each replaceOrders, so messages from an earlier attempt are not
     * resent.
     */
    private List<OEMessage> replaceMessages = new ArrayList<OEMessage>();                        // Leg messages used when replacing orders
    /**
     * Created only when some leg has a target ID; disposed and dropped in dispose.
     */
    private TargetQueryManager targetQueryManager = null;

    /**
     * init fills legOrderData before the listener is registered, so handled messages find the leg
     * records. Target handling runs last because it uses origPairsOrderData, which is set above.
     */
    public PairsOEChangeOrderMessage(PairsTicket pairsTicket, PairsOrderData pairsData) {
        this.ticketView = pairsTicket;
        this.origPairsOrderData = pairsData;
        init(pairsData);
        addListeners();
        checkTargetOrderHandling(pairsData.getPairsLegsOrderData());
    }

    private void addListeners() {
        this.messageListener = OEMessageReceivedListener.newListener(this, this);
        EventRegistry.addListener(oeMessageEventID, this.messageListener);
    }

    private void removeListeners() {
        if (this.messageListener != null) {
            EventRegistry.removeListener(oeMessageEventID, this);
            this.messageListener = null;
        }
    }

    /**
     * For each original leg message, makes a record keyed by field 682 as the leg number, stores
     * the order ID from field 17 and the size, leaves and traded quantities, and shows these on
     * the ticket. Any exception is printed and ends the loop, leaving only the legs read so far.
     */
    private void init(PairsOrderData pairsData) {
        try {
            this.parentOrderID = pairsData.getParentID();
            this.origOrderMessages = pairsData.getOrderMessages();
            pairsOrderID = pairsData.getPairID();
            // getOrders returns origOrderMessages, so a null collection throws here and is caught
            // below.
            for (OEMessage msg : getOrders()) {
                PairsMsgLegData leg = new PairsMsgLegData(msg.getLong(682).getInteger());
                int lvs = PairsUtil.getLeavesQuantity(msg);
                int size = PairsUtil.getQuantity(msg);
                int qtyComplete = PairsUtil.getTradedCumulativeQuantity(msg);
                leg.setOrderID(msg.getString(17));
                leg.setOrigSize(size);
                leg.setLvsSize(lvs);
                leg.setCompletedQty(qtyComplete);
                leg.setCurrentOEMsg(msg);
                ticketView.changeTicketUpdateLegQtyValues(leg.getLegNo(), size, lvs, qtyComplete);
                this.legOrderData.add(leg);
                // Example: a leg sized 100 with 100 traded has 0 leaves, so it is marked complete
                // right away, while later legs may not be loaded yet.
                if (lvs == 0)
                    processTradeComplete(msg);
            }
        } catch (Exception e) {
            NStringOutDelegate.NStringOut.printException(e);
        }
    }

    /**
     * After this, parentOrderID is null, so handleMessage's filter lets no message through.
     * ticketView and legOrderData are also null.
     */
    public void dispose() {
        removeListeners();
        if (this.origOrderMessages != null) {
            this.origOrderMessages.clear();
            this.origOrderMessages = null;
        }
        if (this.legOrderData != null) {
            this.legOrderData.clear();
            this.legOrderData = null;
        }
        if (targetQueryManager != null) {
            targetQueryManager.dispose();
            targetQueryManager = null;
        }
        this.ticketView = null;
        this.parentOrderID = null;
    }

    /**
     * Builds one replace message per leg and queues it in replaceMessages. Returns false as soon
     * as a leg has no matching record or its new size is below what has executed; messages built
     * for earlier legs stay queued.
     */
    private boolean createOEMessageOld(PairsOrderData pairsOrderData) {
        List<PairsLegOrderData> legList = pairsOrderData.getPairsLegsOrderData();

        // The parent message serves only as a template for PairsUtil.addLegFieldsToMessage and is
        // not sent.
        final OEMessage tempHeader = PairsUtil.createParentOrderMessage(pairsOrderData);

        // Iterate the legs, creating a replace message for each leg
        for (PairsLegOrderData leg : legList) {
            final int legIndex = leg.getLegIndex();

            // Make sure user is not trying to change order to size below what's been executed
            // Pull source message
            OEMessage sourceMessage = getSourceMessage(legIndex + 1);   // Pairs uses legIndex + 1, Source message uses leg no
            // legIndex is zero-based while leg numbers are not, so legIndex 0 looks up leg number
            // 1. No match abandons the whole replace.
            if (sourceMessage == null)
                return false;

            // Create leg message
            OEMessage legMessage = DataOEMessageFactory.createOEMessage(23, sourceMessage.findField(60));   // Leg message
            // The leg message is created from the source's field 60. It then gets action 9
            // (commented as replace), the connection ID and the settings ID.
            legMessage.addField(new OEFieldAction(9));    // replace leg
            legMessage.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
            legMessage.addField(OESettingsData.getIDNum());
            // The replace addresses the live order by copying its field 17. Field 29 is copied
            // from the source, overwriting any field 29 already present.
            OEFieldOrderID orderID = new OEFieldOrderID(sourceMessage.findField(17));
            legMessage.addField(orderID);
            legMessage.replaceField(sourceMessage.findField(29));

            // Add leg specific fields
            PairsUtil.addLegFieldsToMessage(pairsOrderData, leg, legIndex, tempHeader, legMessage);

            // add in symbol fields
            PairsUtil.addSymbolFields(legMessage, leg.getLegSymbolData());

            // User data fields
            PairsUtil.addUserData(pairsOrderData.getRefID(), legMessage);

            // account fields
            PairsUtil.replaceAccountFields(sourceMessage, legMessage);

            // Add remaining fields
            legMessage.addField(new OEFieldLong(796, sourceMessage.getLongValue(22).longValue()));

            // Field 796 gets the source's field 22, which verifyNewQty reads as order size. Field
            // 37 gets the live order's current leaves.
            long currentLeaves = PairsUtil.getLeavesQuantity(sourceMessage);
            legMessage.addField(new OEFieldLong(37, currentLeaves));
            legMessage.addField(new OEFieldString(684, this.parentOrderID));

            // Append some original order fields
            appendSomeOriginalFields(legMessage, sourceMessage);

            if (!verifyNewQty(sourceMessage, legMessage))           // Verify new order size is not less than qty already executed
                return false;

            // A mismatch is only logged with a stack trace; the message is still queued.
            verifySymbolExchange(sourceMessage, legMessage);

            // OK
            this.replaceMessages.add(legMessage);
        }
        return true;
    }

    /**
     * Append some original order fields to the replace message
     */
    private void appendSomeOriginalFields(OEMessage legMessage, OEMessage sourceMessage) {

        // These deletes act on the source message itself, which is the leg's stored latest
        // message, so the fields are gone from it afterward too. Only what remains is appended to
        // the leg message.
        sourceMessage.deleteAllField(174);
        sourceMessage.deleteAllField(238);
        sourceMessage.deleteAllField(143);
        sourceMessage.deleteAllField(301);
        sourceMessage.deleteAllField(65360);
        sourceMessage.deleteAllField(63);

        legMessage.append(sourceMessage, false);
    }

    /**
     * Builds a single parent message that carries each leg message embedded as an OEFieldMessage.
     * The first leg's symbol fields go on the parent, and the legs pass through
     * updateChangeMessage before being embedded. Returns null if any leg fails those checks.
     */
    private OEMessage createOEMessage(PairsOrderData pairsOrderData) {
        List<PairsLegOrderData> legList = pairsOrderData.getPairsLegsOrderData();

        final OEMessage orderMessage = PairsUtil.createParentOrderMessage(pairsOrderData);

        // Iterate the legs, creating an order message for each leg
        // The legs are then added to header as fields
        for (PairsLegOrderData leg : legList) {
            final int legIndex = leg.getLegIndex();

            // Only the leg at index 0 supplies symbol fields to the parent.
            if (legIndex == 0) {
                PairsUtil.addSymbolFields(orderMessage, leg.getLegSymbolData());
            }

            OEMessage legMessage = PairsUtil.createLegOEMessage(pairsOrderData, leg, orderMessage, legIndex);

            // OK
            this.replaceMessages.add(legMessage);
        }
        // Legs are embedded only after every one passes updateChangeMessage, so a failure leaves
        // the parent with no leg fields. The embedded bytes are also recorded in
        // pairsLegMessageList.
        if (updateChangeMessage(orderMessage)) {
            for (OEMessage legMsg : this.replaceMessages) {
                OEFieldMessage legFieldMessage = new OEFieldMessage(legMsg.getBytes());
                pairsLegMessageList.add(legFieldMessage);
                orderMessage.addField(legFieldMessage);
            }

            // Add parentCLOrdID field
            orderMessage.addField(new OEFieldString(684, this.parentOrderID));
        }
        else
            return null;

        return orderMessage;
    }

    /**
     * Marks the parent as a replace. Then, for each queued leg, finds the live order by the leg's
     * field 682 number and copies in its order ID, leaves, field 29, account fields and the parent
     * ID. Returns false on a missing live order or a size below the executed quantity; legs
     * handled earlier stay modified.
     */
    private boolean updateChangeMessage(OEMessage oeMessage) {
        oeMessage.addField(new OEFieldAction(9));    // replace order
        oeMessage.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
        oeMessage.addField(OESettingsData.getIDNum());
        for (OEMessage legMsg : this.replaceMessages) {
            // Here the leg number is read from the built message rather than derived as legIndex +
            // 1.
            final int msgLegNo = legMsg.getLong(682).getInteger();

            // Make sure user is not trying to change order to size below what's been executed
            // Pull source message
            OEMessage sourceMessage = getSourceMessage(msgLegNo);
            if (sourceMessage == null)
                return false;
            legMsg.addField(new OEFieldAction(9));    // replace leg
            // replaceField overwrites any order ID already on the built leg with the live order's
            // ID.
            legMsg.replaceField(new OEFieldOrderID(sourceMessage.findField(17)));
            legMsg.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
            legMsg.addField(OESettingsData.getIDNum());

            legMsg.addField(new OEFieldLong(37, PairsUtil.getLeavesQuantity(sourceMessage)));
            legMsg.replaceField(sourceMessage.findField(29));

            PairsUtil.replaceAccountFields(sourceMessage, legMsg);

            legMsg.addField(new OEFieldLong(796, sourceMessage.getLongValue(22).longValue()));
            legMsg.addField(new OEFieldLong(37, PairsUtil.getLeavesQuantity(sourceMessage)));
            legMsg.addField(new OEFieldString(684, this.parentOrderID));

            if (!verifyNewQty(sourceMessage, legMsg))           // Verify new order size is not less than qty already executed
                return false;

            verifySymbolExchange(sourceMessage, legMsg);
        }
        return true;
    }

    /**
     * Linear search by leg number. Returns that leg's latest message, which processTrade and
     * processTradeComplete keep current, or null if no leg matches.
     */
    private OEMessage getSourceMessage(int msgLegNo) {
        for (PairsMsgLegData leg : this.legOrderData) {
            if (leg.getLegNo() == msgLegNo)
                return leg.getCurrentOEMsg();
        }
        return null;
    }

    /**
     * Requires the original orders, keeps the pair ID, rebuilds the per-leg replace messages and
     * runs the pairs verification. Then it sends each leg message separately. Any failure returns
     * false before the first send, so nothing goes out unless every leg was built and verified.
     */
    public boolean replaceOrders(PairsOrderData orderData) {
        if (this.origOrderMessages == null) {
            NStringOutDelegate.NStringOut.println("Pairs can not process change order: Original orders not available");
            return false;
        }

        orderData.setPairID(pairsOrderID);      // Keep the existing pair ID

        this.replaceMessages.clear();
        if (!createOEMessageOld(orderData))
            return false;

        if (!PairsUtil.verifyPairsOrder(this.ticketView, this.replaceMessages, orderData, pairsLegMessageList))
            return false;

        for (OEMessage replaceMessage : this.replaceMessages) {
            // One send per leg; the parent template is never sent on this path.
            OEServerConnection.sendMessage(replaceMessage, new AlwaysTrueOEMessageVerifier());
        }
        return true;
    }

    /**
     * Verify the orginal orders symbol and exchange match the new order
     */
    private void verifySymbolExchange(OEMessage sourceMessage, OEMessage replaceMessage) {
        // Symbols are compared ignoring case. Both checks only log; the caller queues the message
        // either way.
        if (!sourceMessage.getSymbol().equalsIgnoreCase(replaceMessage.getSymbol()))
            NStringOutDelegate.NStringOut.stackTrace("Pairs Change Order symbols do not match: ");

        if (sourceMessage.getLongValue(29).intValue() != replaceMessage.getLongValue(29).intValue())
            NStringOutDelegate.NStringOut.stackTrace("Pairs Change Order exchanges do not match: ");
    }

    /**
     * return true if new order message size is not less than the cumulative quantity of the order currently executed.  Otherwise, show
     * error message and return false
     */
    private boolean verifyNewQty(OEMessage sourceMessage, OEMessage replaceMessage) {

        // With no source message there is nothing to compare against, so the check passes.
        if (sourceMessage == null)
            return true;          // Don't have original order data to validate, assume OK

        // Field 438 of the source is read as the executed quantity, and field 22 of the replace as
        // the new size; if either field is missing the check passes. Example: 40 executed with a
        // new size of 30 shows the error and returns false. A new size of 40 passes, because only
        // a strictly smaller size is refused.
        OEField executedQtyField = sourceMessage.findField(438);
        if (executedQtyField != null) {
            int executedQty = executedQtyField.getDataAsInt();

            OEField newQtyField = replaceMessage.findField(22);
            if (newQtyField != null) {
                int newQty = newQtyField.getDataAsInt();
                if (newQty < executedQty) {
                    // Cannot edit order.  size to less than the size executed.
                    OEViewLogUtil.showErrorMessage("message.error.cannot.edit.size.down", this.ticketView);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Called for every received order-entry event. The field 684 check keeps only this pair's
     * messages, and of those only ones with an action field (25) are processed, after the message
     * is logged.
     */
    @Override
    public void handleMessage(OEMessageReceivedEvent e) {
        OEMessage message = e.getMessage();

        // Filter for pairs messages
        if (this.parentOrderID != null && this.parentOrderID.equals(message.getString(684))) {
            final OEField actionField = message.findField(25);
            NStringOutDelegate.NStringOut.println("pairs_cxl/repl: message received, orderID = " + message.getString(17) + ", action = " + actionField);

            if (actionField != null)
                processMessage(message, actionField.getDataAsInt());
        }
    }

    /**
     * The listed action codes all go to processTradeComplete, which can mark a leg complete.
     * Action 99 only refreshes quantities, and every other action is ignored.
     */
    private void processMessage(OEMessage message, int action) {
        switch (action) {
            case 6:
            case 13:
            case 14:
            case 65113:
            case 65315:
            case 65316:
                processTradeComplete(message);
                break;

            case 99:          // trade
                processTrade(message);
                break;

            default:
                break;
        }
    }

    /**
     * Finds the leg whose number matches the message's field 682, stores its new quantities and
     * the message, and updates the ticket. Completion is not set here: a leg whose leaves reach
     * zero by trade stays incomplete until a completion action arrives.
     */
    private void processTrade(OEMessage message) {
        if (!this.legOrderData.isEmpty()) {
            final int msgLegNo = message.getLong(682).getInteger();
            final int legLvsQty = PairsUtil.getLeavesQuantity(message);
            final int legOrigQty = PairsUtil.getQuantity(message);
            final int qtyComplete = PairsUtil.getTradedCumulativeQuantity(message);

            // Only the first leg with a matching number is updated.
            for (Iterator iterator = this.legOrderData.iterator(); iterator.hasNext(); ) {
                PairsMsgLegData leg = (PairsMsgLegData) iterator.next();
                final int legNo = leg.getLegNo();

                if (legNo == msgLegNo) {
                    leg.setLvsSize(legLvsQty);
                    leg.setOrigSize(legOrigQty);
                    leg.setCompletedQty(qtyComplete);
                    leg.setCurrentOEMsg(message);

                    this.ticketView.changeTicketUpdateLegQtyValues(msgLegNo, legOrigQty, legLvsQty, qtyComplete);
                    break;
                }
            }
        }
    }

    /**
     * Makes the same update as processTrade and also marks the leg completed when leaves are zero
     * or below. Then it checks the first two leg records: both complete marks the ticket trade
     * completed, one marks it partially completed, and none leaves the ticket as it is.
     */
    private void processTradeComplete(OEMessage message) {
        final int msgLegNo = message.getLong(682).getInteger();
        final int legLvsQty = PairsUtil.getLeavesQuantity(message);
        final int legOrigQty = PairsUtil.getQuantity(message);
        final int qtyComplete = PairsUtil.getTradedCumulativeQuantity(message);

        for (PairsMsgLegData leg : this.legOrderData) {
            final int legNo = leg.getLegNo();

            if (legNo == msgLegNo) {
                leg.setLvsSize(legLvsQty);
                leg.setOrigSize(legOrigQty);
                leg.setCompletedQty(qtyComplete);
                leg.setCurrentOEMsg(message);
                // A completion message that still shows leaves, for example 30 of 100, updates
                // quantities but leaves the leg incomplete.
                leg.setIsCompleted(legLvsQty <= 0);

                this.ticketView.changeTicketUpdateLegQtyValues(msgLegNo, legOrigQty, legLvsQty, qtyComplete);
                break;
            }
        }
        // Index 0 is read directly, so at least one leg record must exist. During init, the
        // current leg was added just before this call.
        boolean leg1Complete = this.legOrderData.get(0).getIsCompleted();
        // The second leg may not be loaded yet while init is still running
        boolean leg2Complete = this.legOrderData.size() > 1 && this.legOrderData.get(1).getIsCompleted();
        // Both complete
        if (leg1Complete && leg2Complete)
            this.ticketView.changeTicketTradeCompleted();
        else if (leg1Complete || leg2Complete)
            this.ticketView.changeTicketTradePartialCompleted();
    }

    /**
     * Redraws the ticket's target summary from the original order data. Runs when targets are
     * first found and on each target add, remove or update.
     */
    private void targetsChanged() {
        this.ticketView.updateTargetSummary(this.origPairsOrderData);
    }

    /**
     * Cancels only the legs not yet completed, using the extra true argument when the order's algo
     * strategy says to cancel both leg orders. Returns false only when the user declines the
     * confirmation; other exceptions propagate.
     */
    public boolean sendCancel() {
        boolean retval = true;

        try {
            if (this.origPairsOrderData.getAlgoStrategy().isCancelBothLegOrders())
            {
                OEAccountView.cancelMultiLeg(this.ticketView, getCurrentOEMessages(), true);
            } else {
                OEAccountView.cancelMultiLeg(this.ticketView, getCurrentOEMessages());
            }
        } catch (ConfirmDeclinedException e) {
            retval = false;
        }
        return retval;
    }

    /**
     * Latest message of each leg not marked completed. Legs with zero leaves but no completion
     * message are still included.
     */
    private Collection<OEMessage> getCurrentOEMessages() {
        final Collection<OEMessage> messages = new ArrayList<OEMessage>();

        for (PairsMsgLegData leg : this.legOrderData) {
            if (!leg.getIsCompleted())
                messages.add(leg.getCurrentOEMsg());
        }
        return messages;
    }

    /**
     * Returns the stored collection itself, the same one that init iterates and dispose clears.
     */
    public Collection<OEMessage> getOrders() {
        return this.origOrderMessages;
    }

    /**
     * Setting null here makes replaceOrders refuse changes.
     */
    public void setOrders(final Collection<OEMessage> orderMap) {
        this.origOrderMessages = orderMap;
    }

    // Inner class to contain leg specific order data
    private final class PairsMsgLegData {
        /**
         * Leg number from the order's field 682, fixed for the record's life. getSourceMessage,
         * processTrade and processTradeComplete match legs on it.
         */
        private final int legNo;
        private String orderID = null;

        /**
         * Size, leaves and traded quantity as last reported for the leg.
         */
        private int origSize = 0;
        private int lvsSize = 0;
        private int completed = 0;
        /**
         * Set only by processTradeComplete. It decides which legs sendCancel includes and whether
         * the ticket shows completed or partial.
         */
        private boolean isCompleted = false;

        /**
         * Latest message for the leg, replaced on each trade or completion message, and used as
         * the base for replace orders.
         */
        private OEMessage currentOEMsg = null;

        public PairsMsgLegData(int legNo) {
            this.legNo = legNo;
        }

        public int getLegNo() {
            return this.legNo;
        }

        public void setOrderID(String orderID) {
            this.orderID = orderID;
        }

        public String getOrderID(String orderID) {
            return this.orderID;
        }

        public void setOrigSize(int origSize) {
            this.origSize = origSize;
        }

        public int getOrigSize() {
            return this.origSize;
        }

        public void setLvsSize(int lvsSize) {
            this.lvsSize = lvsSize;
        }

        public int getLvsSize() {
            return this.lvsSize;
        }

        public void setCompletedQty(int completedQty) {
            this.completed = completedQty;
        }

        public int getCompletedQty() {
            return this.completed;
        }

        public void setIsCompleted(boolean completed) {
            this.isCompleted = completed;
        }

        public boolean getIsCompleted() {
            return this.isCompleted;
        }

        public void setCurrentOEMsg(OEMessage msg) {
            this.currentOEMsg = msg;
        }

        public OEMessage getCurrentOEMsg() {
            return this.currentOEMsg;
        }
    }

    /**
     * legIndex is a position in legOrderData, in init's reading order, not the field 682 leg
     * number. An index past the end throws IndexOutOfBoundsException.
     */
    public int getLegOrigSize(int legIndex) {
        PairsMsgLegData legData = this.legOrderData.get(legIndex);
        return legData.getOrigSize();
    }

    /**
     * Uses the same positional lookup as getLegOrigSize.
     */
    public boolean isLegOrderComplete(int legIndex) {
        PairsMsgLegData legData = this.legOrderData.get(legIndex);
        return legData.getIsCompleted();
    }

    /**
     * Checks whether any of the basket legs have targets.
     * For any legs with targets, create subscription to target plugin.
     */
    private void checkTargetOrderHandling(List<PairsOrderData.PairsLegOrderData> legList) {
        // A leg counts as having a target when its message has field 36903. The flag is stored on
        // the order data before the summary is drawn.
        boolean hasTargets = false;
        for (PairsLegOrderData legData : legList) {
            Long targetId = legData.getLegOEMessage().getLongValue(36903);
            if (targetId != null) {
                hasTargets = true;
            }
        }
        origPairsOrderData.setHasTargets(hasTargets);
        if (hasTargets) {
            // The summary is drawn once here, before the subscription delivers any target.
            targetsChanged();
            targetQueryManager = new TargetQueryManager();
            targetQueryManager.startTargetListener(legList);
        }
    }

    /**
     * Owns one target plugin service and registers as its list listener at construction. Once
     * every leg has symbol data, it subscribes to the legs' targets and maps each target ID to its
     * leg, so each added, updated or removed target reaches the right leg and redraws the summary.
     */
    private class TargetQueryManager implements RefreshCompleteListener, TargetPluginServiceImpl.TargetListListener {
        TargetPluginService targetService = null;
        /**
         * Key of the active subscription; 0 means none.
         */
        long targetListSubscriptionKey = 0L;
        /**
         * Maps target ID (field 36903 of each leg message) to its leg; emptied and refilled on
         * each subscribe.
         */
        HashMap<Long, PairsLegOrderData> targetLegMap = new HashMap<Long, PairsLegOrderData>();
        /**
         * Lets dispose tear down only once, and makes callbacks ignore targets after dispose.
         */
        AtomicBoolean disposed = new AtomicBoolean(false);

        public TargetQueryManager() {
            this.targetService = new TargetPluginServiceImpl(true);
            this.targetService.addTargetListListener(this);
        }

        /**
         * Starts one symbol-data waiter per leg, and each completion subscribes once all legs have
         * symbol data. If the legs already have it, subscribe runs inside this loop once per leg,
         * and because subscribe unsubscribes first, only the last subscription stays.
         */
        public void startTargetListener(final List<PairsLegOrderData> legList) {
            for (PairsLegOrderData legData : legList) {
                new LegSymbolDataListener(legData, new RequestCompleteListener<PairsLegOrderData>() {
					@Override
					public void handleRequestComplete(PairsLegOrderData legData, int ccode) {
						if (hasAllLegSymbolData(legList)) {
							subscribe(legList);
						}
					}
				});
            }
        }

        /**
         * False if any leg lacks symbol data; an empty list gives true.
         */
        private boolean hasAllLegSymbolData(List<PairsLegOrderData> legList) {
            for (PairsLegOrderData legData : legList) {
                SymbolData sd = legData.getLegSymbolData();
                if (sd == null) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Drops the previous subscription, then gathers symbol data, target IDs and an account
         * name from the legs. Subscribes only when every leg has a message, symbol data and an
         * account. Otherwise it logs and stays unsubscribed, although the map keeps the entries
         * added before the gap.
         */
        public void subscribe(List<PairsLegOrderData> legList) {
            unsubscribe();

            List<SymbolData> sdList = new ArrayList<SymbolData>();
            String accountName = null;
            boolean allTargetDataValid = true;
            for (PairsLegOrderData legData : legList) {
                OEMessage order = legData.getLegOEMessage();
                if (order != null) {
                    SymbolData sd = legData.getLegSymbolData();
                    if (sd != null) {
                        sdList.add(sd);
                        Long targetId = order.getLongValue(36903);
                        targetLegMap.put(targetId, legData);

                        OEMessageAccount account = PairsUtil.getAccountMessage(order);
                        if (account != null) {
                            try {
                                // The name from the last leg that supplies one is used. An
                                // exception is printed and keeps the earlier value.
                                accountName = account.getAccountName();
                            } catch (Exception e) {
                                StringOut.printException(e);
                            }
                        } else {
                            allTargetDataValid = false;
                        }
                    } else {
                        allTargetDataValid = false;
                    }
                } else {
                    allTargetDataValid = false;
                }
            }
            if (allTargetDataValid == false) {
                StringOut.println("Unable to subscribe to targets - missing target information or symbol data");
            } else {
                // A fresh key is fetched for each subscription and kept so unsubscribe can cancel
                // it.
                this.targetListSubscriptionKey = this.targetService.getTargetListSubscriptionKey();
                this.targetService.subscribeTargetList(this.targetListSubscriptionKey, sdList, accountName, this);
            }
        }

        /**
         * The key is cleared before the service call, so a repeated call does not cancel the same
         * key twice. The map is emptied, so old targets no longer match any leg.
         */
        private void unsubscribe() {
            long lastSubscriptionKey = this.targetListSubscriptionKey;
            this.targetListSubscriptionKey = 0L;
            if (this.targetService != null && lastSubscriptionKey != 0L) {
                StringOut.println("PairsChangeOrderMessage unsubscribing target query for key: " + lastSubscriptionKey);
                this.targetService.unsubscribeTargetList(lastSubscriptionKey);
            }
            if (this.targetLegMap != null) {
                this.targetLegMap.clear();
            }
        }

        /**
         * compareAndSet lets only the first call unsubscribe, detach this listener and dispose the
         * service.
         */
        public void dispose() {
            if (this.disposed.compareAndSet(false, true)) {
                unsubscribe();

                if (this.targetService != null) {
                    this.targetService.removeTargetListListener(this);
                    this.targetService.dispose();
                    this.targetService = null;
                }
            }
        }

        /**
         * After dispose, no target maps to a leg.
         */
        private PairsLegOrderData getTargetLegData(NTarget target) {
            if (this.disposed.get() == false) {
                Long targetID = target.getTargetID();
                return targetLegMap.get(targetID);
            } else {
                return null;
            }
        }

        /**
         * Gives the target its leg's symbol data, attaches it to the leg and redraws the summary.
         * Targets not in the map are ignored.
         */
        @Override
        public void addTarget(NTarget target) {
            if (this.disposed.get() == false) {
                StringOut.println(target.getOEMessage());
                PairsLegOrderData legData = getTargetLegData(target);
                if (legData != null) {
                    target.setSymbolData(legData.getLegSymbolData());
                    legData.setTarget(target);
                    targetsChanged();
                }
            }
        }

        /**
         * Detaches the leg's target; unmapped targets are ignored as in addTarget.
         */
        @Override
        public void removeTarget(NTarget target) {
            if (this.disposed.get() == false) {
                PairsLegOrderData legData = getTargetLegData(target);
                if (legData != null) {
                    legData.setTarget(null);
                    targetsChanged();
                }
            }
        }

        /**
         * The leg is found by the new target's ID, and the new target replaces the old one on that
         * leg.
         */
        @Override
        public void updateTarget(NTarget oldTarget, NTarget target) {
        	StringOut.println(target.getOEMessage());
            if (this.disposed.get() == false) {
                PairsLegOrderData legData = getTargetLegData(target);
                if (legData != null) {
                    target.setSymbolData(legData.getLegSymbolData());
                    legData.setTarget(target);
                    targetsChanged();
                }
            }
        }

        @Override
        public void refreshComplete(int statusCode) {
        }
    }

    /**
     * LegSymbolDataListener provides a means of waiting for and getting Symbol
     * Data. If the leg SymbolData is already available, returns the data without
     * creating a listener
     */
    private static class LegSymbolDataListener implements NSymbolChangedListener {
        /**
         * Held only while waiting; both fields are nulled once symbol data arrives.
         */
        private PairsLegOrderData legData = null;
        private RequestCompleteListener<PairsLegOrderData> completeListener;

        /**
         * If the leg already has symbol data, the callback runs at once inside the constructor
         * with code 0 and nothing is registered. Otherwise this object registers with the master
         * user's portfolio for the leg's subscribe string.
         */
        public LegSymbolDataListener(PairsLegOrderData inLegData, RequestCompleteListener<PairsLegOrderData> listener) {
            SymbolData sd = inLegData.getLegSymbolData();
            if (sd == null) {
                this.legData = inLegData;
                this.completeListener = listener;
                SymbologyInfo symbologyInfo = new SymbologyInfo(legData.getLegSubscribeStr());
                UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, this);
            } else {
                // return the symbol data without creating a listener
                listener.handleRequestComplete(inLegData, 0);
            }
        }

        @Override
        public int getChangeTypeMask() {
            // symbolChanged reacts only to events whose type has the bit with value 1 set,
            // matching this mask.
            return 1;
        }

        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            // Takes the pending leg and callback and clears both fields before calling back.
            // Symbol data is stored only when the event carries some, but the callback runs either
            // way with code 0, so hasAllLegSymbolData may still find it missing.
            if ((event.getType() & 1) != 0) {
                PairsLegOrderData data = this.legData;
                this.legData = null;
                RequestCompleteListener<PairsLegOrderData> listener = this.completeListener;
                this.completeListener = null;
                SymbolData symbolData = event.getSymbolData();
                if (symbolData != null) {
                    data.setLegSymbolData(symbolData);
                }
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, this);

                listener.handleRequestComplete(data, 0);
            }
        }
    }
}
