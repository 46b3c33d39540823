package com.rentazo.fa.plugin.targetManager;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.DisposableMap;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FunctionList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.event.ListEventListener;

import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.account.AccountProvider;
import com.rentazo.fa.data.oe.account.AccountProviderAdapter;
import com.rentazo.fa.data.oe.account.NeoAccountProvider;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.portfolio.PortfolioMessageFactory;
import com.rentazo.fa.data.tm.service.TypedServiceProvider;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioQueryRequest;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioServiceAdapter;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioServiceListener;
import com.rentazo.util.StringOut;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Bridges a PortfolioServiceListener subscription for portfolio targets to a provided EventList listener.
 */
public class PluginPortfolioBridge extends PortfolioServiceAdapter {

    private final TypedServiceProvider<PortfolioServiceListener> messageProvider = TMSystem.targetPluginProvider();
    private final DisposableMap<Long, NTarget> targetCache;
    private final EventList<NTarget> targetList;
    private final ListEventListener<NTarget> listener;
    private PortfolioQueryRequest currentTargetRequest = null;
    private final AtomicBoolean isDisposed = new AtomicBoolean(false);
    /**
     * -1 means no query is outstanding. clearTargetRequest resets both ids to -1.
     */
    private final AtomicInteger clientQueryId = new AtomicInteger(-1);
    private final AtomicInteger serverQueryId = new AtomicInteger(-1);
    private final AccountProvider accountProvider = new NeoAccountProvider();
    private final AccountsListener accountsListener = new AccountsListener();

    /**
     * Constructs a new Plugin Portfolio Bridge with a supplied listener.
     * @param listener the listener to invoke with all updates to the underlying targets list
     */
    public PluginPortfolioBridge(ListEventListener<NTarget> listener) {
        this.accountProvider.addListener(accountsListener);
        this.accountProvider.subscribe();
        // Wrapped so that access goes through the list's read/write lock. The explicit write-lock
        // blocks below use this same lock.
        this.targetList = GlazedLists.threadSafeList(new BasicEventList<NTarget>());
        // A live map view of targetList keyed by target ID. Removing an entry from it removes the
        // target from the list, and list changes update the map.
        this.targetCache = GlazedLists.syncEventListToMap(targetList, new FunctionList.Function<NTarget, Long>() { // create a map of targets
            public Long evaluate(NTarget sourceValue) {
                return sourceValue.getTargetID(); // keyed by target ID
            }
        });
        this.listener = listener;
        // Attached last, so the listener sees every change made after construction.
        this.targetList.addListEventListener(this.listener);
    }

    /**
     * Disposes of this service permanently
     */
    public void dispose() {
        // getAndSet makes the body run once, even with repeated or concurrent calls. The account
        // listener is removed first so account events cannot re-send a request. The list is
        // cleared before the listener is detached, so the listener sees the final removal.
        if (!isDisposed.getAndSet(true)) {
            accountProvider.removeListener(accountsListener);
            accountProvider.cleanup();
            clearTargetRequest();
            targetList.clear();
            targetList.removeListEventListener(listener);
        }
    }

    /**
     * Sends a new Target request to HUB.
     * @param targetRequest Request for Portfolio Targets
     */
    public void sendTargetRequest(final PortfolioQueryRequest targetRequest) {
        // Only one request is active at a time. The previous subscription is cleared before the
        // new one is set.
        clearTargetRequest();
        currentTargetRequest = targetRequest;
        messageProvider.subscribe(currentTargetRequest, this);
    }

    /**
     * Resend the required subscriptions.
     */
    @Override
    public void refreshQuery() {

        if (currentTargetRequest != null) {
            StringOut.println("Target Plugin Portfolio Bridge re-query");
            // Saved locally because clearTargetRequest sets currentTargetRequest to null.
            final PortfolioQueryRequest request = currentTargetRequest;
            clearTargetRequest();
            currentTargetRequest = request;
            messageProvider.subscribe(currentTargetRequest, this);
        }
    }

    /**
     * Clears the current Portfolio query which will clear any requested targets
     */
    public void clearTargetRequest() {
        // The field is nulled before unsubscribing. From that point isRequested returns false, and
        // further messages are ignored.
        final PortfolioQueryRequest request = currentTargetRequest;
        currentTargetRequest = null;
        clientQueryId.set(-1);
        serverQueryId.set(-1);
        if (request != null) {
            StringOut.println("Target Plugin Portfolio Bridge sending query clear");
            // Unsubscribes only if a request existed. The list below is cleared either way.
            messageProvider.unsubscribe(this);
        }
        targetList.clear();
    }

    /**
     * Indicates whether the inbound message is in response to any of the requests.
     * @param message the message to inspect
     * @return true if in response to any outstanding request
     */
    private boolean isRequested(final OrderMessage message) {
        if (message == null) {
            return false;
        }
        // Any non-null message is accepted while a request is current. The message content is not
        // checked against the request.
        return currentTargetRequest != null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void targetModify(final OrderMessage message) {
        if (!isRequested(message)) {
            return;
        }
        StringOut.println("Target Plugin Portfolio Bridge target modified - "+message.toString(1));
        // This field's value is the cache key, i.e. the target ID.
        final OEFieldLong targetIdField = message.getLong(36903);
        if (targetIdField != null) {
            final NTarget oldTarget = targetCache.get(targetIdField.getLongInteger());
            if (oldTarget != null) {
                // Works on a deep copy, so the cached target's message is not altered before it is
                // replaced. These fields are removed before merging, so afterwards they hold only
                // what the modify message carries.
                final OEMessage newMessage = oldTarget.getOEMessage().deepCopy();
                newMessage.deleteField(717);
                newMessage.deleteField(709);
                newMessage.deleteField(384);
                newMessage.deleteField(104);
                newMessage.deleteField(45);
                newMessage.deleteField(517);
                newMessage.deleteField(61);
                newMessage.deleteField(595);
                newMessage.deleteField(596);
                newMessage.deleteField(597);
                newMessage.deleteField(598);
                newMessage.deleteField(599);
                newMessage.deleteField(600);
                newMessage.merge(message);
                final NTarget target = new NTarget(newMessage);

                // Replacing at the same index keeps the target's position, and the map follows the
                // list. If the old target is no longer in the list, any stale map entry is removed
                // and the new target is appended.
                final int index = targetList.indexOf(oldTarget);
                if (index >= 0) {
                    targetList.set(index, target);
                } else {
                    targetCache.remove(targetIdField.getLongInteger()); // something not right, remove old if still there
                    targetList.add(target);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void targetCreate(OrderMessage message) {
        if (!isRequested(message)) {
            return;
        }
        StringOut.println("Target Plugin Portfolio Bridge target - "+message.toString(1));
        final Long targetID = PortfolioMessageFactory.getPortfolioTargetID(message);
        // A target ID of 0 is treated as absent, and the message is ignored.
        if (targetID != 0) {
            NTarget target = targetCache.get(targetID);
            if (target == null) {
                target = new NTarget(message);
                targetList.add(target);
            } else {
                targetList.set(targetList.indexOf(target), new NTarget(message));
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void targetDelta(final OrderMessage message) {
        if (!isRequested(message)) {
            return;
        }
        StringOut.println("Target Plugin Portfolio Bridge delta - "+message.toString(1));
        final OEFieldLong targetIdField = message.getLong(36903);
        if (targetIdField != null) {
            final NTarget oldTarget = targetCache.get(targetIdField.getLongInteger());
            if (oldTarget != null) {
                final OEMessage newMessage = oldTarget.getOEMessage().deepCopy();
                // A delta replaces only these six fields. All other fields keep the cached
                // target's values.
                newMessage.replaceField(message.getLong(36876));
                newMessage.replaceField(message.getLong(36871));
                newMessage.replaceField(message.getLong(36872));
                newMessage.replaceField(message.getLong(36877));
                newMessage.replaceField(message.getLong(36904));
                newMessage.replaceField(message.getDouble(36870));
                final NTarget target = new NTarget(newMessage);
                // reset it in the map if its in list
                final int index = targetList.indexOf(oldTarget);
                if (index >= 0) {
                    targetList.set(index, target);
                } else {
                    targetCache.remove(targetIdField.getLongInteger()); // something not right, remove old if still there
                    targetList.add(target);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void targetRemove(OrderMessage message) {
        if (!isRequested(message)) {
            return;
        }
        StringOut.println("Target Plugin Portfolio Bridge remove - "+message.toString(1));
        final Long targetID = PortfolioMessageFactory.getPortfolioTargetID(message);
        // Removing from the map also removes from the list. The write lock keeps both changes
        // atomic with respect to readers.
        targetList.getReadWriteLock().writeLock().lock();
        try {
            // remove from collection cache
            targetCache.remove(targetID);
        } finally {
            targetList.getReadWriteLock().writeLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void portfolioQueryStarted() {
        // do nothing
    }


    /**
     * {@inheritDoc}
     */
    public void serviceAvailable() {
        // Read once into a local. sendTargetRequest clears the field before setting it again.
        final PortfolioQueryRequest targetRequest = currentTargetRequest;
        if (targetRequest != null) {
            StringOut.println("Target Plugin Portfolio Bridge - service became available - requery for targets");
            sendTargetRequest(targetRequest);
        }
    }


    /**
     * Class which listens to events pertaining to the available accounts.
     * This will cause the cache to clear appropriately.
     */
    private class AccountsListener extends AccountProviderAdapter {

        /**
         * Clears the targets overall.
         * If there are no accounts, the targets for the accounts are no longer valid.
         */
        @Override
        public void clearAccounts() {
            // Only the targets are cleared. The current request is kept so that accountsComplete
            // can re-send it.
            targetList.getReadWriteLock().writeLock().lock();
            try {
                // remove from collection
                targetList.clear();
            } finally {
                targetList.getReadWriteLock().writeLock().unlock();
            }
        }

        /**
         * When the accounts are refreshed, the targets are re-queried
         * if there is a current request for targets.
         */
        @Override
        public void accountsComplete() {
            // sendTargetRequest keeps its parameter even though clearTargetRequest nulls the
            // field, so the same request is re-subscribed.
            if (currentTargetRequest != null) {
                // resend the target request
                sendTargetRequest(currentTargetRequest);
            }
        }
    }

}
