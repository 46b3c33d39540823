/*
 * Forwards change notifications for one symbol to an SDK listener, holding them back until the
 * symbol is complete and then sending exactly one completion event (type 1). The first
 * symbolChanged call supplies the SymbolData that every later check reads; after completion, each
 * change is turned by doEvent into a typed SymbolRecordEvent. When updateInterval is nonzero,
 * other events are parked in lastEvent and a repeating timer task delivers the latest one. If
 * unsubscribe runs before any SymbolData has arrived, removing the listener from the portfolio is
 * deferred to the next symbolChanged call.
 */
package com.rentazo.api.symbol;

import com.rentazo.api.SDKSymbolSubscribedInfo;
import com.rentazo.api.common.SymbolPriceData;
import com.rentazo.api.common.SymbolTradeBidAskInfo;
import com.rentazo.common.data.NTimer;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.NPCloseChangedEvent;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NSymbolTradeBidAskChangedEvent;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.TradeBidAskInfo;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class SymbolSubscription implements NSymbolChangedListener {
    private SymbolServiceImpl symbolServiceImpl = null;
    private SymbolSubcriptionKey subscriptionKey = null;
    // public reference to symbol record
    private SymbolRecord symbolRecord = new SymbolRecord(null);
    // our symbol Info
    private SymbologyInfo symbologyInfo = null;
    // our listener
    private SymbolRecordListener symbolListener = null;
    // our internal cached symbol data
    private SymbolData symbolData = null;
    /**
     * Delay handed to the main timer before a symbol that is request-complete but not yet complete
     * is checked again.
     */
    private int fieldSubscribeTimeout;
    /**
     * Zero sends events straight to the listener; any other value is both the first delay and the
     * period of the repeating dispatch task.
     */
    private int updateInterval;
    /**
     * Holds only the newest throttled event, so an undelivered earlier one is overwritten;
     * volatile so the timer thread sees writes made on the notifying thread.
     */
    private volatile SymbolRecordEvent lastEvent;
    private UpdateIntervalTask updateIntervalTask = null;
    // our internal cached list of additional requested fields
    private List<SymbolFieldDefRecord> additionalFields = new ArrayList<SymbolFieldDefRecord>();
    /**
     * True only when extra fields were requested; it is cleared the first time they are
     * subscribed, so subscribeFID runs at most once per field.
     */
    private AtomicBoolean doSubscribeFields = new AtomicBoolean(false);
    /**
     * Set once by unsubscribe; every delivery path and completion check tests it and stops.
     */
    private AtomicBoolean unsubscribed = new AtomicBoolean(false);
    /**
     * Set when unsubscribe ran while symbolData was still null, so that symbolChanged removes the
     * listener once data shows up.
     */
    private AtomicBoolean needsUnsubscribed = new AtomicBoolean(false);
    /**
     * Also serves as the lock for the completion check, so that only one thread can send the
     * completion event.
     */
    private AtomicBoolean sentSymbolComplete = new AtomicBoolean(false);

    private String onBehalfOfUsername;
    private String onBehalfOfDomain;

    /**
     * A null or empty field collection means no extra field subscriptions. A nonzero interval
     * starts the repeating task right away, before any event arrives.
     */
    public SymbolSubscription(SymbolServiceImpl symbolServiceImpl, SymbologyInfo symbologyInfo, SymbolRecordListener listener,
            SymbolSubcriptionKey subscriptionKey, Collection<SymbolFieldDefRecord> optionalFieldIds, int fieldSubscribeTimeout,
            int updateInterval) {
        this.symbolServiceImpl = symbolServiceImpl;
        this.symbologyInfo = symbologyInfo;
        this.symbolListener = listener;
        this.subscriptionKey = subscriptionKey;
        this.fieldSubscribeTimeout = fieldSubscribeTimeout;
        this.updateInterval = updateInterval;
        this.symbolRecord.setSubscriptionKey(subscriptionKey);
        if (optionalFieldIds != null && optionalFieldIds.size() > 0) {
            addExtraFields(optionalFieldIds);
            // Checked again because every entry may have been null, which leaves the list empty.
            if (this.additionalFields != null && !this.additionalFields.isEmpty()) {
                this.doSubscribeFields.set(true);
            }
        }
        if (this.updateInterval != 0) {
            scheduleUpdateInterval();
        }
    }

    /**
     * Skips null entries and prints one warning per call, not one per null entry.
     */
    private void addExtraFields(Collection<SymbolFieldDefRecord> inFields) {
        if (inFields != null && !inFields.isEmpty()) {
            boolean warnMissingFields = false;
            for (SymbolFieldDefRecord fieldDef : inFields) {
                if (fieldDef != null) {
                    additionalFields.add(fieldDef);
                } else {
                    warnMissingFields = true;
                }
            }
            if (warnMissingFields) {
                StringOut
                        .println("Warning! - SDK symbol subscription extra fields had null entry. Verify all requested fields are still available.");
            }
        }
    }

    public void setOnBehalfOfUsername(String onBehalfOfUsername, String onBehalfOfDomain) {
        this.onBehalfOfUsername = onBehalfOfUsername;
        this.onBehalfOfDomain = onBehalfOfDomain;
    }

    /**
     * With an interval of 500, for example, the task first runs after 500 and then every 500 until
     * it is cancelled.
     */
    private void scheduleUpdateInterval() {
        this.updateIntervalTask = new UpdateIntervalTask();
        NTimer.getMainTimer().schedule(this.updateIntervalTask, this.updateInterval, this.updateInterval);
    }

    public SymbolSubcriptionKey getSubscriptionKey() {
        return subscriptionKey;
    }

    /**
     * Returns 0 once unsubscribed or once the listener has been cleared. An exception thrown by
     * the listener is printed and also yields 0.
     */
    @Override
    public int getChangeTypeMask() {
        int changeTypeMask = 0;
        try {
            SymbolRecordListener listener = symbolListener;
            if (!unsubscribed.get() && listener != null) {
                changeTypeMask = (int) listener.getSupportedEventTypeMask();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return changeTypeMask;
    }

    @Override
    public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
        boolean symbolDataSet = false;
        if (symbolData == null) {
            symbolData = event.getSymbolData();
            symbolDataSet = true;
        }
        if (!unsubscribed.get()) {
            SymbolData symbol = symbolData;
            SymbolRecord record = symbolRecord;
            // fast check
            if (symbol != null && record != null) {
                if (symbolDataSet) {
                    record.setSymbolData(symbol);
                }
                checkSymbolComplete(event, record, true);
            }
        } else {
            if (symbolData != null) {
                // getAndSet ensures that a deferred removal is done only once, even if several
                // notifications arrive after unsubscribe.
                if (needsUnsubscribed.getAndSet(false)) {
                    ((UserData) this.symbolServiceImpl.getSDKServiceFactory().getUserData()).getPortfolio().removeSymbolChangedListener(
                            symbolData, this);
                    clearVariables();
                }
                symbolData = null;
            }
        }
    }

    /**
     * Before completion, a complete symbol sends the completion event and returns, so the
     * triggering change is not forwarded on its own. A symbol that is request-complete but
     * incomplete (an error, or an extra field without a value) schedules a recheck on each direct
     * call. The recheck, run with scheduleIfNotComplete false, sends completion anyway with the
     * event's error status. If the request is not complete, nothing is sent.
     */
    private void checkSymbolComplete(NSymbolChangedEvent event, SymbolRecord record, boolean scheduleIfNotComplete) {
        // unsubscribe check
        if (unsubscribed.get()) {
            return;
        }

        SymbolRecordEvent symbolEvent = null;
        int eventType = event.getType();
        if (!sentSymbolComplete.get()) {
            synchronized (sentSymbolComplete) {
                if (isSymbolComplete(symbolData)) {
                    // Tested again under the lock because another thread may have sent completion
                    // between the outer check and acquiring the lock.
                    if (!sentSymbolComplete.get()) {
                        // Send a symbol complete event
                        notifySymbolCompleteEvent(eventType, symbolRecord, event.getError());
                        return;
                    }
                } else if (symbolData.isRequestComplete()) {
                    // A bad error will not proceed to a symbol complete event
                    // The bad error status will be signaled now
                    if (!scheduleIfNotComplete) {
                        notifySymbolCompleteEvent(eventType, symbolRecord, event.getError());
                        return;
                    }
                    CheckSymbolCompleteTask task = new CheckSymbolCompleteTask(event, record);
                    NTimer.getMainTimer().schedule(task, fieldSubscribeTimeout);
                }
                // end if !symbolComplete
            }
        }
        // After completion, only direct calls produce change events; the delayed recheck never
        // forwards data changes.
        if (symbolEvent == null && sentSymbolComplete.get() && scheduleIfNotComplete) {
            symbolEvent = doEvent(symbolData, eventType, record, event);
        }
        notifyEvent(symbolEvent);
    }

    /**
     * getAndSet makes completion one-shot. The subscribe report is made before the listener is
     * notified.
     */
    private void notifySymbolCompleteEvent(int eventType, SymbolRecord symbolRecord, int status) {
        if (!sentSymbolComplete.getAndSet(true)) {
            this.reportSDKSymbolSubscribe((SymbolData) symbolRecord.getSymbolData());
            notifyEvent(createSymbolCompleteEvent(eventType, symbolRecord, status));
        }
    }

    /**
     * Reports only error-free data that does not carry the external-subscription flag tested here,
     * and only when both on-behalf-of values are set.
     */
    private void reportSDKSymbolSubscribe(SymbolData sd) {
        if (sd == null || sd.getErrorCode() != 0) {
            return;
        }
        if (!sd.isSubscribedThroughBloomberg() && (this.onBehalfOfUsername != null) && (this.onBehalfOfDomain != null)) {
            SDKSymbolSubscribedInfo info = new SDKSymbolSubscribedInfo(this.onBehalfOfUsername, this.onBehalfOfDomain);
            TSymInfo tSymInfo = sd.getTSymInfo();
            ((UserData) this.symbolServiceImpl.getSDKServiceFactory().getUserData()).getPortfolio()
                    .reportSDKSymbolSubscribe(tSymInfo, info);
        }
    }

    /**
     * The incoming eventType and its bits are ignored: a completion event always has type 1.
     */
    private SymbolRecordEvent createSymbolCompleteEvent(int eventType, SymbolRecord symbolRecord, int status) {
        return new SymbolRecordEvent(1, symbolRecord, status);
    }

    /**
     * Any type without bit 1 is parked for the interval task when an interval is set and the
     * listener accepts it; completion (bit 1) always goes out at once. Immediate delivery also
     * drops any parked event. For example, with an interval of 500, a type 4 event is parked while
     * a type 1 event is handled at once. Listener exceptions are printed and do not reach the
     * caller.
     */
    private void notifyEvent(SymbolRecordEvent symbolEvent) {
        if (symbolEvent != null) {
            if ((symbolEvent.getEventType() & 1) == 0 && this.updateInterval != 0
                    && isListenerEvent(symbolEvent)) {
                synchronized (this) {
                    lastEvent = symbolEvent;
                }
                // leave it for the update interval task to dispatch the event
            } else {
                // and notify our listener that new data is available
                try {
                    if (isListenerEvent(symbolEvent) && !unsubscribed.get()) {
                        lastEvent = null;
                        symbolListener.handleEvent(this.symbologyInfo, symbolEvent);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Delivered only if the listener mask and the event type share a bit: with mask 0x5, type 4
     * passes and type 8 is dropped. Always false once the listener has been cleared.
     */
    private boolean isListenerEvent(SymbolRecordEvent symbolEvent) {
        boolean listenerEvent = false;
        SymbolRecordListener listener = symbolListener;
        if (listener != null) {
            if ((listener.getSupportedEventTypeMask() & (symbolEvent.getEventType())) != 0) {
                listenerEvent = true;
            }
        }
        return listenerEvent;
    }

    /**
     * Each tick delivers the parked event only after completion has been sent, so events parked
     * earlier wait. lastEvent is cleared under the lock only if it is still the same event, so one
     * that arrives during handleEvent is kept for the next tick. Throwable is caught so that an
     * exception does not end the timer thread.
     */
    class UpdateIntervalTask extends TimerTask {

        @Override
        public void run() {
            try {
                SymbolRecordEvent event = lastEvent;
                if (event != null) {
                    if (sentSymbolComplete.get()) {
                        // and notify our listener that new data is available
                        SymbolRecordListener listener = symbolListener;
                        if (listener != null) {
                            if ((listener.getSupportedEventTypeMask() & event.getEventType()) != 0) {
                                if (!unsubscribed.get()) {
                                    listener.handleEvent(symbologyInfo, event);
                                    synchronized (SymbolSubscription.this) {
                                        if (lastEvent == event) {
                                            lastEvent = null;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Reruns the completion check with scheduleIfNotComplete false, so a recheck never schedules
     * another one and always reaches a completion decision when the request is complete.
     */
    class CheckSymbolCompleteTask extends TimerTask {
        private final NSymbolChangedEvent event;
        private final SymbolRecord record;

        public CheckSymbolCompleteTask(NSymbolChangedEvent event, SymbolRecord record) {
            this.event = event;
            this.record = record;
        }

        @Override
        public void run() {
            try {
                checkSymbolComplete(event, record, false);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Trade, bid and ask bits (4, 8, 0x10) are tested before the previous-close bit 0x80, so type
     * 0x84 yields a trade event. Each branch casts the incoming event to the matching subtype.
     * Returns null whenever the request is not complete.
     */
    private SymbolRecordEvent doEvent(SymbolData symbol, int eventType, SymbolRecord record, NSymbolChangedEvent event) {
        SymbolRecordEvent symbolRecordEvent = null;
        if ((eventType & 4) == 4
                || (eventType & 8) == 8
                || (eventType & 0x10) == 0x10) {
            // trade / bid / ask changes
            if (symbol.isRequestComplete()) {
                // and notify our listener that new data is available
                TradeBidAskInfo tradeInfo = ((NSymbolTradeBidAskChangedEvent) event).getTradeBidAskInfo();
                SymbolTradeBidAskInfo symbolTradeInfo = new SymbolTradeBidAskInfo(tradeInfo);
                symbolRecordEvent = new SymbolTradeBidAskChangedEvent(eventType, record, symbolTradeInfo, event.getError());
            }
        } else if ((eventType & 0x80) == 0x80) {
            // previous close change
            if (symbol.isRequestComplete()) {
                PriceAD pCloseAD = ((NPCloseChangedEvent) event).getPCloseAD();
                SymbolPriceData priceData = new SymbolPriceData(pCloseAD);
                symbolRecordEvent = new SymbolPCloseChangedEvent(eventType, record, priceData, event.getError());
            }
        } else {
            // default
            if (symbol.isRequestComplete()) {
                symbolRecordEvent = new SymbolRecordEvent(eventType, record, event.getError());
            }
        }
        return symbolRecordEvent;
    }

    /**
     * Returns false for null data. An error-free complete request first triggers the one-time
     * field subscription, then waits on any extra field whose attribute exists but has no returned
     * value; a missing attribute does not block. A request that completes with a nonzero error
     * code counts as complete.
     */
    private boolean isSymbolComplete(SymbolData symbolData) {
        if (symbolData == null) {
            return false;
        }
        boolean symbolComplete = symbolData.isRequestComplete();
        // checking for no errors here
        if (symbolComplete && symbolData.getErrorCode() == 0) {
            this.checkNeedsAdditionalFieldsSubscribed();
            for (SymbolFieldDefRecord fieldRecord : this.additionalFields) {
                SymbolAttributeData symbolAttributeData = symbolData.getAttribute(fieldRecord
                        .getSymbolAttributeID());
                if (symbolAttributeData != null) {
                    symbolAttributeData.getValue();
                    if (symbolAttributeData.getHasValueReturned() == false) {
                        // we wait for the one data item that does not have a value
                        return false;
                    }
                }
            }
        }
        return symbolComplete;
    }

    /**
     * Clears state even when listener removal was deferred; a later symbolChanged then takes the
     * data from the event and finishes the removal.
     */
    public void dispose() {
        unsubscribe();
        clearVariables();
    }

    /**
     * Only the first call acts. With data, it cancels the interval task, detaches from the
     * portfolio and clears state; without data, it marks the removal for symbolChanged.
     */
    public void unsubscribe() {
        if (!unsubscribed.getAndSet(true)) {
            if (symbolData != null) {
                this.needsUnsubscribed.set(false);
                cancelTimers();
                ((UserData) symbolServiceImpl.getSDKServiceFactory().getUserData()).getPortfolio().removeSymbolChangedListener(
                        symbolData, this);
                clearVariables();
            } else {
                needsUnsubscribed.set(true);
                cancelTimers();
            }
        }
    }

    /**
     * Cancels only the interval task; pending completion rechecks still run but return at once
     * because unsubscribed is set.
     */
    private void cancelTimers() {
        try {
            if (this.updateIntervalTask != null) {
                updateIntervalTask.cancel();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Leaves additionalFields null rather than empty, and drops the listener, data and record
     * references.
     */
    private void clearVariables() {
        this.symbologyInfo = null;
        this.symbolListener = null;
        this.symbolData = null;
        this.symbolRecord = null;
        if (additionalFields != null) {
            additionalFields.clear();
            additionalFields = null;
        }
    }

    // This checks to see if the service specifies if
    // additional data fields require additional subscriptions
    private void checkNeedsAdditionalFieldsSubscribed() {
        // Subscribes each field that has a non-null internal FieldID, only when the data is
        // subscribed, request-complete and valid; getAndSet keeps two threads from subscribing
        // twice.
        if (additionalFields == null || additionalFields.size() == 0) {
            // if no additional fields skip additional processing
            this.doSubscribeFields.set(false);
        }

        if (this.doSubscribeFields.get() && symbolData != null && symbolData.isSubscribed() && symbolData.isRequestComplete()
                && symbolData.isSymbolValid()) {
            if (this.doSubscribeFields.getAndSet(false)) {
                for (SymbolFieldDefRecord symbolField : additionalFields) {
                    FieldID field = (FieldID) symbolField.internalField();
                    // null means we don't need to subscribe
                    if (field != null) {
                        symbolData.subscribeFID(field);
                    }
                }
            }
        }
    }

    /**
     * Compares listener and symbologyInfo by reference and ignores the subscription key; two
     * subscriptions cleared by clearVariables compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        SymbolSubscription other = (SymbolSubscription) obj;
        if (symbolListener != other.symbolListener) {
            return false;
        }
        if (symbologyInfo != other.symbologyInfo) {
            return false;
        }
        return true;
    }

    /**
     * Uses the same two fields as equals, so the value changes once clearVariables nulls them.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((symbolListener == null) ? 0 : symbolListener.hashCode());
        result = prime * result + ((symbologyInfo == null) ? 0 : symbologyInfo.hashCode());
        return result;
    }

}
