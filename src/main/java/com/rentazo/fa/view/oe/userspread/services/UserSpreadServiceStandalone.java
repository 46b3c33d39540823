/*
 * Creates a user-defined spread on the order server, then gets its market-data subscription
 * symbol, and reports the outcome once to a caller's listener. createUDS builds the create message
 * and hands the rest to a background task. That task sends the message through
 * sendCreateSpreadRequest and polls UDSPendingRequestHandler until a matching pending message
 * approves or rejects it, then starts UDSSymbolRequestHandler and polls it the same way. Both
 * handlers write into the shared UserSpreadPlusOEMessage, whose status the task reads to choose
 * the error or success path, and each notify disposes the instance.
 */
package com.rentazo.fa.view.oe.userspread.services;

import com.rentazo.fa.data.oe.AlwaysTrueOEMessageVerifier;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.pending.server.PendingQuery;
import com.rentazo.fa.data.oe.userspread.UserSpreadDataUtils;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.oe.userspread.UserSpreadFrame;
import com.rentazo.fa.view.oe.userspread.UserSpreadHistoryCache;
import com.rentazo.fa.view.oe.userspread.UserSpreadUtils;
import com.rentazo.fa.view.oe.userspread.data.UserSpread;
import com.rentazo.fa.view.oe.userspread.data.UserSpreadPlusOEMessage;
import com.rentazo.fa.view.oe.userspread.data.UserSpreadStatus;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

/**
 * Single-use: once isDisposed is true, createUDS returns at once, so each spread request needs a
 * new instance.
 */
public class UserSpreadServiceStandalone {

    /**
     * Fetched as the cache singleton in createUDS and nulled by dispose; written only through
     * updateUDSHistoryIfNeeded.
     */
    private UserSpreadHistoryCache history;
    private UDSPendingRequestHandler pendingRequestHandler;
    private UDSSymbolRequestHandler symbolRequestHandler;
    /**
     * Shared by the background task and both handlers; its status is how a handler's result
     * reaches the polling loops.
     */
    private UserSpreadPlusOEMessage spreadPlus;
    private RequestCompleteListener<UserSpreadPlusOEMessage> requestCompleteListener;
    /**
     * Checked after every poll sleep, so an outside dispose ends the background task with no
     * listener callback.
     */
    private AtomicBoolean isDisposed = new AtomicBoolean(false);

    public UserSpreadServiceStandalone() {
    }

    /**
     * compareAndSet lets the teardown run only once, even if both the background task and an
     * outside caller reach it.
     */
    public void dispose() {
        if (isDisposed.compareAndSet(false, true)) {
            if (pendingRequestHandler != null) {
                pendingRequestHandler.dispose();
                pendingRequestHandler = null;
            }
            if (symbolRequestHandler != null) {
                symbolRequestHandler.dispose();
                symbolRequestHandler = null;
            }
            this.history = null;
            this.spreadPlus = null;
            this.requestCompleteListener = null;
        }
    }

    /**
     * Returns at once; the work runs through CompletableFuture.runAsync on its default executor.
     * maxWaitMsec is one budget shared by both wait phases, not a budget per phase.
     */
    public void createUDS(UserSpread spread, RequestCompleteListener<UserSpreadPlusOEMessage> listener, long maxWaitMsec) {
        if (isDisposed.get()) {
            return;
        }
        this.requestCompleteListener = listener;
        this.spreadPlus = new UserSpreadPlusOEMessage(spread, null);
        this.history = UserSpreadHistoryCache.getSingleton();
        // The listener is called on the Swing event thread only on the message-errors path; every
        // other path calls it on this background thread.
        CompletableFuture.runAsync(() -> {
            try {
                // first create the uds request message and set our spread status on it
                List<String> errors = new ArrayList<>();
                // Problems found while building the message are added to errors, and the message
                // is attached to spreadPlus even when errors were found.
                OEMessage createSpreadMessage = UserSpreadUtils.getNewSpreadRequestMessage(spread, errors);
                spreadPlus.updateMessageExcludeStatus(createSpreadMessage);
                if (!errors.isEmpty()) {
                    spreadPlus.setStatus(UserSpreadStatus.ERRORS);
                    spreadPlus.getSpread().setErrorStatus(-1, "The spread has errors. Cannot send the request.");
                    // Nothing was sent and no handler exists yet, so this path skips the history
                    // update.
                    SwingUtilities.invokeLater(() -> notifyListenerErrorAndDispose());
                    return;
                }
                spreadPlus.setStatus(UserSpreadStatus.NEW);

                boolean havePendingResponse = false;
                boolean haveSymbolResponse = false;
                // Both polling loops measure elapsed time from this single start.
                long startTime = System.currentTimeMillis();
                long elapsedTime = 0;

                sendCreateSpreadRequest(spreadPlus);
                // do-while sleeps 250 ms before the first check, so even a maxWaitMsec of 0 gives
                // one poll; disposal is checked before the handler so a disposed instance exits
                // quietly.
                do {
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                    }
                    elapsedTime = System.currentTimeMillis() - startTime;
                    if (isDisposed.get()) {
                        return;
                    }
                    if (pendingRequestHandler.isRequestComplete()) {
                        havePendingResponse = true;
                    }
                } while (elapsedTime < maxWaitMsec && !havePendingResponse);

                // The create request got no approve or reject within the budget; history records
                // the failed spread before the listener is told.
                if (!havePendingResponse) {
                    spreadPlus.getSpread().setErrorStatus(-1, "Create UDS request timed-out without a response.");
                    updateUDSHistoryIfNeeded(spreadPlus);
                    notifyListenerErrorAndDispose();
                    return;
                }
                UserSpreadStatus status = spreadPlus.getStatus();
                // A rejection with no datafeed ID ends here; a rejection that carries a non-empty
                // datafeed ID goes on to the symbol request like an approval.
                if (UserSpreadStatus.OE_REJECTED == status) {
                    final String datafeedID = spreadPlus.getDatafeedID();
                    if (datafeedID == null || datafeedID.isEmpty()) {
                        spreadPlus.getSpread().setErrorStatus(-1, "Create UDS request rejected.");
                        updateUDSHistoryIfNeeded(spreadPlus);
                        notifyListenerErrorAndDispose();
                        return;
                    }
                }

                // create request was successfully sent and the id is assigned
                // let's wait to get the symbol for our subscription
                UserSpreadUtils.println("Requesting symbol for UDS Datafeed ID [" + spreadPlus.getDatafeedID() + "]");

                // Status is set before the history update so the cache stores the pending state.
                spreadPlus.setStatus(UserSpreadStatus.MD_PENDING);
                // might just be pending if not already completed
                updateUDSHistoryIfNeeded(spreadPlus);

                // Kept in a field so dispose can reach the in-flight symbol request.
                symbolRequestHandler = new UDSSymbolRequestHandler();
                symbolRequestHandler.sendRequestSymbol(spreadPlus);
                do {
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                    }
                    // Still measured from the create start: with maxWaitMsec 5000 and a create
                    // that took 1500 ms, the symbol phase has about 3500 ms left.
                    elapsedTime = System.currentTimeMillis() - startTime;
                    if (isDisposed.get()) {
                        return;
                    }
                    if (symbolRequestHandler.isRequestComplete()) {
                        haveSymbolResponse = true;
                    }
                } while (elapsedTime < maxWaitMsec && !haveSymbolResponse);

                status = spreadPlus.getStatus();
                // MD_PENDING after the loop means no symbol reply changed the status; MD_EXPIRED
                // is reported as the same timeout.
                if (!haveSymbolResponse || status == UserSpreadStatus.MD_PENDING || status == UserSpreadStatus.MD_EXPIRED) {
                    spreadPlus.getSpread().setErrorStatus(-1, "Get UDS Symbol from MD request timed-out.");
                    updateUDSHistoryIfNeeded(spreadPlus);
                    notifyListenerErrorAndDispose();
                    return;
                }
                if (UserSpreadStatus.MD_ERROR == status) {
                    spreadPlus.getSpread().setErrorStatus(-1, "Get UDS Symbol from MD request errored.");
                    updateUDSHistoryIfNeeded(spreadPlus);
                    notifyListenerErrorAndDispose();
                    return;
                }
                // Only this path adds the symbol to the saved symbol list.
                if (UserSpreadStatus.MD_COMPLETE == status) {
                    spreadPlus.getSpread().clearErrorStatus();
                    updateUDSHistoryIfNeeded(spreadPlus);
                    updateUDSQWSymbolListIfNeeded(spreadPlus);
                    notifyListenerSuccessAndDispose();
                    return;
                }
            } catch (Exception ex) {
                StringOut.printException(ex);
                // Marks the original spread argument, then notifies; history is not updated here.
                spread.setErrorStatus(-1, "Exception during Create UDS - " + ex.getMessage());
                notifyListenerErrorAndDispose();
                return;
            }

        });
    }

    /**
     * Copies the fields before dispose nulls them, and returns if already disposed, so the
     * listener fires at most once and receives the spread's own error code.
     */
    private void notifyListenerErrorAndDispose() {
        if (isDisposed.get()) {
            return;
        }
        UserSpreadPlusOEMessage spreadPlus = this.spreadPlus;
        RequestCompleteListener<UserSpreadPlusOEMessage> listener = this.requestCompleteListener;
        dispose();
        if (listener != null) {
            listener.handleRequestComplete(spreadPlus, spreadPlus.getSpread().getErrorCode());
        }
    }

    /**
     * Clears any leftover error on the spread and reports code 0.
     */
    private void notifyListenerSuccessAndDispose() {
        if (isDisposed.get()) {
            return;
        }
        UserSpreadPlusOEMessage spreadPlus = this.spreadPlus;
        RequestCompleteListener<UserSpreadPlusOEMessage> listener = this.requestCompleteListener;
        dispose();
        if (listener != null) {
            spreadPlus.getSpread().clearErrorStatus();
            listener.handleRequestComplete(spreadPlus, 0);
        }
    }

    /**
     * Subscribing before the send lets a reply that arrives right after the send still find the
     * handler. Both datetime fields get the same best-guess server time, and the status becomes
     * CLIENT_SENT before the message goes out.
     */
    private void sendCreateSpreadRequest(UserSpreadPlusOEMessage spreadPlus) {
        pendingRequestHandler = new UDSPendingRequestHandler(spreadPlus);
        pendingRequestHandler.subscribe();

        long sentTime = OEServerConnection.getOEServerDateTimeBestGuess();
        OEMessage createSpreadMessage = spreadPlus.getMessage();
        createSpreadMessage.replaceField(new OEFieldDateTime(435, sentTime));
        createSpreadMessage.replaceField(new OEFieldDateTime(789, sentTime));

        UserSpreadUtils.println("Sending create spread request: \n" + createSpreadMessage.toString(5));

        spreadPlus.setStatus(UserSpreadStatus.CLIENT_SENT);
        OEServerConnection.sendMessage(createSpreadMessage, new AlwaysTrueOEMessageVerifier());
    }

    /**
     * The history cache is written only when no UserSpreadFrame is open.
     */
    private void updateUDSHistoryIfNeeded(UserSpreadPlusOEMessage spreadPlus) {
        if (!anyUserSpreadFrameWindowsOpen()) {
            history.addOrUpdate(spreadPlus);
        }
    }

    /**
     * Skips a null symbol and one already in the list, so the list is saved only when it changes;
     * this service is passed as the source of the save.
     */
    private void updateUDSQWSymbolListIfNeeded(UserSpreadPlusOEMessage spreadPlus) {
        // Add the symbol to the symbol list we just created and saved
        if (!anyUserSpreadFrameWindowsOpen()) {
            String symbol = spreadPlus.getSubscribeSymbol();
            if (symbol != null) {
                List<String> list = UserSpreadDataUtils.getSymbolList();
                if (!list.contains(symbol)) {
                    list.add(symbol);
                    UserSpreadDataUtils.saveSymbolList(this, list);
                }
            }
        }
    }

    /**
     * Scans every current frame and stops at the first UserSpreadFrame.
     */
    private static boolean anyUserSpreadFrameWindowsOpen() {
        ILFrame[] frameList = WindowManager.getInstance().getCurrentFrames();
        for (ILFrame ilFrame : frameList) {
            if (ilFrame instanceof UserSpreadFrame) {
                return true;
            }
        }
        return false;
    }

    /**
     * Listens to pending order messages and marks the create complete when the message matching
     * our request is approved or rejected.
     */
    private class UDSPendingRequestHandler implements UDSPendingListener {

        private UDSPendingSubscriber pendingSubscriber = null;
        private UserSpreadPlusOEMessage spreadPlus = null;

        /**
         * Taken from our create message when the handler is built, and compared with the key of
         * every incoming pending message.
         */
        private Object messageKey = null;
        private AtomicBoolean isRequestComplete = new AtomicBoolean(false);
        /**
         * Set by dispose; stops matching and processing of any later events.
         */
        private AtomicBoolean isRequestDisposed = new AtomicBoolean(false);

        public UDSPendingRequestHandler(UserSpreadPlusOEMessage spreadPlus) {
            this.spreadPlus = spreadPlus;
            this.messageKey = getPendingMessageKey(spreadPlus.getMessage());
        }

        public boolean isRequestComplete() {
            return this.isRequestComplete.get();
        }

        /**
         * Clears the references so late events return early instead of updating a spread that is
         * no longer in use.
         */
        public void dispose() {
            // dispose only once and cleanup references so we don't do the work if we
            // aren't completed
            if (isRequestDisposed.compareAndSet(false, true)) {
                unsubscribe();
                this.pendingSubscriber = null;
                this.spreadPlus = null;
                this.messageKey = null;
            }
        }

        public void subscribe() {
            PendingQuery pendingQuery = createPendingQuery();
            this.pendingSubscriber = new UDSPendingSubscriber(pendingQuery, this);
            this.pendingSubscriber.subscribeUserSpreads();
        }

        /**
         * Nulls the field before disposing the subscriber, so a second call from dispose after a
         * completion does nothing.
         */
        private void unsubscribe() {
            UDSPendingSubscriber subscriber = this.pendingSubscriber;
            this.pendingSubscriber = null;
            if (subscriber != null) {
                subscriber.dispose();
            }
        }

        private PendingQuery createPendingQuery() {
            return UDSPendingSubscriber.createDefaultPendingUDSQuery();
        }

        /**
         * A null key, as after dispose, never matches, so the message is then treated as someone
         * else's.
         */
        private boolean isOurCreateUDSRequest(OEMessage pendingMessage) {
            if (isRequestDisposed.get()) {
                return false;
            }
            Object key = getPendingMessageKey(pendingMessage);
            Object ourKey = this.messageKey;
            return ourKey != null && ourKey.equals(key);
        }

        private Object getPendingMessageKey(OEMessage message) {
            return UDSPendingSubscriber.getPendingMessageKey(message);
        }

        /**
         * Copies spreadPlus locally so a concurrent dispose that nulls the field cannot cause a
         * null dereference partway through.
         */
        private void processPendingMessage(int messageEventType, OEMessage pendingMessage) {
            if (isRequestDisposed.get()) {
                return;
            }
            UserSpreadPlusOEMessage spreadPlus = this.spreadPlus;
            if (spreadPlus == null) {
                return;
            }
            if (!isOurCreateUDSRequest(pendingMessage)) {
                return;
            }

            // Only event types 2 and 3 update the spread; any other status keeps the request
            // incomplete so the create loop goes on polling.
            if (messageEventType == 2 || messageEventType == 3) {
                // this might be completion request
                spreadPlus.updateMessageIncludeStatus(pendingMessage);
                UserSpreadStatus status = spreadPlus.getStatus();
                if (status == UserSpreadStatus.OE_APPROVED) {
                    // create happy path is complete
                    this.isRequestComplete.set(true);
                    unsubscribe();
                } else if (status == UserSpreadStatus.OE_REJECTED) {
                    this.isRequestComplete.set(true);
                    unsubscribe();
                }
            }


        }

        @Override
        public void pendingMessageEvent(int messageEventType, OEMessage pendingMessage) {
            processPendingMessage(messageEventType, pendingMessage);
        }

        @Override
        public void pendingMessageListEvent(int messageEventType, List<OEMessage> pendingMessage) {
            // every message of the list is processed as a snapshot event
            for (OEMessage message : pendingMessage) {
                processPendingMessage(3, message);
            }
        }

    }

    /**
     * Sends the symbol request for the created datafeed and stores the reply in the spread that
     * travels with the request.
     */
    private class UDSSymbolRequestHandler implements RequestCompleteListener<UDSSymbolRequest> {

        private UDSSymbolRequestTask symbolRequestTask;
        private AtomicBoolean isRequestComplete = new AtomicBoolean(false);
        private AtomicBoolean isRequestDisposed = new AtomicBoolean(false);

        UDSSymbolRequestHandler() {
        }

        public boolean isRequestComplete() {
            return isRequestComplete.get();
        }

        /**
         * Passes spreadPlus as the request's optional data; handleRequestComplete casts it back
         * from there.
         */
        public void sendRequestSymbol(UserSpreadPlusOEMessage spreadPlus) {
            if (isRequestDisposed.get()) {
                return;
            }
            spreadPlus.setStatus(UserSpreadStatus.MD_PENDING);
            spreadPlus.getSpread().clearErrorStatus();
            UDSSymbolRequest request = new UDSSymbolRequest(spreadPlus.getDatafeedID(), spreadPlus.getStrategyExchange(), spreadPlus);
            this.symbolRequestTask = new UDSSymbolRequestTask(request, this);
            this.symbolRequestTask.sendRequestSymbol();
        }

        /**
         * The spreadPlus set to null here is the enclosing service's field, since this handler
         * declares none.
         */
        public void dispose() {
            // dispose only once and cleanup references so we don't do the work if we aren't completed
            if (isRequestDisposed.compareAndSet(false, true)) {
                if (this.symbolRequestTask != null) {
                    symbolRequestTask.dispose();
                    symbolRequestTask = null;
                    spreadPlus = null;
                }
            }
        }

        @Override
        public void handleRequestComplete(final UDSSymbolRequest request, final int ccode) {
            if (isRequestDisposed.get()) {
                return;
            }
            final UserSpreadPlusOEMessage spreadPlus = (UserSpreadPlusOEMessage) request.getOptionalData();
            if (ccode == 0) {
                spreadPlus.getSpread().setSymbolSubscribeString(request.getSymbol());
                spreadPlus.getSpread().clearErrorStatus();
                spreadPlus.setStatus(UserSpreadStatus.MD_COMPLETE);
            } else {
                spreadPlus.getSpread().setSymbolSubscribeString(null);
                spreadPlus.getSpread().setErrorStatus(request.getErrorCode(), request.getErrorMessage());
                spreadPlus.setStatus(request.getStatus());
            }
            // Set last: the atomic write makes the status written above visible to the polling
            // thread once it reads this flag as true.
            this.isRequestComplete.set(true);
        }

    }
}
