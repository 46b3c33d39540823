/*
 * Wraps an order message about a target order as a notification row. The constructor stores an
 * ImmutableOrderMessage copy and classifies it once into a NotifyDescription: cancel, replace,
 * new, canceled, pending modify, pending cancel, or plain modify. getValue maps column ids to
 * display values read from that stored message, and uses negative ids for columns that no message
 * field backs. sendAcceptMessage, sendRejectMessage and sendRejectAndRemove send responses through
 * OEServerConnection or TargetUtil and set the accepted and removed flags, which isAccepted,
 * isRemoved and compareTo read. Field helpers return "", 0 or 0.0 when a field is missing, so
 * display code never gets null.
 */
package com.rentazo.fa.view.oe.target.notify;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.oe.target.notify.NotifyMessage;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.OEUtil;

import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A wrapper for an OrderMessage representing a change in a Target order.
 */
public class TargetNotifyMessage implements NotifyMessage, Comparable<TargetNotifyMessage> {
    /**
     * Resolves every localized text constant below once, when the class loads.
     */
    static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);

    /**
     * These column ids are negative, which keeps them apart from the positive field ids that
     * getValue also switches on. If one matched a real field id, getValue would never reach
     * findField for that field.
     */
    public static final int NOTIFY_EVENT_TYPE_ID = -100;
    public static final int NOTIFY_ACCEPT_ID = -101;
    public static final int NOTIFY_MANAGE_ID = -102;
    public static final int NOTIFY_INSTRUCTIONS_ID = -103;
    public static final int NOTIFY_REJECT_ID = -104;

    public static final String NOTIFY_ACCEPTED_STATE_CHANGED = "notify.accepted.state.changed";
    public static final String NOTIFY_SYMBOL_CHANGED = "notify.symbol.changed";
    public static final String NOTIFY_PORTFOLIO_CHANGED = "notify.portfolio.changed";
    public static final String NOTIFY_TARGET_STATE_CHANGED = "notify.target.state.changed";
    public static final String NOTIFY_ASSIGNED_USER_CHANGED = "notify.assigned.user.changed";
    public static final String NOTIFY_USERNAME_REF_CHANGED = "notify.username.ref.changed";
    public static final String NOTIFY_ACCOUNT_NUMBER_CHANGED = "notify.account.number.changed";
    public static final String NOTIFY_PRICE_CHANGED = "notify.price.changed";
    public static final String NOTIFY_CURRENCY_CHANGED = "notify.currency.changed";
    public static final String NOTIFY_SHARES_CHANGED = "notify.shares.changed";
    public static final String NOTIFY_DATETIME_RECEIVED_CHANGED = "notify.datetime.received.changed";
    public static final String NOTIFY_PORTFOLIO_TARGET_ID_CHANGED = "notify.portfolio.target_id.changed";
    public static final String NOTIFY_PORTFOLIO_TARGET_TERM_CHANGED = "notify.portfolio.target_term.changed";
    public static final String NOTIFY_PORTFOLIO_TARGET_INFO_CHANGED = "notify.portfolio.target_info.changed";
    public static final String NOTIFY_SIDE_CHANGED = "notify.side.changed";

    public static final String NOTIFY_EVENT_TYPE_CHANGED = "notify.event.type.changed";
    public static final String NOTIFY_INSTRUCTIONS_CHANGED = "notify.instructions.changed";
    public static final String NOTIFY_MODIFY_USER = "notify.modify.user";
    public static final String NOTIFY_ACCEPT_CHANGED = "notify.accept.changed";
    public static final String NOTIFY_MANAGE_CHANGED = "notify.dismiss.changed";
    public static final String NOTIFY_REJECT_CHANGED = "notify.reject.changed";
    public static final String NOTIFY_CLEAR_CHANGED = "notify.clear.changed";

    /**
     * The texts are looked up at class load. NOTIFY_TARGET_CANCELED is also used as a marker:
     * isCanceled compares the stored description to it with equals.
     */
    public static final String NOTIFY_CHG_INSTRUCTIONS_TEXT = STRINGS.getResourceString("tm.target.change.instruction");
    public static final String NOTIFY_REJECT_TEXT = STRINGS.getResourceString("tm.target.reject");
    public static final String NOTIFY_CLEAR_TEXT = STRINGS.getResourceString("tm.target.clear");
    public static final String NOTIFY_ACCEPT_TEXT = STRINGS.getResourceString("tm.notify.target.accept.field.title");
    public static final String NOTIFY_MANAGE_TEXT = STRINGS.getResourceString("tm.target.manage");
    public static final String NOTIFY_CANCEL_REQUEST_TEXT = STRINGS.getResourceString("tm.target.cancel.request");
    public static final String NOTIFY_NEW_TARGET_TEXT = STRINGS.getResourceString("tm.target.notify.new");
    public static final String NOTIFY_TARGET_CANCELED = STRINGS.getResourceString("tm.target.notify.canceled");
    static final String READY = STRINGS.getString("target.status.ready");
    static final String COMPLETED = STRINGS.getString("target.status.completed");
    static final String CANCELED = STRINGS.getString("target.status.canceled");


    static final String NOTIFY_EVENT_CANCEL_TEXT = STRINGS.getString("tm.target.notify.event.cancel");
    static final String NOTIFY_EVENT_REPLACE_TEXT = STRINGS.getString("tm.target.notify.event.replace");
    static final String NOTIFY_EVENT_MODIFY_TEXT = STRINGS.getString("tm.target.notify.event.modify");
    static final String NOTIFY_EVENT_PEND_MODIFY_TEXT = STRINGS.getString("target.status.modify.pend.status");
    static final String NOTIFY_EVENT_PEND_CANCEL_TEXT = STRINGS.getString("target.status.cancel.pend.status");
    static final String NOTIFY_EVENT_NEW_TEXT = STRINGS.getString("tm.target.notify.event.new");


    /**
     * Every getter reads from this stored message. It never changes after the constructor, so the
     * classification and the displayed values stay consistent with each other.
     */
    private final OrderMessage orderMessage;

    /**
     * Computed once in the constructor. getEventType returns it and isCanceled tests it, so
     * neither reflects later changes.
     */
    private final NotifyDescription notifyDescription;

    /**
     * Set to true only by sendAcceptMessage. isAccepted reads it only for cancel, replace and
     * pending-target messages.
     */
    private final AtomicBoolean isAccepted = new AtomicBoolean(false);
    /**
     * Set by sendAcceptMessage, sendRejectAndRemove and removeEvent, and never reset.
     * AtomicBoolean lets these flags be set and read from different threads without locking.
     */
    private final AtomicBoolean isRemoved = new AtomicBoolean(false);

    /**
     * Used by getChangeTime to render hours, minutes, seconds and time zone.
     */
    final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss zzz");

    public TargetNotifyMessage(final OrderMessage orderMessage) {

        // This assignment must come first, because calculateNotifyEventDescription reads
        // this.orderMessage and would otherwise see null.
        this.orderMessage = ImmutableOrderMessage.copyOf(orderMessage);
        notifyDescription = calculateNotifyEventDescription();

    }

    /**
     * Determines whether this is a cancel or replace request
     */
    public boolean isCancelReplaceRequest() {

        // True for the ids that isCancelRequest (805) and isReplaceRequest (782) test, so this
        // equals isCancelRequest() || isReplaceRequest().
        boolean isCancelReplaceRequest = false;

        int msgId = orderMessage.getID();

        if (msgId == 805 || msgId == 782) {
            isCancelReplaceRequest = true;
        }

        return isCancelReplaceRequest;
    }

    @Override
    public Object getValue(final int id) {
        // An unknown id whose field is absent yields "". priceBase and serverPriceBase are only
        // used by case 61, which overwrites both before using them.
        Object value = "";
        int priceBase = 22;
        int serverPriceBase = -1;

        switch (id) {
            case NOTIFY_EVENT_TYPE_ID:
                value = getEventType();
                break;

            // The accept, manage and reject columns return the message itself rather than a field
            // value, which gives the caller access to methods such as sendAcceptMessage and
            // sendRejectMessage.
            case NOTIFY_ACCEPT_ID:
                value = this;
                break;
            case NOTIFY_MANAGE_ID:
                value = this;
                break;
            // Shows the description text chosen in calculateNotifyEventDescription, for example
            // NOTIFY_CANCEL_REQUEST_TEXT for an 805 message.
            case NOTIFY_INSTRUCTIONS_ID:
                value = getEventType().getDescription();
                break;
            case NOTIFY_REJECT_ID:
                value = this;
                break;

            // Id 112 does not show field 112 directly: getChangeTimeField picks the later of
            // fields 110 and 112.
            case 112:
                value = getChangeTime();
                break;

            // The price is formatted from the server price base and the message's own base (field
            // 350, or 22 when absent).
            case 61:

                value = getPrice();
                priceBase = getPriceBase();
                serverPriceBase = getServerPriceBase();

                value = NumberFormatUtil.roundDoubleToDollarDisplay(getPrice(), serverPriceBase, priceBase);
                break;

            case 22:

                value = getShares();
                break;

            case 19:
                value = getSymbol();
                break;

            case 60:
                value = getAccountNumber();
                break;

            case 348:

                value = getCurrency();
                break;

            // Id 145 is resolved through the account collection rather than read from a field, and
            // gives "" when no account matches.
            case 145:
                value = getAccountShortName();
                break;

            case 717:
                value = getPortfolioName();
                break;

            case 517:
                value = getAssignedUser();
                break;

            case 891:
                value = getUsernameRef();
                break;

            case 31:
                value = getTermDisplayString();
                break;

            // Goes through getTargetState, so replace and cancel requests show their fixed states
            // instead of field 36904.
            case 36904:
                value = getFormattedTargetState();
                break;

            default:
                // Any other id falls back to the field's toString. For example,
                // getAccountShortName reads id 24 this way.
                final OEField field = orderMessage.findField(id);
                if (field != null) {
                    value = field.toString();
                }
                break;
        }

        return value;
    }

    /**
     * Calculate the description we need to display. This is done once and isn't recalculated
     * after that.
     */
    private NotifyDescription calculateNotifyEventDescription() {

        // Precedence follows the order of these checks. A message has a single ID, so at most one
        // of the cancel and replace checks fires. After that, each check runs only while builder
        // is still null: new target, then canceled state, then pending modify, then pending
        // cancel, then plain modify. For example, a message with field 36953 true and state 36914
        // becomes NEW, not the canceled case.
        NotifyDescription.Builder builder = null;

        if (isCancelRequest()) {
            builder = new NotifyDescription.Builder(NotifyEventType.NOTIFY_EVENT_CANCEL);
            String description = NOTIFY_CANCEL_REQUEST_TEXT;
            builder.description(description);
        }

        if (isReplaceRequest()) {
            builder = new NotifyDescription.Builder(NotifyEventType.NOTIFY_EVENT_REPLACE);
            // Replace requests build their change text from 45. Every other change-info branch
            // passes 36981.
            String description = TargetNotify.computeChangeInfo(orderMessage, 45);
            builder.description(description);
        }

        if (builder == null && isNewTargetEvent()) {
            builder = new NotifyDescription.Builder(NotifyEventType.NOTIFY_EVENT_NEW);
            String description = NOTIFY_NEW_TARGET_TEXT;
            builder.description(description);
        }

        if (builder == null && isCancelModify()) {
            builder = new NotifyDescription.Builder(NotifyEventType.NOTIFY_EVENT_MODIFY);
            // The canceled state keeps the MODIFY event type but gets the canceled text.
            // isCanceled relies on that text to recognise this case.
            String description = NOTIFY_TARGET_CANCELED;
            builder.description(description);
        }

        if (builder == null && TargetUtil.isTargetPendModify(orderMessage)) {
            builder = new NotifyDescription.Builder(NotifyEventType.NOTIFY_EVENT_PEND_MODIFY);
            String description = TargetNotify.computeChangeInfo(orderMessage, 36981);
            builder.description(description);
        }

        if (builder == null && TargetUtil.isTargetPendCancel(orderMessage)) {
            builder = new NotifyDescription.Builder(NotifyEventType.NOTIFY_EVENT_PEND_CANCEL);
            String description = TargetNotify.computeChangeInfo(orderMessage, 36981);
            builder.description(description);
        }

        // The fallback guarantees builder is non-null at build(), so every message gets some
        // description.
        if (builder == null) {
            builder = new NotifyDescription.Builder(NotifyEventType.NOTIFY_EVENT_MODIFY);
            String description = TargetNotify.computeChangeInfo(orderMessage, 36981);
            builder.description(description);
        }

        return builder.build();
    }

    public boolean isCancelRequest() {

        return orderMessage.getID() == 805;

    }

    public boolean isCancelModify() {

        boolean isCancelModify = false;

        // Reads the same field that getTargetState reads. Only the value 36914 counts, and a
        // missing field gives false.
        final OEFieldLong targetStateField = orderMessage.getLong(36904);

        if (targetStateField != null) {
            isCancelModify = targetStateField.getInteger() == 36914;
        }

        return isCancelModify;
    }

    public boolean isCanceled() {


        // True only when the stored description equals NOTIFY_TARGET_CANCELED, which the
        // canceled-state branch of calculateNotifyEventDescription sets.
        if (notifyDescription.getDescription().equals(NOTIFY_TARGET_CANCELED)) {
            return true;
        }

        return false;

    }

    public boolean isReplaceRequest() {

        return orderMessage.getID() == 782;
    }

    public boolean isNewTargetEvent() {
        boolean isNewTarget = false;

        // A missing field 36953 means the message is not treated as a new target.
        final OEFieldBoolean isNewTargetField = orderMessage.getBoolean(36953);

        if (isNewTargetField != null) {
            isNewTarget = isNewTargetField.getBoolean();
        }

        return isNewTarget;
    }

    public NotifyDescription getEventType() {
        return notifyDescription;
    }

    public String getSymbol() {
        return getString(NotifyFieldInfo.szOE_SYMBOL);
    }


    /**
     * Returns "" instead of null, so callers can display the value without checking it.
     */
    private String getString(final NotifyFieldInfo nFieldInfo) {
        final String value = orderMessage.getString(nFieldInfo.getMsgId());
        return value != null ? value : "";
    }

    /**
     * A missing long field gives 0. getDouble gives 0.0 in the same way.
     */
    private int getInt(final NotifyFieldInfo nFieldInfo) {
        final OEFieldLong field = orderMessage.getLong(nFieldInfo.getMsgId());
        return field != null ? field.getInteger() : 0;
    }

    private double getDouble(final NotifyFieldInfo nFieldInfo) {
        final OEFieldDouble field = orderMessage.getDouble(nFieldInfo.getMsgId());
        return field != null ? field.getDouble() : 0.0;
    }

    public String getPortfolioName() {
        return getString(NotifyFieldInfo.szOE_TARGET_PORTFOLIO_NAME);
    }

    public int getTargetState() {
        // Replace and cancel requests report the fixed states 36976 and 36977 whatever their
        // fields say. Other messages read the state field, or 0 when it is absent.
        if (isReplaceRequest()) {
            return 36976;
        } else if (isCancelRequest()) {
            return 36977;
        } else {
            return getInt(NotifyFieldInfo.iPORTFOLIO_TARGET_STATE);
        }
    }

    public String getFormattedTargetState() {
        return TargetUtil.getTargetStatus(getTargetState(), orderMessage);
    }

    public String getAssignedUser() {
        return getString(NotifyFieldInfo.szOE_TARGET_ASSIGNED_USER);
    }

    public String getUsernameRef() {
        return getString(NotifyFieldInfo.szOE_USERNAME_REF);
    }

    public int getAccountNumber() {
        return getInt(NotifyFieldInfo.iOE_ANUMBER);
    }

    public double getPrice() {
        return getDouble(NotifyFieldInfo.dOE_PRICE);
    }

    /**
     * Reads field 795 directly rather than through NotifyFieldInfo, and gives 0.0 when it is
     * absent.
     */
    public double getOldPrice() {
        double oldPrice = 0.0;
        final OEFieldDouble oldPriceField = orderMessage.getDouble(795);

        if (oldPriceField != null) {
            oldPrice = oldPriceField.getDouble();
        }

        return oldPrice;
    }

    public String getCurrency() {
        return getString(NotifyFieldInfo.szOE_CURRENCY);
    }

    public int getShares() {
        return getInt(NotifyFieldInfo.iOE_SHARES);
    }

    public OrderMessage getMessage() {
        return orderMessage;
    }

    /**
     * Sends a message to format the appropriate target accepted state depending on the order status of the message associated with this event
     *
     * @return int 2 for a replace request, 4 for a cancel request, 5 for a target maintenance message, otherwise 0
     */
    public int sendAcceptMessage() {

        // For 782 and 805, builds a new message seeded with a long field whose id is the message
        // ID and whose value is 2, copies in every field of the order, and sends it. For 36952,
        // TargetUtil picks the accept call from the pending state. Any other ID sends nothing and
        // returns 0.
        int returnStatus = 0;
        final int orderID = orderMessage.getID();

        if (orderID == 782) {

            final OEFieldLong acceptField = new OEFieldLong(orderID, 2);
            final OEMessage acceptMessage = OEMessageFactory.createOEMessage(acceptField);

            acceptMessage.addAll(orderMessage.toOEMessage());

            OEServerConnection.sendMessage(acceptMessage);

            returnStatus = 2;

        } else if (orderID == 805) {

            final OEFieldLong acceptField = new OEFieldLong(orderID, 2);
            final OEMessage acceptMessage = OEMessageFactory.createOEMessage(acceptField);

            acceptMessage.addAll(orderMessage.toOEMessage());

            OEServerConnection.sendMessage(acceptMessage);

            returnStatus = 4;
        } else if (orderID == 36952) {

            if (TargetUtil.isTargetPendModify(orderMessage)) {
                TargetUtil.sendAcceptModifyTargetChanges(orderMessage, false);


            } else if (TargetUtil.isTargetPendCancel(orderMessage)) {
                TargetUtil.sendAcceptCancelTarget(orderMessage);
            } else {
                TargetUtil.sendAcceptTarget(orderMessage);
            }
            returnStatus = 5;
        }

        // Both flags are set on every path, including when nothing was sent. After this call,
        // isAccepted returns true for cancel, replace and pending messages, and isRemoved returns
        // true.
        isAccepted.set(true);
        isRemoved.set(true);

        return returnStatus;
    }

    /**
     * called when this notification is to be rejected. Sends a reject
     * message as appropriate.
     *
     * @return int always 3
     */
    public int sendRejectMessage() {
        int returnStatus = 0;
        final int orderID = orderMessage.getID();

        // For 36952 a reject is sent only when the target is pending modify or pending cancel; a
        // plain target message sends nothing. Any other ID gets a copy of the order seeded with a
        // field of value 3. The return value is 3 in every case.
        if (orderID == 36952) {
            if (TargetUtil.isTargetPendModify(orderMessage)) {
                TargetUtil.sendRejectModifyTargetChanges(orderMessage);
            } else if (TargetUtil.isTargetPendCancel(orderMessage)) {
                TargetUtil.sendRejectCancelTarget(orderMessage);
            }
        } else {
            final OEFieldLong rejectField = new OEFieldLong(orderID, 3);
            final OEMessage rejectMessage = OEMessageFactory.createOEMessage(rejectField);

            rejectMessage.addAll(orderMessage.toOEMessage());

            OEServerConnection.sendMessage(rejectMessage);
        }

        returnStatus = 3;

        return returnStatus;
    }

    public String getChangeTime() {

        final OEFieldDateTime timeModField = getChangeTimeField();

        // Returns "" when the message has neither field 110 nor field 112.
        if (timeModField == null) {
            return "";
        }

        // Formats through the instance's shared format field.
        return format.format(timeModField.getTime());
    }


    /**
     * Gets the later of the time received and the latest modification time fields
     *
     * @return OEFieldDateTime the time field
     */
    public OEFieldDateTime getChangeTimeField() {
        // Field 112 is used unless it is absent, or field 110 is present and compares later (a
        // positive result). On a tie, 112 is kept.
        final OEFieldDateTime timeField = (OEFieldDateTime) orderMessage.findField(110);
        OEFieldDateTime timeModField = (OEFieldDateTime) orderMessage.findField(112);

        if (timeModField == null || (timeField != null && timeField.compareTo(timeModField) > 0)) {
            timeModField = timeField;
        }
        return timeModField;
    }

    public String getTermDisplayString() {
        // Returns "" when field 31 is absent or is not an OEFieldTerm.
        final OEField field = orderMessage.findField(31);
        if (field != null && field instanceof OEFieldTerm) {
            return ((OEFieldTerm) field).getDisplayString();
        }
        return "";
    }

    public String getAccountShortName() {

        // Looks the account up by number first. If that fails, it looks up by display name using
        // getValue(24), which is field 24's text or "". The result is "" when there is no account
        // collection or neither lookup matches.
        final int acctNum = getAccountNumber();
        final OEAccountCollection collection = OEServerConnection.getAccountCollection();
        if (collection != null) {
            final OEMessageAccount msgAccount = collection.getAccount(acctNum);
            OEMessageAccount account = msgAccount;
            if (account == null) {
                account = collection.getAccountByDisplayName(getValue(24).toString());
            }
            if (account != null) {
                return account.getDisplayName();
            }
        }

        return "";
    }

    public void sendRejectAndRemove() {

        // Only cancel, replace and pending-target messages send a reject before removal. For
        // cancel and replace, sendRejectMessage takes its non-36952 branch and sends a value-3
        // message. Other messages are only marked removed.
        if (isCancelReplaceRequest() || TargetUtil.isTargetPendModify(orderMessage) || TargetUtil.isTargetPendCancel(orderMessage)) {
            sendRejectMessage();
        }

        isRemoved.set(true);
    }

    /**
     * Marks the message removed without sending anything to the server.
     */
    public void removeEvent() {
        isRemoved.set(true);
    }

    public boolean isRemoved() {
        return isRemoved.get();
    }

    public boolean isAccepted() {

        // For cancel, replace and pending-target messages, acceptance is local: only
        // sendAcceptMessage makes it true.
        if (isCancelReplaceRequest() || TargetUtil.isTargetPendCancel(orderMessage) || TargetUtil.isTargetPendModify(orderMessage)) {
            return isAccepted.get();
        }

        boolean pTargetAccepted = false;
        boolean isNotReady = false;

        // For other messages, a true field 36905 means accepted. When the field is false or
        // missing, the message still counts as accepted unless its state is 36911. For example,
        // field false with no state field gives state 0, so the result is true. Only a
        // not-accepted message in state 36911 returns false.
        final OEFieldBoolean acceptedField = orderMessage.getBoolean(36905);
        if (acceptedField != null) {
            pTargetAccepted = acceptedField.getBoolean();
        }

        if (!pTargetAccepted) {

            isNotReady = getTargetState() != 36911;

            if (isNotReady) {
                return true;
            }
        }

        return pTargetAccepted;
    }

    /**
     * Unlike isAccepted, reads field 36905 alone, with no flag or state rule, and gives false when
     * the field is absent.
     */
    public boolean isAcceptedByField() {
        final OEFieldBoolean acceptedField = orderMessage.getBoolean(36905);
        if (acceptedField != null) {
            return acceptedField.getBoolean();
        }
        return false;
    }

    @Override
    public int compareTo(final TargetNotifyMessage anEvent) {
        int result = 0;
        // Sorts unaccepted messages (0) before accepted ones (1), and two messages with the same
        // acceptance compare equal. isAccepted can change after sendAcceptMessage, so an earlier
        // sort order may no longer hold.
        final int accept1 = this.isAccepted() ? 1 : 0;
        final int accept2 = anEvent.isAccepted() ? 1 : 0;

        result = Integer.valueOf(accept1).compareTo(accept2);

        return result;
    }

    @Override
    public String toString() {
        return orderMessage.toString();
    }

    /**
     * Returns the price base
     *
     * @return int
     */
    private int getPriceBase() {

        // Uses field 350 when present and 22 otherwise. getValue passes this value as the display
        // price base.
        int priceBase = 22;
        final OEFieldLong priceBaseField = orderMessage.getLong(350);

        if (priceBaseField != null) {
            priceBase = priceBaseField.getInteger();
        }

        return priceBase;
    }

    /**
     * Returns the server price base
     *
     * @return int
     */
    private int getServerPriceBase() {

        // Starts from the message's own price base and replaces it with the symbol's server price
        // base when OEUtil finds symbol data for the message.
        int serverPriceBase = getPriceBase();
        final SymbolData sd = OEUtil.getSymbolDataFromMessage(orderMessage.toOEMessage());
        if (sd != null) {
            serverPriceBase = sd.getServerPriceBase();
        }

        return serverPriceBase;
    }
}
