/*
 * Groups rapid presses on registered spinner keys into one burst and reports it once TIMEOUT
 * passes with no further press. Each press goes through notifyKeyPressed, which updates that key's
 * SpinnerKeyInfo and wakes this thread through waitObject. run then waits out the quiet period in
 * handleSpinnerKeyInitialHit and calls notifyListeners. waitObject is the shared monitor for
 * currentSpinnerKeyInfo and the per-key counters, and bursts are only reported while this thread
 * is running.
 */
package com.rentazo.fa.view.mm;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects repeated presses on registered spinner keys and, once no further press arrives within the
 * timeout, notifies the MMSpinnerKey with the accumulated number of clicks.
 */
public class MultiKeyPressedThread extends Thread {
    private static final Logger logger = LoggerFactory.getLogger(MultiKeyPressedThread.class.getName());

    /**
     * Quiet period in milliseconds, as passed to Object.wait; a burst ends once a wait of this
     * length passes with no press.
     */
    protected static final int TIMEOUT = 500;

    /**
     * run holds this monitor except while inside wait, so presses are applied only while the
     * thread is waiting.
     */
    protected final Object waitObject = new Object();

    /**
     * Key pressed most recently, set by resetButtonTimer; it is not cleared after a burst is
     * reported.
     */
    protected SpinnerKeyInfo currentSpinnerKeyInfo = null;

    /**
     * Registered keys, each with its own accumulator; presses on keys missing here are ignored.
     */
    protected final Map<MMSpinnerKey, SpinnerKeyInfo> spinnerKeys = new HashMap<MMSpinnerKey, SpinnerKeyInfo>();

    public MultiKeyPressedThread() {
        super(MultiKeyPressedThread.class.getSimpleName());

    }

    public void addSpinnerKey(MMSpinnerKey spinnerKey) {
        spinnerKeys.put(spinnerKey, new SpinnerKeyInfo(spinnerKey));
    }

    public void removeSpinnerKey(MMSpinnerKey spinnerKey) {
        SpinnerKeyInfo removedSpinnerKeyInfo = spinnerKeys.remove(spinnerKey);
        if (removedSpinnerKeyInfo == null) {
            logger.error("removed a MMSpinnerKey that was not in the table.");
        }
    }

    /**
     * Only interrupts the thread; a burst still waiting out its timeout is then dropped without
     * notifying listeners, because the report step checks the interrupt flag.
     */
    public void flushAndStop() {
        interrupt();
    }


    public void notifyKeyPressed(MMSpinnerKey spinnerKey, String keyValue,
                                 boolean up) {
        SpinnerKeyInfo spinnerKeyInfo = spinnerKeys.get(spinnerKey);
        if (spinnerKeyInfo != null)
            spinnerKeyInfo.notifyKeyPressed(keyValue, up);

    }

    /**
     * Each pass clears timerReset and waits up to TIMEOUT; a press during the wait sets it again,
     * so the pass repeats. With presses at 0 ms and 300 ms, the second press wakes the wait with
     * timerReset true, the next 500 ms wait ends with it still false, and listeners receive two
     * clicks.
     */
    private void handleSpinnerKeyInitialHit(SpinnerKeyInfo spinnerKeyInfo) {

        boolean timeOutExpired = false;
        boolean doNotify = true;
        do {
            try {
                spinnerKeyInfo.setTimerReset(false);
                waitObject.wait(TIMEOUT);

                SpinnerKeyInfo newSpinnerKeyInfo = getCurrentSpinnerKeyInfo();
                // A press on another key during the wait replaced currentSpinnerKeyInfo; both
                // counters are discarded and nothing is reported.
                if (newSpinnerKeyInfo != spinnerKeyInfo) {
                    logger
                            .debug("two different spinner keys were clicked within the timeout period - the clicks cancel each other and no change will occur.");
                    newSpinnerKeyInfo.resetValues();
                    spinnerKeyInfo.resetValues();
                    doNotify = false;
                    break;
                }

                // Still false means the wait ran its full length with no press in between.
                if (!spinnerKeyInfo.isTimerReset())
                    timeOutExpired = true;

                logger.debug("timeOutExpired=" + timeOutExpired);

            } catch (InterruptedException e) {
                // Catching InterruptedException clears the interrupt flag, so it is set again here
                // for the loop conditions to see.
                this.interrupt();
                logger.debug(this.getName()
                        + " thread interrupted - stopping");
            }
        }
        while (!this.isInterrupted() && !timeOutExpired);

        if (!this.isInterrupted() && doNotify) {
            logger.debug("spinnerKeyInfo.numClicks:"
                    + spinnerKeyInfo.getNumOfClicks());
            // notifyListeners also resets the counters, so the next press starts a fresh burst.
            spinnerKeyInfo.notifyListeners();
        }


    }

    public void run() {
        synchronized (waitObject) {
            while (!this.isInterrupted()) {
                try {

                    // Blocks, releasing the monitor, until resetButtonTimer signals a press.
                    waitObject.wait();

                    SpinnerKeyInfo spinnerKeyInfo = getCurrentSpinnerKeyInfo();

                    if (null != spinnerKeyInfo) {
                        handleSpinnerKeyInitialHit(spinnerKeyInfo);
                    }

                } catch (InterruptedException e) {
                    this.interrupt();
                    logger.debug(this.getName()
                            + " thread interrupted - stopping");
                }
            }
        }
    }

    public SpinnerKeyInfo getCurrentSpinnerKeyInfo() {
        return currentSpinnerKeyInfo;
    }

    public void setCurrentSpinnerKeyInfo(SpinnerKeyInfo currentSpinnerKeyInfo) {
        this.currentSpinnerKeyInfo = currentSpinnerKeyInfo;
    }


    /**
     * Per-key burst state: value and direction of the first press plus a net click count.
     */
    class SpinnerKeyInfo {
        protected String keyValue;
        protected boolean up;
        protected int numOfClicks;

        protected final MMSpinnerKey spinnerKey;

        /**
         * Set by each press and cleared before each timed wait, telling the waiting thread whether
         * a press arrived during that wait.
         */
        protected boolean timerReset = false;

        public SpinnerKeyInfo(MMSpinnerKey spinnerKey) {
            this.spinnerKey = spinnerKey;
        }

        public String getKeyValue() {
            return keyValue;
        }

        public void setKeyValue(String keyValue) {
            this.keyValue = keyValue;
        }

        public int getNumOfClicks() {
            return numOfClicks;
        }

        public void setNumOfClicks(int numOfClicks) {
            this.numOfClicks = numOfClicks;
        }

        public MMSpinnerKey getSpinnerKey() {
            return spinnerKey;
        }

        public boolean isUp() {
            return up;
        }

        public void setUp(boolean up) {
            this.up = up;
        }

        public boolean isTimerReset() {
            return timerReset;
        }

        public void setTimerReset(boolean timerReset) {
            this.timerReset = timerReset;
        }


        protected void resetValues() {
            setKeyValue(null);
            setUp(false);
            setNumOfClicks(0);
        }

        /**
         * The first press of a burst fixes keyValue and direction and counts one; later presses
         * add one when both match and subtract one otherwise, so up, up, down gives a count of
         * one.
         */
        public void notifyKeyPressed(String keyValue, boolean up) {
            synchronized (waitObject) {
                if (this.keyValue == null) {
                    this.keyValue = keyValue;
                    this.up = up;
                    numOfClicks++;
                } else {
                    if (keyValue.equals(this.keyValue) && this.up == up)
                        numOfClicks++;
                    else
                        numOfClicks--;
                }
                resetButtonTimer();
            }
        }

        protected void resetButtonTimer() {
            synchronized (waitObject) {
                setTimerReset(true);
                // Marks this key as current so the woken thread can tell which key pressed.
                setCurrentSpinnerKeyInfo(this);
                waitObject.notifyAll();
            }
        }

        protected void notifyListeners() {
            getSpinnerKey().notifyChangeListeners(getKeyValue(), isUp(),
                    getNumOfClicks());
            resetValues();
        }

    }
}
