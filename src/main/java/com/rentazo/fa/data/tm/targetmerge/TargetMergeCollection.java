/*
 * Keeps the live list of target merge groups for the master user while at least one change
 * listener is registered. The first listener loads the configured account groups from settings and
 * creates one Subscription per valid group. Each Subscription subscribes to merge-opportunity
 * portfolio queries and builds TargetMergeGroup entries from the targets it receives. Removing the
 * last listener disposes them, a global-defaults-changed event rebuilds them all, and changes
 * reach listeners through notifyListeners. Adding and removing listeners do nothing when
 * isFeatureEnabled is false.
 */
package com.rentazo.fa.data.tm.targetmerge;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.portfolio.PortfolioOrdersCollection;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioQueryRequest;
import com.rentazo.fa.data.tm.support.PServiceListener;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class TargetMergeCollection implements TargetMergingConstants {

    /**
     * The holder class defers creating the singleton until getInstance is first called, and class
     * initialization makes that creation happen once.
     */
    private static final class LazyInitializationHolder {
        private static final TargetMergeCollection mergeCollection = new TargetMergeCollection();
    }

    public static TargetMergeCollection getInstance() { return LazyInitializationHolder.mergeCollection; }

    private TargetMergeCollection() {
    }

    public static final boolean isFeatureEnabled() {
        return UserData.getMasterUser().isFeatureEnabled(138);
    }

    /**
     * Guarded by synchronizing on the list itself; replaced in bulk by subscribe and emptied by
     * unsubscribe.
     */
    private List<Subscription>          subscriptions = new ArrayList<Subscription>();
    private List<TargetMergeGroupChanged>   changeListeners = new ArrayList<TargetMergeGroupChanged>();

    /**
     * Returns a new list joining each subscription's groups at call time in subscription order;
     * order within one subscription follows the map and is not fixed.
     */
    public List<TargetMergeGroup> getTargetMergeGroupList() {
        List<TargetMergeGroup> allGroups = new ArrayList<TargetMergeGroup>();
        synchronized(subscriptions) {
            for (Subscription subscription : subscriptions) {
                subscription.getMergeGroups(allGroups);
            }
        }
        return allGroups;
    }

    public void addChangeListener(TargetMergeGroupChanged listener) {

        if (!isFeatureEnabled()) {
            return;  // don't do anything if target merging is disabled
        }

        boolean doSubscribe = false;
        if (listener != null) {
            synchronized (changeListeners) {
                changeListeners.add(listener);
                // Only the step from zero to one listener subscribes; the decision is made under
                // the lock but the work runs after it is released.
                if (changeListeners.size() == 1) {
                    doSubscribe = true;
                }
            }
            if (doSubscribe) {
                EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, new GlobalPrefsChangedListener(this));
                subscribe();
            } else {
                // A listener added while subscriptions already exist gets an immediate callback so
                // it can read the current groups.
                listener.targetMergeGroupChanged();
            }
        }
    }

    public void removeChangeListener(TargetMergeGroupChanged listener) {

        if (!isFeatureEnabled()) {
            return;  // don't do anything if target merging is disabled
        }

        if (listener != null) {
            boolean doUnsubscribe = false;
            synchronized(changeListeners) {
                changeListeners.remove(listener);
                // Reaching zero listeners stops event handling and disposes every subscription,
                // leaving getTargetMergeGroupList empty.
                if (changeListeners.size() == 0) {
                    doUnsubscribe = true;
                }
            }
            if (doUnsubscribe) {
                EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
                unsubscribe();
            }
        }
    }

    private void notifyListeners() {

        debug("notify listeners");

        List<TargetMergeGroupChanged> list = null;
        synchronized(changeListeners) {
            // Callbacks run on a snapshot outside the lock, so a listener may add or remove
            // listeners from its callback without changing this loop.
            list = new ArrayList<TargetMergeGroupChanged>(changeListeners);
        }
        for (TargetMergeGroupChanged listener : list) {
            listener.targetMergeGroupChanged();
        }
    }

    private void subscribe() {

        boolean doSubscribe = false;
        synchronized(changeListeners) {
            // Skipped when no listener remains, so a late prefs event cannot recreate
            // subscriptions after the last listener left.
            doSubscribe = changeListeners.size() > 0;
        }
        if (doSubscribe == true) {
            List<TargetMergeAccountGroup> mergeAccounts = loadAccounts();
            List<Subscription> list = new ArrayList<Subscription>(mergeAccounts.size());
            for (TargetMergeAccountGroup accountGroup : mergeAccounts) {
                // Each Subscription subscribes to portfolio queries in its constructor, before it
                // is published in the list.
                list.add(new Subscription(accountGroup));
            }
            synchronized(subscriptions) {
                // Old entries are not disposed here, so a rebuild must call unsubscribe first, as
                // the prefs listener does.
                subscriptions.clear();
                subscriptions.addAll(list);
            }
        }
    }

    private void unsubscribe() {

        List<Subscription> list = null;
        synchronized (subscriptions) {
            list = new ArrayList<Subscription>(subscriptions);
            // Copied and cleared under the lock, then disposed outside it so the portfolio
            // unsubscribe calls run without holding the lock.
            subscriptions.clear();
        }
        for (Subscription subscription : list) {
            subscription.dispose();
        }
    }

    private List<TargetMergeAccountGroup> loadAccounts() {

        List<TargetMergeAccountGroup> list = new ArrayList<TargetMergeAccountGroup>();
        SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
        if (settingsCollection != null) {
            SettingsData settingsData = settingsCollection.get("TARGET_MERGING_SETTINGS");
            if (settingsData != null) {
                // Groups are stored as indexed settings: with a count of 2, AccountsToBeScanned_0
                // and DestinationAccount_0, then _1, are read; missing values default to empty
                // strings, which give invalid groups that are skipped.
                int count = settingsData.getInt("TargetMergingGroupCount", 0);
                for (int i = 0; i < count; ++i) {
                    String accountsToBeScanned = settingsData.get("AccountsToBeScanned_" + i, "");
                    String destinationAccount = settingsData.get("DestinationAccount_" + i, "");
                    TargetMergeAccountGroup group = new TargetMergeAccountGroup(accountsToBeScanned, destinationAccount);
                    if (group.isValidGroup()) {
                        list.add(group);
                    }
                }
            }
        }
        return list;
    }

    private class GlobalPrefsChangedListener extends EREventListener {
        public GlobalPrefsChangedListener(Object target) {
            super(target);
        }

        @Override
        public void doEvent(EventObject event) {
            if (event instanceof OEServiceChangedEvent) {
                OEServiceChangedEvent oeEvent = (OEServiceChangedEvent)event;

                Object service = oeEvent.getService();
                if (service instanceof String) {
                    // Only this service string triggers a rebuild, and subscribe re-reads the
                    // settings through loadAccounts.
                    if (((String)service).equals("global.defaults.changed")) {
                        unsubscribe();
                        subscribe();
                    }
                }
            }
        }
    }

    private class Subscription implements PServiceListener {

        private final TargetMergeAccountGroup accountGroup;
        /**
         * Groups keyed by TargetMergeGroup's group key; entries are created only by queryComplete,
         * never by add or update.
         */
        private ConcurrentHashMap<String, TargetMergeGroup>   groupsMap  = new ConcurrentHashMap<>();
        private List<OrderMessage>                         refreshList = new ArrayList<OrderMessage>();
        /**
         * True between queryStart and queryComplete while refreshList collects the batch.
         */
        private AtomicBoolean                                  inRefresh = new AtomicBoolean(false);
        private AtomicBoolean                                  isSubscribed = new AtomicBoolean(false);
        /**
         * Once set, every callback returns immediately.
         */
        private AtomicBoolean                                  isDisposed = new AtomicBoolean(false);

        public Subscription(TargetMergeAccountGroup accountGroup) {
            this.accountGroup = accountGroup;
            subscribe();
        }

        public void getMergeGroups(List<TargetMergeGroup> retGroupList) {
            retGroupList.addAll(groupsMap.values());
        }

        public void dispose() {
            // compareAndSet makes the body run once even if dispose is called repeatedly.
            if (isDisposed.compareAndSet(false, true)) {
                unsubscribe();
                groupsMap.clear();
            }
        }

        private void subscribe() {
            // The flag keeps one portfolio subscription open per instance; unsubscribe flips it
            // back.
            if (isSubscribed.compareAndSet(false, true)) {
                debug("subscribe");
                PortfolioQueryRequest request = PortfolioQueryRequest.builder()
                    .accounts(accountGroup.getSourceAccounts())
                    .isMergeOpportunities(true)
                    .build();

                PortfolioOrdersCollection.instance().subscribe(request, this);
            }
        }

        private void unsubscribe() {
            if (isSubscribed.compareAndSet(true, false)) {
                debug("unsubscribe");
                PortfolioOrdersCollection.instance().unsubscribe(this);
            }
        }

        @Override
        public void queryStart() {

            if (isDisposed.get()) {
                return;
            }
            debug("query start");
            // From here until queryComplete, added targets are buffered, removes drop them from the
            // buffer and updates are dropped.
            inRefresh.set(true);
            refreshList.clear();
        }

        @Override
        public void queryComplete() {

            if (isDisposed.get()) {
                return;
            }
            debug("query complete");
            inRefresh.set(false);
            ArrayList<OrderMessage> targets = new ArrayList<OrderMessage>(refreshList);
            refreshList.clear();
            if (targets.size() == 0) {
                debug("queryStart/queryComplete called with empty list");

            } else {
                // The whole batch becomes one group, which replaces any earlier group under the
                // same key.
                TargetMergeGroup group = new TargetMergeGroup(accountGroup, targets);
                String key = group.getGroupKey();
                groupsMap.remove(key);
                // A single target has nothing to merge with, so the old group is removed and none
                // is stored; a batch of 3 stores a group while a batch of 1 only removes one, and
                // listeners are notified in both cases.
                if (targets.size() == 1) {
                    debug("queryStart/queryComplete called with only one target message - removing group - " + targets.get(0).toString(2));

                } else {
                    groupsMap.put(key, group);
                }
                notifyListeners();
            }
        }

        @Override
        public void addOrderMessage(OrderMessage target) {

            if (isDisposed.get()) {
                return;
            }
            debug("add target: " + target.toString(2));
            if (inRefresh.get() == true) {
                refreshList.add(target);

            } else {
                handleAddOrUpdateTarget(target);
            }
        }

        @Override
        public void updateOrderMessage(OrderMessage target) {

            if (isDisposed.get()) {
                return;
            }
            debug("update target: " + target.toString(2));
            if (inRefresh.get() == true) {
                debug("Update target called while in a refresh - ignoring: " + target.toString(2));

            } else {
                handleAddOrUpdateTarget(target);
            }
        }

        @Override
        public void removeOrderMessage(OrderMessage target) {

            if (isDisposed.get()) {
                return;
            }
            debug("remove target: " + target.toString(2));
            if (inRefresh.get() == true) {
                debug("Remove target called while in a refresh - dropping from pending batch: " + target.toString(2));
                final long targetId = TargetUtil.getPortfolioTargetIdValue(target);
                // Buffered targets are matched by portfolio target id, not by object identity, so
                // a remove cancels an earlier add of the same target.
                refreshList.removeIf(t -> TargetUtil.getPortfolioTargetIdValue(t) == targetId);

            } else {
                handleRemoveTarget(target);
            }
        }

        private void handleAddOrUpdateTarget(OrderMessage target) {

            String groupKey = TargetMergeGroup.generateGroupKey(accountGroup, target);
            TargetMergeGroup group = groupsMap.get(groupKey);
            // Targets whose key has no group from an earlier query are ignored, so adds outside a
            // refresh never create groups.
            if (group != null) {
                group.addOrUpdateTarget(target);
                // Listeners are notified only when getIsChangedAndClear returns true.
                if (group.getIsChangedAndClear() == true) {
                    notifyListeners();
                }
            }
        }

        private void handleRemoveTarget(OrderMessage target) {

            String groupKey = TargetMergeGroup.generateGroupKey(accountGroup, target);
            TargetMergeGroup group = groupsMap.get(groupKey);
            if (group != null) {
                group.removeTarget(target);
                if (group.getIsChangedAndClear() == true) {
                    notifyListeners();
                }
            }
        }
    }

    private void debug(String text) {
        StringOut.println("TargetMergeCollection: " + text);
    }
}
