/*
 * Keeps a trader-status stream subscription in step with the portfolio's targets and with the
 * views that show them. Portfolio broadcast callbacks (create, remove, modify, delta, query
 * finished) update the subscription's target map and the shared status cache, then poke a
 * debounced timer. When that timer fires, a background task asks the subscription whether the
 * stream must be started or its query updated. Views register and deregister by id, and the stream
 * is torn down when the last view leaves. getInstance hands out one shared instance and replaces
 * it with a new one once it has been disposed.
 */
package com.rentazo.fa.view.traderstatus;

import com.rentazo.common.data.traderstatus.TraderStatusCache;
import com.rentazo.common.data.traderstatus.TraderStatusResponseHandler;
import com.rentazo.common.data.traderstatus.TraderStatusStreamUtil;
import com.rentazo.common.data.traderstatus.TraderStatusSubscription;
import com.rentazo.common.data.traderstatus.TraderStatusTargetProvider;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioServiceAdapter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Timer;

public class TraderStatus extends PortfolioServiceAdapter implements TraderStatusTargetProvider {
    /**
     * Set once by dispose. The target callbacks and view registration check it first and return
     * early once it is set.
     */
    private final AtomicBoolean isDisposed = new AtomicBoolean(false);
    /**
     * Coalesces bursts of target changes into a single stream check; RetriggerableTimer holds the
     * timing rules.
     */
    private final RetriggerableTimer updateTriggerTimer = new RetriggerableTimer();

    private final TraderStatusSubscription traderStatusSubscription;
    /**
     * Guards registeredViews; registerView, deregisterView, getRegisteredViews and dispose all
     * take it.
     */
    private final Object rViewsDataLock = new Object();
    /**
     * Holds each view id at most once, in registration order.
     */
    private List<Integer> registeredViews = new ArrayList<>();

    /**
     * The instance is created on demand by getInstance, not by class initialisation of this
     * holder.
     */
    private static class LazyInitializationHolder {
        private static TraderStatus instance;
    }

    /**
     * After dispose(), the next caller gets a new object with its own subscription and timer,
     * while the old one stays inert.
     */
    public static TraderStatus getInstance() {
        if (LazyInitializationHolder.instance == null || LazyInitializationHolder.instance.isDisposed.get()) {
            TraderStatusStreamUtil.logDebugMessage("Creating new TraderStatus instance");
            // Clearing first means a failing constructor leaves null rather than the disposed
            // instance, so the next call tries to create it again.
            LazyInitializationHolder.instance = null;
            LazyInitializationHolder.instance = new TraderStatus();
        } else {
            TraderStatusStreamUtil.logDebugMessage("Using existing TraderStatus instance");
        }
        return LazyInitializationHolder.instance;
    }

    /**
     * Registers for portfolio broadcasts, then builds the pipeline from the inside out: the
     * listener wraps this instance, the response handler wraps the listener, and the subscription
     * wraps the handler.
     */
    public TraderStatus() {
        TMSystem.portfolioProvider().addBroadcastListener(this);
        TraderStatusListenerImpl listener = new TraderStatusListenerImpl(this);
        TraderStatusResponseHandler streamResponder = new TraderStatusResponseHandler(listener);

        // Must run before getBaseUrl on the next line, which supplies the subscription's endpoint.
        TraderStatusUtil.initTraderStatusServiceBaseURL();
        traderStatusSubscription = new TraderStatusSubscription(streamResponder, TraderStatusUtil.getBaseUrl());
    }

    /* close the stream but keep cached portfolio in memory - will re-initiate the stream from portfolio queries */
    private void closeStream() {
        if (isDisposed.get()) {
            return;
        }
        TraderStatusStreamUtil.logDebugMessage("closeStream() - stop stream subscription");
        traderStatusSubscription.stopSubscription();
    }

    /* dispose the stream related objects, clear the stream target ids and reset the status cache */
    public void disposeStream() {
        if (isDisposed.get()) {
            return;
        }
        TraderStatusStreamUtil.logDebugMessage("dispose stream");
        // Unlike dispose, this leaves isDisposed false, so after targets and cache are cleared,
        // later target callbacks can rebuild the stream on the same instance.
        if (traderStatusSubscription != null) {
            traderStatusSubscription.disposeSubscription();
            traderStatusSubscription.clearStreamTargetIDs();
            TraderStatusCache.resetCache();
        }
    }

    public void dispose() {
        // compareAndSet lets the teardown run only once, even if called from two threads. The
        // timer is stopped first so it schedules no new stream checks. Target ids and the cache
        // are left as they are here, unlike in disposeStream.
        if (isDisposed.compareAndSet(false, true)) {
            TraderStatusStreamUtil.logDebugMessage("full dispose");
            if (updateTriggerTimer != null)
                updateTriggerTimer.dispose();
            if (traderStatusSubscription != null)
                traderStatusSubscription.disposeSubscription();

            synchronized (rViewsDataLock) {
                registeredViews.clear();
            }
        }
    }

    @Override
    public void targetCreate(OrderMessage message) {
        if (isDisposed.get() || message == null) {
            return;
        }
        // 36903: target id field
        Long targetID = message.getLongValue(36903);
        // Messages without a target id are ignored. Retriggering instead of checking at once means
        // a burst of creates costs one stream check.
        if (targetID != null) {
            TraderStatusStreamUtil.logDebugMessage("Portfolio Target Added : " + targetID);
            traderStatusSubscription.addOrReplaceTarget(targetID, message);
            updateTriggerTimer.trigger();
        }
    }

    @Override
    public void targetRemove(OrderMessage message) {
        if (isDisposed.get() || message == null) {
            return;
        }
        Long targetID = message.getLongValue(36903);
        if (targetID != null) {
            // The cached status is dropped before the subscription forgets the target.
            TraderStatusCache.remove(targetID);
            TraderStatusStreamUtil.logDebugMessage("Portfolio Target Removed : " + targetID);
            traderStatusSubscription.removeTarget(targetID);
            updateTriggerTimer.trigger();
        }
    }


    @Override
    public void targetModify(OrderMessage message) {
        if (isDisposed.get() || message == null) {
            return;
        }
        Long targetID = message.getLongValue(36903);

        if (targetID != null) {
            TraderStatusStreamUtil.logDebugMessage("Portfolio Target Modified : " + targetID);
            // addOrReplaceTarget returns the message it replaced, or null when the id was unknown;
            // a known target only has its stored message swapped, with no stream check.
            OrderMessage prevMessage = traderStatusSubscription.addOrReplaceTarget(targetID, message);
            if (prevMessage == null) {
                /* this target is new to our stream so should trigger an update on the target notifier */
                updateTriggerTimer.trigger();
            }
        }
    }

    @Override
    public void targetDelta(OrderMessage deltaMessage) {
        if (isDisposed.get() || deltaMessage == null) {
            return;
        }
        Long targetID = deltaMessage.getLongValue(36903);
        if (targetID != null) {
            // Three cases: a delta without field 19 only schedules a stream check, one with both
            // 19 and 29 is applied to the stored target message, and one with 19 but not 29 is
            // ignored.
            if (!deltaMessage.containsOEField(19)) {
                updateTriggerTimer.trigger();
            } else if (deltaMessage.containsOEField(29)) {
                boolean updated = traderStatusSubscription.deltaTarget(targetID, deltaMessage);
                if (updated) {
                    TraderStatusStreamUtil.logDebugMessage("Portfolio Target Delta : " + targetID);
                } else {
                    TraderStatusStreamUtil.logDebugMessage("Portfolio Target Delta : " + targetID + ", target message not found to apply Delta");
                }
            }
        }
    }

    @Override
    public void portfolioQueryStarted() {
        TraderStatusStreamUtil.logDebugMessage("Portfolio Query Started");
    }

    /**
     * Trigger a delayed check whether the stream needs to be started or updated
     */
    @Override
    public void portfolioQueryFinished() {
        TraderStatusStreamUtil.logDebugMessage("Portfolio Query Finished");
        updateTriggerTimer.trigger();
    }

    /**
     * Called only from the timer's background task, so it runs on a CompletableFuture
     * default-executor thread rather than a callback thread.
     */
    private void checkShouldStartOrUpdateStream() {
        if (isDisposed.get()) {
            return;
        }
        traderStatusSubscription.checkShouldStartOrUpdateStream();
    }


    @Override
    public void refreshQuery() {
    }

    @Override
    public void serviceUnavailable() {
        // Only stops the subscription; targets and cache stay, so a later portfolio query can
        // restart the stream through the timer.
        closeStream();
    }

    @Override
    public void serviceAvailable() {

    }

    @Override
    public void portfolioNotify(OrderMessage message) {
    }

    @Override
    public OrderMessage getTarget(Long targetId) {
        // Reads the same target map that the target callbacks fill.
        return traderStatusSubscription.getTarget(targetId);
    }

    /**
     * Duplicate ids are ignored, so a view registered twice needs only one deregister.
     */
    public void registerView(int viewId) {
        if (isDisposed.get()) {
            return;
        }
        synchronized (rViewsDataLock) {
            if (!registeredViews.contains(viewId)) {
                TraderStatusStreamUtil.logDebugMessage("Registering view: " + viewId);
                registeredViews.add(viewId);
                TraderStatusStreamUtil.logDebugMessage("Registered view count: " + registeredViews.size());
            }
        }
    }

    public void deregisterView(int viewId) {
        if (isDisposed.get()) {
            return;
        }
        synchronized (rViewsDataLock) {
            // Removing by the index from indexOf avoids List.remove(int), which would treat the
            // view id as a position.
            int index = registeredViews.indexOf(viewId);
            if (index != -1) {
                TraderStatusStreamUtil.logDebugMessage("Deregistering view: " + viewId);
                registeredViews.remove(index);
                TraderStatusStreamUtil.logDebugMessage("Registered view count: " + registeredViews.size());

                /* Close the stream if no views listening */
                if (registeredViews.isEmpty()) {
                    TraderStatusStreamUtil.logDebugMessage("No more views registered - closing stream");
                    // Runs while rViewsDataLock is held; a later registerView plus new target
                    // callbacks can rebuild the stream, because isDisposed stays false.
                    disposeStream();
                }
            }
        }
    }

    public List<Integer> getRegisteredViews() {
        synchronized (rViewsDataLock) {
            // The copy is taken under the lock, so callers can iterate it without holding the
            // lock, and their changes don't reach the registry.
            return new ArrayList<>(registeredViews);
        }
    }

    /**
     * Debounces trigger calls: each call restarts a one-shot 1000 ms Swing timer, so the action
     * fires 1 s after the last trigger. Once a burst has run over 3000 ms since its first trigger,
     * the next trigger fires at once. Example: triggers at 0, 900, 1800, 2700 and 3600 ms, and the
     * last sees 3600 elapsed and fires immediately instead of at 4600.
     */
    private class RetriggerableTimer implements ActionListener {
        private Timer timer;
        private AtomicBoolean disposed = new AtomicBoolean(false);

        /**
         * 0 means no burst is in progress; the first trigger sets it and actionPerformed resets
         * it.
         */
        private long firstTriggerTime = 0;

        public RetriggerableTimer() {
            timer = new Timer(1000, this);
            timer.setRepeats(false);
            timer.setCoalesce(true);
        }

        /**
         * Synchronized together with actionPerformed, so firstTriggerTime is read and reset
         * consistently between caller threads and the Swing event thread.
         */
        public synchronized void trigger() {
            if (!disposed.get()) {
                long now = System.currentTimeMillis();
                if (firstTriggerTime == 0) {
                    firstTriggerTime = now;
                } else {
                    long elapsedSinceFirstTrigger = now - firstTriggerTime;
                    // more than 3 seconds since the first trigger: stop the timer and fire the action now
                    if (elapsedSinceFirstTrigger > 3000) {
                        timer.stop();
                        // Fires on the caller's thread with a null event; the stream check itself
                        // is still handed to a background task.
                        actionPerformed(null);
                        return;
                    }
                }
                // restart discards any pending countdown and begins a fresh 1000 ms one.
                timer.restart();
            }
        }

        public void dispose() {
            if (disposed.compareAndSet(false, true)) {
                timer.stop();
            }
        }

        @Override
        public synchronized void actionPerformed(ActionEvent e) {
            if (!disposed.get()) {
                firstTriggerTime = 0;
                CompletableFuture.runAsync(() -> {
                    if (!disposed.get()) {
                        TraderStatusStreamUtil.logDebugMessage("Update Retrigger Timer fired - checking if stream query needs updated");
                        checkShouldStartOrUpdateStream();
                    }
                });
            }
        }
    }
}
