/*
 * Keeps a single shared cache of target orders keyed by reference ID and pushes each change to
 * subscribed listeners. Events reach it through two registry listeners. TMS results create,
 * change, cancel or clear targets and set the user busy and off-desk flags, while OE messages
 * clear all targets or those of one account. An opened or existing connection triggers refresh,
 * which sends a server message built from the connection's user and ID. Every cache write and its
 * listener notifications run under targetLock, so a new subscriber receives the cached targets and
 * then each later change in order.
 */
package com.rentazo.fa.data.oe.ntarget;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.ioi.connection.OEConnectionListener;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.connection.OEAuthenticationHelper;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.tm.user.UserStates;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.TMSMessageReceivedEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NTargetCollection implements OEConnectionListener {

    private static final Logger log = LoggerFactory.getLogger(NTargetCollection.class.getSimpleName());

    private static NTargetCollection instance = null;

    /**
     * Guards the cache and the notifications together. The map is concurrent on its own, but this
     * lock keeps a lookup-then-put or put-then-notify sequence from interleaving with another one.
     */
    private final Object targetLock = new Object();
    /**
     * Keyed by getTargetRefID, so portfolio targets and plain targets are indexed by different
     * fields.
     */
    private final ConcurrentMap<String, NTarget> targetList = new ConcurrentHashMap<>();

    /**
     * Copy-on-write, so notification loops iterate a snapshot while listeners are added or
     * removed. Adding the same listener twice has no effect.
     */
    private final CopyOnWriteArraySet<NTargetSubscriptionListener> listeners = new CopyOnWriteArraySet<>();

    private final OEMessageReceivedHandler<TMSMessageReceivedEvent> tmsMessageHandler;
    private final OEMessageReceivedHandler<OEMessageReceivedEvent> oeMessageHandler;
    private final OEMessageReceivedListener<TMSMessageReceivedEvent> tmsMessageListener;
    private final OEMessageReceivedListener<OEMessageReceivedEvent> oeMessageListener;

    /**
     * The first call constructs the collection and then runs init, which registers it for events
     * and starts the connection. Synchronization ensures only one instance is built and
     * initialized.
     */
    public static synchronized NTargetCollection getInstance() {
        if (instance == null) {
            instance = new NTargetCollection();
            instance.init();
        }
        return instance;
    }

    /**
     * Handlers and listeners are built here so that init can register them. Each listener carries
     * this collection as its target, which is what destroy uses to unregister them.
     */
    private NTargetCollection() {
        tmsMessageHandler = new TMSMessageHandler();
        oeMessageHandler = new OEMessageHandler();
        tmsMessageListener = OEMessageReceivedListener.newListener(tmsMessageHandler, this);
        oeMessageListener = OEMessageReceivedListener.newListener(oeMessageHandler, this);
    }

    /**
     * Unlocked lookup; returns null when no target has that reference ID.
     */
    public NTarget getTarget(String targetID) {
        return targetList.get(targetID);
    }

    private void init() {
        // Register event handlers for target events
        EventRegistry.addListener("OEMessageReceivedEvent", oeMessageListener);
        EventRegistry.addListener("TMSMessageReceivedEvent", tmsMessageListener);
        OEAuthenticationHelper.getInstance().registerRefresh(this);
        OEAuthenticationHelper.getInstance().startConnection(this);
    }

    public void destroy() {
        // Unregister any registered event handlers that the target collection is listening for
        EventRegistry.removeListener("OEMessageReceivedEvent", oeMessageListener.getTarget());
        EventRegistry.removeListener("TMSMessageReceivedEvent", tmsMessageListener.getTarget());
        OEAuthenticationHelper.getInstance().removeOEListener(this);
    }

    private void refresh() {
        synchronized (targetLock) {
            // Sends nothing while disconnected; it runs again from connectionOpened or
            // connectionExists.
            if (OEServerConnection.isConnected()) {
                OEMessage message = OEMessageFactory.createOEMessage(36869);
                message.setUsername(OEServerConnection.getOEUserID());
                message.replaceField(OESettingsData.getIDNum());
                message.replaceField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
                OEServerConnection.sendMessage(message, 1008);
            }
        }
    }

    public void addTargetChangedListener(final NTargetSubscriptionListener listener) {
        synchronized (targetLock) {
            this.listeners.add(listener);
            // add everything from the cache to this listener (but only when filters match)
            for (final NTarget target : this.targetList.values()) {
                // A listener with no account list gets every cached target. One with a list gets
                // only targets whose account is in it, and a target with a null account is passed
                // only if the list contains null.
                List<String> accountNames = listener.getAccounts();
                if (accountNames != null) {
                    String account = target.getAccount();
                    if (accountNames.contains(account)) {
                        listener.addTarget(target);
                    }
                } else {
                    listener.addTarget(target);
                }
            }
        }
    }

    /**
     * Runs without targetLock. A notification loop already in progress keeps iterating its
     * snapshot and may still call this listener once.
     */
    public void removeTargetChangedListener(final NTargetSubscriptionListener listener) {
        // Unregister the specified event listener
        this.listeners.remove(listener);
    }

    @Override
    public void connectionClosed() {
    }

    /**
     * Both an existing and a newly opened connection trigger refresh. A closed connection leaves
     * the cache untouched.
     */
    @Override
    public void connectionExists(String serverConnectionName) {
        this.refresh();
    }

    @Override
    public void connectionOpened(String serverConnectionName) {
        this.refresh();
    }

    @Override
    public void userInfoReceived(OEMessage message) {
    }

    @Override
    public void serviceUpdate(OEMessage message) {
    }

    /**
     * Removes the current target data from the target list
     *
     * @param messageAccountNumField Removes all targets with that account field in it
     */
    private void clearTargetData(OEField messageAccountNumField) {
        synchronized (targetLock) {
            // delete the target for that account number
            Collection<NTarget> targets = this.targetList.values();
            // Removing entries while iterating values() is allowed, because ConcurrentHashMap
            // iterators are weakly consistent and don't throw ConcurrentModificationException.
            // removeTarget also notifies listeners of each removal.
            for (final NTarget target : targets) {
                OEField targetAccountNumField = target.findField(60);
                // A target without field 60 yields null here and is kept, since equals(null) is
                // false under the Object contract.
                if (messageAccountNumField.equals(targetAccountNumField)) {
                    this.removeTarget(target.getOEMessage());
                }
            }
        }
    }

    /**
     * Removes all of the target data from the target list
     */
    private synchronized void clearAllTargetData() {
        synchronized (targetLock) {
            // Listeners are told to clear everything at once instead of getting one removeTarget
            // call per target.
            this.targetList.clear();
            for (final NTargetSubscriptionListener listener : this.listeners) {
                listener.clearAllTargets();
            }
        }
    }

    /**
     * Construct a new target and adds it to target list
     */
    protected void createNewTarget(OEMessage oeMessage) {
        synchronized (targetLock) {
            String targetID = getTargetRefID(oeMessage);
            // A reference ID already in the cache is ignored here, so a repeated new-target
            // message neither replaces the cached target nor notifies listeners again.
            if (this.targetList.get(targetID) == null) {
                NTarget target = new NTarget(oeMessage);
                String account = target.getAccount();
                this.targetList.put(targetID, target);

                // pass new target to UI listeners
                for (final NTargetSubscriptionListener filterListener : this.listeners) {
                    List<String> accounts = filterListener.getAccounts();
                    // Unlike addTargetChangedListener, a target with a null account reaches every
                    // listener, and a listener without an account list gets every target.
                    if (account != null && accounts != null) {
                        if (accounts.contains(account)) {
                            filterListener.addTarget(target);
                        }
                    } else {
                        filterListener.addTarget(target);
                    }
                }
            }
        }
    }

    /**
     * Removes a canceled or otherwise completed target from the target list
     */
    protected void removeTarget(OEMessage oeMessage) {
        synchronized (targetLock) {
            String targetID = getTargetRefID(oeMessage);
            // Listeners are notified only when an entry was actually removed; an unknown ID is a
            // no-op.
            NTarget target = this.targetList.remove(targetID);
            if (target != null) {
                // if target was found remove it
                for (final NTargetSubscriptionListener listener : this.listeners) {
                    listener.removeTarget(target);
                }
            }

        }
    }

    /**
     * Removes the target and returns true when field 518 is 5, the message is a target and field
     * 36871 is absent, zero or less. The caller then skips create and change.
     */
    private boolean checkForCancelledTarget(OEMessage oeMessage) {
        OEFieldLong targetState = oeMessage.getLong(518);
        if ((targetState != null) && (oeMessage.isTarget())
            && (targetState.getDataAsInt() == 5)) {
            OEFieldLong exposed = oeMessage.getLong(36871);
            if (exposed == null || exposed.getLongInteger() <= 0) {
                // if the exposed quantity is zero then remove this one
                this.removeTarget(oeMessage);
                return true;
            }
        }
        return false;
    }

    /**
     * Changed target will compare specified fields to the cached data when the data changes it will fire an event saying
     * that field has changed
     */
    protected void changeTarget(OEMessage oeMessage) {
        synchronized (targetLock) {
            String targetID = getTargetRefID(oeMessage);
            NTarget target = this.targetList.get(targetID);
            // A change for an ID that is not in the cache is dropped; it does not create a target.
            if (target != null) {
                Map<Integer, TargetTransaction> changedFields = new HashMap<>();
                // Union of the fields that all listeners want compared; only these fields produce
                // transactions.
                Set<Integer> transactionFields = new CopyOnWriteArraySet<>();

                for (final NTargetSubscriptionListener listener : this.listeners) {
                    transactionFields.addAll(listener.getTransactionFields());
                }

                OEMessage oldMessage = target.getOEMessage();
                // The first pass covers fields the old message has. A field missing from the new
                // message, or with empty text, gives REMOVE; a display string that differs
                // ignoring case gives UPDATE. For example, old "Buy" and new "BUY" give nothing,
                // while old "100" and new "200" give UPDATE.
                for (final Integer fid : transactionFields) {
                    OEField oldField = oldMessage.findField(fid);
                    if (oldField == null) {
                        continue;
                    }
                    OEField newField = oeMessage.findField(oldField.getID());
                    if (newField == null || newField.toString().isEmpty()) {
                        TargetTransaction transaction =
                            new TargetTransaction(TransactionType.REMOVE, oldField.getID(), oldField);
                        changedFields.put(oldField.getID(), transaction);
                    } else {
                        String oldFieldValue = oldField.getDisplayString();
                        String newFieldValue = newField.getDisplayString();
                        if (!oldFieldValue.equalsIgnoreCase(newFieldValue)) {
                            log.debug("Old VIP Field Value: " + oldFieldValue);
                            log.debug("New VIP Field Value: " + newFieldValue);
                            TargetTransaction transaction =
                                new TargetTransaction(TransactionType.UPDATE, oldField.getID(), oldField, newField);
                            changedFields.put(oldField.getID(), transaction);
                        }
                    }
                }
                // The second pass records ADD for fields present only in the new message, unless
                // the first pass already recorded that ID.
                for (final Integer fid : transactionFields) {
                    OEField oldField = oldMessage.findField(fid);
                    OEField newField = oeMessage.findField(fid);
                    if (newField != null && oldField == null) {
                        if (!changedFields.containsKey(newField.getID())) {
                            TargetTransaction transaction =
                                new TargetTransaction(TransactionType.ADD, newField.getID(), null, newField);
                            changedFields.put(newField.getID(), transaction);
                        }
                    }
                }

                // carry the sub-target field of the old message over into the new message
                OEField subTarget = target.getOEMessage().findField(270);
                if (subTarget != null) {
                    oeMessage.replaceField(subTarget);
                }

                // The cached target is replaced rather than updated. Every listener is called even
                // when changedFields is empty.
                target = new NTarget(oeMessage);
                this.targetList.put(targetID, target);
                for (final NTargetSubscriptionListener listener : this.listeners) {
                    listener.changedTarget(target, changedFields);
                }
            }
        }
    }

    /**
     * Re-Fire Target Change event for recovery
     *
     * @param list target order messages that failed
     */
    public void reFireChangeTarget(final List<OEMessage> list) {
        synchronized (targetLock) {
            OEMessage oeMsg = null;
            // Each message adds or replaces a cache entry keyed by its NTarget's getRefID, with no
            // check for an existing entry. Listeners receive null in place of the change map.
            for (int i = 0, j = list.size(); i < j; i++) {
                oeMsg = list.get(i);
                NTarget target = new NTarget(oeMsg);
                this.targetList.put(target.getRefID(), target);
                for (final NTargetSubscriptionListener listener : this.listeners) {
                    listener.changedTarget(target, null);
                }
            }
        }
    }

    /**
     * Class used to handle the target related OE messages
     *
     */
    class OEMessageHandler implements OEMessageReceivedHandler<OEMessageReceivedEvent> {
        @Override
        public void handleMessage(OEMessageReceivedEvent receivedEvent) {
            OEMessage oeMessage = receivedEvent.getMessage();
            int messageID = oeMessage.getID();
            // Message IDs other than 7, 55 and 532 are ignored, and 55 only logs.
            switch (messageID) {
            case 7:
                // delete all targets
                NTargetCollection.this.clearAllTargetData();
                break;
            case 55:
                log.debug("OEMessageInfo.OE_CLEAR_ORDER_DATA");
                break;
            case 532:
                // clear the targets of an account
                log.debug("OEMessageInfo.OE_RESET_CACHE");
                // The account field of the reset message selects which cached targets
                // clearTargetData removes.
                OEField accountNumberField = oeMessage.findField(60);
                NTargetCollection.this.clearTargetData(accountNumberField);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Class used to handler target areas of the TMS Query Results message
     *
     */
    class TMSMessageHandler
        implements OEMessageReceivedHandler<TMSMessageReceivedEvent> {
        @Override
        public void handleMessage(TMSMessageReceivedEvent receivedEvent) {
            OEMessage originalMessage = receivedEvent.getMessage();
            // Everything below, including the cached NTarget and the field 270 that changeTarget
            // writes, uses the deepCopy result rather than the event's own message.
            OEMessage oeMessage = originalMessage.deepCopy();
            int messageType = oeMessage.getType().getDataAsInt();
            int messageID = oeMessage.getID();
            switch (messageID) {
            case 344:
                // A cancellation removes the target and skips the type switch, so the same message
                // never also creates or changes that target.
                boolean isTargetRemoved = NTargetCollection.this.checkForCancelledTarget(oeMessage);
                if (!isTargetRemoved) {
                    // Type 5 creates a target; types 2, 3, 4, 6, 8, 9 and 11 go through
                    // changeTarget; other types do nothing.
                    switch (messageType) {
                    case 5:
                        log.debug("OEMessageInfo.TM_NEW_TARGET");
                        NTargetCollection.this.createNewTarget(oeMessage);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 6:
                    case 8:
                    case 9:
                    case 11:
                        NTargetCollection.this.changeTarget(oeMessage);
                        break;
                    default:
                        break;
                    }
                }
                break;
            case 36865:
                // The type picks the user state to set: 1 and 2 turn busy on and off, and 3 and 4
                // turn off-desk off and on.
                switch (messageType) {
                case 1:
                    UserStates.setBusy(true);
                    break;
                case 2:
                    UserStates.setBusy(false);
                    break;
                case 3:
                    UserStates.setOffDesk(false);
                    break;
                case 4:
                    UserStates.setOffDesk(true);
                    break;
                default:
                    break;
                }
                break;

            case 36874:
                // delete all targets
                log.debug("OEMessageInfo.TMS_CLEAR_TARGET_DATA");
                NTargetCollection.this.clearAllTargetData();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Returns a new list of the pending targets that match every non-null filter. A filter only
     * rejects a target that carries the field, so a target without a symbol field passes a symbol
     * filter. Text filters compare display strings ignoring case, and exchange compares integers
     * exactly. Reads the concurrent map without targetLock.
     */
    public List<NTarget> getPendingTargets(String symbol, String accountName, String assignedUserName, Integer side,
                                           Integer exchange) {
        List<NTarget> pendingTargets = new ArrayList<>();
        for (final NTarget target : this.targetList.values()) {
            if (target.isPending()) {
                boolean doAdd = true;
                if (symbol != null && doAdd) {
                    OEFieldString symbolField = (OEFieldString) target.findField(19);
                    if (symbolField != null) {
                        String messageSymbol = symbolField.getDisplayString();
                        if (!symbol.equalsIgnoreCase(messageSymbol)) {
                            doAdd = false;
                        }
                    }
                }
                if (accountName != null && doAdd) {
                    OEFieldString accountField = (OEFieldString) target.findField(24);
                    if (accountField != null) {
                        String messageAccount = accountField.getDisplayString();
                        if (!accountName.equalsIgnoreCase(messageAccount)) {
                            doAdd = false;
                        }
                    }
                }
                if (assignedUserName != null && doAdd) {
                    OEFieldString assignedUserField = (OEFieldString) target.findField(517);
                    if (assignedUserField != null) {
                        String messageAssignedUser = assignedUserField.getDisplayString();
                        if (!assignedUserName.equalsIgnoreCase(messageAssignedUser)) {
                            doAdd = false;
                        }
                    }
                }
                if (side != null && doAdd) {
                    OEFieldLong sideField = (OEFieldLong) target.findField(26);
                    if (sideField != null) {
                        // Example: filter 99 keeps a target on side 1, and filter 3 keeps side 2,
                        // but filter 1 drops side 2. A filter outside both groups, such as 5,
                        // drops every target that has a side field.
                        int targetSide = sideField.getInteger();
                        // sides 1/99 and 2/3 are treated as matching groups
                        if ((side.intValue() != 1 && side.intValue() != 99 || targetSide != 1 && targetSide != 99)
                            && (side.intValue() != 2 && side.intValue() != 3 || targetSide != 2 && targetSide != 3)) {
                            doAdd = false;
                        }
                    }
                }
                if (exchange != null && doAdd) {
                    OEFieldLong exchangeField = (OEFieldLong) target.findField(29);
                    if (exchangeField != null) {
                        int messageExchange = exchangeField.getDataAsInt();
                        if (exchange.intValue() != messageExchange) {
                            doAdd = false;
                        }
                    }
                }
                if (doAdd) {
                    pendingTargets.add(target);
                }
            }
        }
        return pendingTargets;
    }

    public List<NTarget> getAllPendingTargets() {
        List<NTarget> pendingTargets;
        // Both getAll methods build a new list under targetLock, so callers get a snapshot they
        // can change without touching the cache.
        synchronized (targetLock) {
            pendingTargets = new ArrayList<>();
            for (final NTarget target : this.targetList.values()) {
                if (target.isPending()) {
                    pendingTargets.add(target);
                }
            }
        }
        return pendingTargets;
    }

    public List<NTarget> getAllTargets() {
        List<NTarget> allTargets;
        synchronized (targetLock) {
            allTargets = new ArrayList<>();
            for (final NTarget target : this.targetList.values()) {
                allTargets.add(target);
            }
        }
        return allTargets;
    }

    public enum TransactionType {
        ADD, REMOVE, UPDATE;
    }

    /**
     * One field-level change reported by changeTarget: REMOVE carries only oldField, ADD only
     * newField with oldField null, and UPDATE carries both.
     */
    public static class TargetTransaction {
        private final Integer fid;
        private final TransactionType transactionType;
        private final OEField oldField;
        private final OEField newField;

        public TargetTransaction(TransactionType transactionType, Integer fid, OEField oldField) {
            this(transactionType, fid, oldField, null);
        }

        public TargetTransaction(TransactionType transactionType,
                                 Integer fid,
                                 OEField oldField,
                                 OEField newField) {
            this.transactionType = transactionType;
            this.fid = fid;
            this.oldField = oldField;
            this.newField = newField;
        }

        public OEField getOldField() {
            return oldField;
        }

        public OEField getNewField() {
            return newField;
        }

        public Integer getFid() {
            return fid;
        }

        public TransactionType getTransactionType() {
            return transactionType;
        }
    }

    private static boolean isPortfolioTargetMessage(OEMessage message) {
        return message != null && message.findField(36903) != null;
    }

    /**
     * Portfolio targets, recognised by field 36903, are keyed by that field's long value as
     * decimal text, so 42 gives "42". Other messages, and a portfolio message whose long value is
     * null, use the string in field 271.
     */
    private static String getTargetRefID(OEMessage oeMessage) {
        if (isPortfolioTargetMessage(oeMessage)) {
            Long lId = oeMessage.getLongValue(36903);
            if (lId != null) {
                return lId.toString();
            }
        }
        return oeMessage.getString(271);
    }
}
