/*
 * Binds a basket entry's symbol attribute to live symbol data. Setting a value turns it into a
 * subscribe string through the master user's portfolio. When that string differs from the current
 * symbol, the old subscription is replaced by a new MySymbolListener with a fresh one-count latch
 * and a completion code of -1. The listener's symbolChanged callback decides between success and
 * error and passes the result to setSymbolData, which records it and releases the latch. Readers
 * take the real symbol data first, then any temporary data, and otherwise may wait up to ten
 * seconds on the latch.
 */
package com.rentazo.fa.data.oe.basket;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class SymbolOEBAD extends OEBasketAttributeData {
    private String symbolSubscribeString;
    private String symbolDisplayString;
    private SymbolData symbolData;
    /**
     * Returned by the getters while symbolData is still null. It is cleared when setValue switches
     * away from symbol data that had already arrived.
     */
    private SymbolData tmpSymbolData;
    private SymbologyInfo currentSymbologyInfo;
    /**
     * updateItem creates this latch with a count of 1 for each subscription. It is counted down
     * when a result arrives, when a wait times out, or when the subscription is replaced or
     * dropped.
     */
    private CountDownLatch subscriptionCompleteLatch = null;
    private SymbolOEBAD.MySymbolListener symbolListener = null;

    // -1 means no subscription result has been received yet
    private String subscribeErrorString = null;
    /**
     * Holds the code passed to setSymbolData, or 8206 after a timed-out wait. Any value other than
     * -1 stops getSymbolDataPrivate from waiting again.
     */
    private int subscribeCompletionCode = -1;
    private static final boolean DEBUGMODE = false;
    /**
     * This is the subscribed string of the last non-null SymbolData passed to
     * checkNeedsSymbolChangedReset.
     */
    private String lastCheckedSubscribedSymbolString;

    public SymbolOEBAD() {
        super();
    }

    public SymbolOEBAD(OEBasketAttributeDataID iD) {
        super(iD);
    }

    public void setTempSymbolData(SymbolData sd) {
        this.tmpSymbolData = sd;
    }

    /**
     * Fills the slot only when it is empty, so a temporary value set earlier is kept.
     */
    public void setTempSymbolDataIfEmpty(SymbolData sd) {
        if (this.tmpSymbolData == null) this.tmpSymbolData = sd;
    }

    /**
     * Returns the real symbol data without falling back to the temporary symbol data.
     */
    public SymbolData getRealSymbolDataNoWait() {
        return this.symbolData;
    }

    @Override
    public SymbolData getSymbolDataBlocking() {
        SymbolData retval = this.symbolData;
        if (retval == null) retval = this.tmpSymbolData;
        if (retval == null) {
            retval = getSymbolDataPrivate(true);
        }
        return retval;
    }

    @Override
    public SymbolData getSymbolDataNoWait() {
        SymbolData retval = this.symbolData;
        if (retval == null) retval = this.tmpSymbolData;
        if (retval == null) retval = getSymbolDataPrivate(false);
        return retval;
    }

    /**
     * waitForSymbol chooses between the blocking and non-blocking lookup; toString passes false so
     * display never blocks.
     */
    public SymbolData getSymbolData(boolean waitForSymbol) {
        SymbolData retval = this.symbolData;
        if (retval == null) retval = this.tmpSymbolData;
        if (retval == null) {
            retval = getSymbolDataPrivate(waitForSymbol);
        }
        return retval;
    }

    /**
     * Waits only while no result is recorded (code -1), a symbology is set and a latch exists.
     * Otherwise it returns symbolData at once, which may be null.
     */
    private SymbolData getSymbolDataPrivate(boolean waitForSymbol) {
        if (this.symbolData != null || this.subscribeCompletionCode != -1) return this.symbolData;

        if (this.currentSymbologyInfo == null) return this.symbolData;
        if (waitForSymbol && this.subscriptionCompleteLatch != null) {
            try {
                // On timeout the attempt is recorded as failed with code 8206 and a message for
                // the subscribed string, so later calls return at once instead of waiting again.
                if (!this.subscriptionCompleteLatch.await(10, TimeUnit.SECONDS)) {
                    int errNum = 8206;
                    String symbol = null;
                    symbol = this.currentSymbologyInfo.getSubscribedString();
                    String errorStr = Util.getErrorMessage(errNum, symbol);
                    this.subscribeErrorString = errorStr;
                    this.subscribeCompletionCode = errNum;
                    printMsg(errorStr);
                    StringOut.stackTrace(" ");
                    // Counting down releases any other thread still waiting on the same latch.
                    this.subscriptionCompleteLatch.countDown();
                }
            } catch (Exception e) {
                StringOut.printException(e);
            }

        }
        return this.symbolData;
    }

    /**
     * Called when we receive symbol information - that is, symbol, or error for a symbol and the error code is set to non-zero
     */
    protected void setSymbolData(SymbolData symbolData, int subscribeErrorCode, String errorMessageIfError) {
        this.subscribeErrorString = errorMessageIfError;
        this.subscribeCompletionCode = subscribeErrorCode;
        this.symbolData = symbolData;
        // On success the symbology and subscribe strings follow the resolved data, so toString's
        // fallbacks match it; on error the requested values stay.
        if (symbolData != null) {
            printDebug("Symbol Data set for " + symbolData.toString());
            setCurrentSymbologyInfo(symbolData.getSymbologyInfo());
            setSymbolSubscribeString(symbolData.getSubscribedSymbolString());
        }
        // Wakes threads blocked in getSymbolDataPrivate; the latch is null after unSubscribe.
        if (this.subscriptionCompleteLatch != null) {
            this.subscriptionCompleteLatch.countDown();
        }
    }


    /**
     * Returns true only when an earlier check stored a subscribe string and the new data does not
     * match it by exchange and any symbology. For example, checking A returns false and stores A;
     * then checking a non-matching B returns true and stores B. Null input returns false and keeps
     * the stored string.
     */
    public boolean checkNeedsSymbolChangedReset(SymbolData checkSymbolData) {
        boolean resetNeeded = false;
        if (checkSymbolData != null) {
            if ((this.lastCheckedSubscribedSymbolString != null)
                    && (!SymbolDataUtil.isMatchForExchangeAndAnySymbology(checkSymbolData,
                    this.lastCheckedSubscribedSymbolString))) {
                resetNeeded = true;
            }
            this.lastCheckedSubscribedSymbolString = checkSymbolData.getSubscribedSymbolString();
        }

        return resetNeeded;
    }

    public String getSymbolSubscribeString() {
        return this.symbolSubscribeString;
    }

    private void setSymbolSubscribeString(String symbolSubscribeString) {
        this.symbolSubscribeString = symbolSubscribeString;
    }

    private String getSymbolDisplayString() {
        return this.symbolDisplayString;
    }

    private void setSymbolDisplayString(String symbolDisplayString) {
        this.symbolDisplayString = symbolDisplayString;
    }

    public SymbologyInfo getCurrentSymbologyInfo() {
        return this.currentSymbologyInfo;
    }

    /**
     * Keeps the display string in step with the symbology; null clears both.
     */
    private void setCurrentSymbologyInfo(SymbologyInfo symbologyInfo) {
        this.currentSymbologyInfo = symbologyInfo;
        if (symbologyInfo != null) {
            setSymbolDisplayString(symbologyInfo.getDisplayString());
        } else {
            setSymbolDisplayString(null);
        }
    }

    /**
     * Can block up to ten seconds while a subscription is pending.
     */
    @Override
    public Object getValue() {
        return getSymbolDataBlocking();
    }

    /**
     * SymbolData is reduced to its subscribed symbol string and takes the string path; other types
     * are ignored.
     */
    @Override
    public void setValue(Object value) {
        if (value instanceof String) {
            setValue((String) value);
        } else if (value instanceof SymbolData) {
            setValue(((SymbolData) value).getSubscribedSymbolString());
        }
    }

    /**
     * Null is ignored. If the resolved subscribe string equals the current data's subscribed
     * string, nothing changes. Otherwise a new subscription starts, or, for an empty string, only
     * the symbology is cleared.
     */
    @Override
    public void setValue(String value) {
        if (value != null) {
            boolean symbolIsSame = false;
            String subscribeString = UserData.getMasterUser().getPortfolio()
                    .getSubscribeString(value);
            SymbolData prevSD = this.symbolData;
            if (prevSD != null) {
                symbolIsSame = subscribeString.equals(prevSD.getSubscribedSymbolString());
            }
            if (!symbolIsSame) {
                // With no prior data, unSubscribe and clearing the temporary data are skipped.
                if (prevSD != null) {
                    unSubscribe();
                    this.tmpSymbolData = null;
                }
                setSymbolSubscribeString(subscribeString);
                if (subscribeString.length() > 0) {
                    updateItem(subscribeString);
                } else {
                    setCurrentSymbologyInfo(null);
                }
            }
        }
    }

    /**
     * Disposes the previous listener first, so only the newest listener feeds this attribute. The
     * old latch is counted down so its waiters stop waiting, then a fresh latch and code -1 mark
     * the new request as pending.
     */
    public void updateItem(String updatedSymbol) {
        SymbolOEBAD.MySymbolListener listener = this.symbolListener;
        this.symbolListener = null;
        if (listener != null) {
            listener.unsubscribeAndDispose();
        }

        SymbologyInfo symbologyInfo = new SymbologyInfo(updatedSymbol);
        setCurrentSymbologyInfo(symbologyInfo);

        if (this.subscriptionCompleteLatch != null) {
            this.subscriptionCompleteLatch.countDown();
        }
        this.subscriptionCompleteLatch = new CountDownLatch(1);
        this.subscribeErrorString = null;
        this.subscribeCompletionCode = -1;

        // The new latch already exists here, so a result delivered during subscribe counts down
        // the right latch.
        this.symbolListener = new SymbolOEBAD.MySymbolListener(this);
        this.symbolListener.subscribe(symbologyInfo);
    }

    /**
     * Returns null when there is no parent entry, and subscribe then does nothing.
     */
    protected Collection<FieldID> findAnalyticFields() {
        Collection<FieldID> analyticFields = null;
        if (getParentBasketEntry() != null) {
            analyticFields = getParentBasketEntry().getAnalyticFields();
        }
        return analyticFields;
    }

    /**
     * Requests a copy of the given field IDs on the current symbol data. It does nothing without
     * data, fields or a master user.
     */
    protected void subscribe(Collection<FieldID> analyticFields) {
        SymbolData sd = this.symbolData;
        if (sd == null || analyticFields == null) return;
        DataSource userData = UserData.getMasterUser();
        if (userData == null) return;
        sd.subscribeFIDs(new ArrayList<>(analyticFields));

    }

    /**
     * Returns the attribute to the no-subscription state, with code -1. The latch is counted down
     * last, so waiting threads wake after the fields are reset and get null.
     */
    protected void unSubscribe() {
        SymbolData sd = this.symbolData;
        SymbolOEBAD.MySymbolListener listener = this.symbolListener;
        CountDownLatch completeLatch = this.subscriptionCompleteLatch;

        // clear fields before disposing the listener
        this.symbolData = null;
        this.symbolListener = null;
        this.subscriptionCompleteLatch = null;
        this.subscribeErrorString = null;
        this.subscribeCompletionCode = -1;

        if (listener != null) {
            listener.unsubscribeAndDispose();
        }

        if (completeLatch != null) {
            completeLatch.countDown();
        }
    }

    @Override
    public String getDisplayString() {
        return toString();
    }

    @Override
    public String toString() {
        String returnString = null;
        SymbolData aSymbolData = getSymbolData(false);
        if (aSymbolData != null) {
            if (OEBasketAttributeData.savingLayout) {
                returnString = aSymbolData.getSubscribedSymbolString();
            } else {
                returnString = aSymbolData.getDisplaySymbolString();
            }
        }
        if (returnString == null) returnString = getSymbolDisplayString();
        if (returnString == null) returnString = getSymbolSubscribeString();
        if (returnString == null) returnString = "";
        return returnString;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        unSubscribe();
        this.symbolListener = null;
    }

    @Override
    public Object clone() {
        SymbolOEBAD returnObject = new SymbolOEBAD(getID());
        return returnObject;
    }

    @Override
    public int compareTo(Object other) {
        int compareValue = 0;
        if (other instanceof SymbolOEBAD) {
            SymbolData sd1 = getSymbolDataBlocking();
            SymbolData sd2 = ((SymbolOEBAD) other).getSymbolDataBlocking();
            if (sd1 != null && sd2 != null) {
                String symbolStr2 = sd2.getDisplaySymbolString();
                String symbolStr1 = sd1.getDisplaySymbolString();
                compareValue = symbolStr1.compareTo(symbolStr2);
            } else {
                // compare their toString()
                String otherString = other.toString();
                compareValue = toString().compareTo(otherString);
            }
        }
        return compareValue;
    }

    public void setSubscribeErrorString(String value) {
        this.subscribeErrorString = value;
    }

    public String getSubscribeErrorString() {
        return this.subscribeErrorString;
    }

    /**
     * Queued as a BasketEntry post-process task, it subscribes the parent's analytic fields on
     * attr's data.
     */
    void attrSubscribe(final SymbolData sd, final SymbolOEBAD attr) {
        BasketEntry.submitPostProcessTask(() -> {
            attr.subscribe(attr.findAnalyticFields());
            BasketEntry parentEntry = attr.getParentBasketEntry();
            if ((parentEntry != null) && (sd != null)) {
                // update the parent entry's option fields from the subscribed symbol
                parentEntry.updateOptionsFields(sd);
            }
        });
    }

    /**
     * Queues a reset of the parent entry's security ID with null; the reset is skipped if no
     * parent exists when the task runs.
     */
    void resetSecurityID(final SymbolOEBAD attr) {

        BasketEntry.submitPostProcessTask(() -> {
            BasketEntry parentEntry = attr.getParentBasketEntry();
            if (parentEntry != null) {
                parentEntry.resetSecurityID(null);
            }
        });
    }

    /**
     * There is one listener per subscription attempt. The disposed and needsUnsubscribe flags make
     * removal from the portfolio happen at most once.
     */
    class MySymbolListener implements NSymbolChangedListener {
        private AtomicBoolean disposed = new AtomicBoolean(false);
        private AtomicBoolean needsUnsubscribe = new AtomicBoolean(true);
        private SymbolOEBAD attribute = null;
        /**
         * The symbol data returned by subscribe or carried by a later event; it is the handle used
         * for removal.
         */
        private SymbolData subscribedSD = null;

        public MySymbolListener(SymbolOEBAD symbolAttr) {
            this.attribute = symbolAttr;
        }

        /**
         * Options use the longer addSymbolChangedListener overload with two true flags; other
         * symbols use the short form.
         */
        void subscribe(SymbologyInfo symbologyInfo) {
            printDebug("Subscribing to: " + symbologyInfo.getOriginalString() + " ("
                    + symbologyInfo.getSubscribedString() + ")");
            DataSource userData = UserData.getMasterUser();
            if (symbologyInfo == null || userData == null) return;

            if (symbologyInfo.isOption()) {
                this.subscribedSD = UserData.getMasterUser().getPortfolio()
                        .addSymbolChangedListener(symbologyInfo, null, null, this, true, true);
            } else {
                this.subscribedSD = UserData.getMasterUser().getPortfolio()
                        .addSymbolChangedListener(symbologyInfo, this);
            }
        }

        /**
         * Only the first call acts. If no symbol data is held yet, removal is deferred, and the
         * next callback sees disposed and removes with that event's data.
         */
        void unsubscribeAndDispose() {
            if (this.disposed.compareAndSet(false, true)) {
                this.needsUnsubscribe.set(true);
                SymbolData sd = this.subscribedSD;
                this.subscribedSD = null;
                unsubscribePrivate(sd);
            }
        }

        /**
         * Does nothing for null data or once removal has happened. Clearing attribute makes later
         * callbacks return early.
         */
        private void unsubscribePrivate(SymbolData sd) {
            if (sd == null || !this.needsUnsubscribe.compareAndSet(true, false)) return;
            this.attribute = null;
            this.subscribedSD = null;
            DataSource userData = UserData.getMasterUser();
            if (userData == null) return;
            userData.getPortfolio().removeSymbolChangedListener(sd,
                    this, true);
        }

        /**
         * A true result tells symbolChanged to ignore the event after attempting removal.
         */
        boolean checkAndDoDisposal(SymbolData sd, @SuppressWarnings("unused") SymbologyInfo symbologyInfo) {
            if (!this.disposed.get()) return false;
            unsubscribePrivate(sd);
            return true;
        }

        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            int errorCode = event.getError();
            SymbolData sd = event.getSymbolData();
            SymbolOEBAD attr = this.attribute;

            if (attr == null) return;
            if (checkAndDoDisposal(sd, symbologyInfo)) return;

            if (event.isEventType(1)) {
                if (sd != null) {
                    this.subscribedSD = sd;
                }

                boolean isValid = false;
                // Data is valid when the basic request is complete and either has TSymInfo with
                // code 0, or has code 0x1100 with a positive exchange. For example, code 0x1100
                // with exchange 0 is an error.
                if (sd != null && sd.isRequestCompleteBasic() == true) {
                    errorCode = sd.getErrorCode();
                    int exchange = sd.getExchangeInt();
                    TSymInfo tSymInfo = sd.getTSymInfo();
                    if (tSymInfo != null && errorCode == 0) isValid = true;
                    if (!isValid && errorCode == 0x1100 && exchange > 0) isValid = true;
                }

                if (!isValid) {
                    String symbolStr = null;
                    String errorStr = null;
                    if (sd != null) {
                        symbolStr = sd.getSubscribedSymbolString();
                        errorStr = Util.getErrorMessage(errorCode, symbolStr);
                    }
                    // Used when sd is null or Util.getErrorMessage gives null.
                    if (errorStr == null) {
                        errorStr = "error on symbol=" + symbolStr + ": "
                                + ServerConstants.getNameOfError(errorCode);
                    }
                    printMsg(errorStr);
                    attr.setSymbolData(null, errorCode, errorStr);
                } else {
                    printDebug("Symbol complete: " + symbologyInfo.getSubscribedString());
                    attr.setSymbolData(sd, errorCode, null);
                    // Field subscription runs only for code 0, so data accepted under 0x1100 is
                    // stored without analytic fields or option updates.
                    if ((sd != null) && (errorCode == 0)) {
                        attrSubscribe(sd, attr);
                    }
                }
                resetSecurityID(attr);
            }
        }

        @Override
        public int getChangeTypeMask() {
            return 513;
        }
    }

    /**
     * Each line is tagged with this attribute's hash code.
     */
    private void printMsg(String msg) {
        StringOut.println("Basket Symbol Attribute[" + hashCode() + "] " + msg);
    }

    /**
     * Printed only when StringOut's dev level is above 1.
     */
    private void printDebug(String msg) {
        if (StringOut.getDevLevel() > 1) {
            StringOut.println("Basket Symbol Attribute[" + hashCode() + "] " + msg);
        }
    }
}
