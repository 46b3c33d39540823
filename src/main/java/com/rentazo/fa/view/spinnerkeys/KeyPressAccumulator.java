/*
 * Collects rapid up/down presses on registered spinner keys into one net change and reports it
 * once presses stop for TIMEOUT milliseconds. Callers report presses through notifyKeyPressed.
 * Each SpinnerKeyInfo updates its count under waitObject, marks itself current and wakes the run
 * loop. The run loop waits for a first press, then keeps re-waiting while more presses arrive.
 * After one quiet wait it passes the direction and net click count to the key's listeners. If a
 * different key becomes current inside that window, the counts of both keys are cleared and
 * nothing is sent.
 */
package com.rentazo.fa.view.spinnerkeys;

import com.rentazo.util.StringOut;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyPressAccumulator extends Thread {
    private static final Logger logger = LoggerFactory.getLogger(KeyPressAccumulator.class.getName());
    /**
     * Lock and monitor shared by the pressing threads and this thread. run holds it at all times
     * except while waiting, so a press is recorded only while the accumulator sits in wait.
     */
    final Object waitObject = new Object();
    /**
     * Interval, in milliseconds, user has to press spinner up/down keys
     * before the order is sent.
     */
    protected static final int TIMEOUT = 500;
    /**
     * Presses are counted only for keys added here; presses on any other key are ignored by
     * notifyKeyPressed.
     */
    private final Map<SpinnerKey<?> , SpinnerKeyInfo> spinnerKeys = new HashMap<SpinnerKey<?>, SpinnerKeyInfo>();
    /**
     * The key pressed most recently. The run loop reads it after each wake-up to learn which key's
     * window is open.
     */
    private SpinnerKeyInfo currentSpinnerKeyInfo = null;

    public KeyPressAccumulator() {
        super(KeyPressAccumulator.class.getSimpleName());
    }


    void addSpinnerKey(final SpinnerKey<?> spinnerKey) {
        spinnerKeys.put(spinnerKey, new SpinnerKeyInfo(spinnerKey));
    }

    void removeSpinnerKey(final SpinnerKey<?> spinnerKey) {
        spinnerKeys.remove(spinnerKey);
    }

    /**
     * Interrupting ends both wait loops; clicks still pending at that point are dropped rather
     * than sent to listeners.
     */
    void flushAndStop() {
        interrupt();
    }

    /**
     * notify the key pressed
     * @param key
     * @param keyValue
     * @param up
     */
    void notifyKeyPressed(final SpinnerKey<?> key, final String keyValue, final boolean up) {
        final SpinnerKeyInfo spinnerKeyInfo = spinnerKeys.get(key);
        if (spinnerKeyInfo != null) {
            spinnerKeyInfo.notifyKeyPressed(keyValue,up);
        }
    }

    private void handleSpinnerKeyInitialHit(final SpinnerKeyInfo spinnerKeyInfo) {
        boolean timeOutExpired = false;
        boolean doNotify = true;
        do {
            try {

                // Cleared before each wait so that a press during the wait, which sets it again,
                // can be told apart from a plain timeout.
                spinnerKeyInfo.setTimerReset(false);
                waitObject.wait(TIMEOUT);
                
                /* if they pressed another spinner key... */
                SpinnerKeyInfo newSpinnerKeyInfo = getCurrentSpinnerKeyInfo();
                // A press on another key has replaced the current info, so the window ends with
                // both keys' counts reset.
                if (newSpinnerKeyInfo != spinnerKeyInfo) {
                    StringOut.println("Two different spinner keys were clicked before the order was sent -- ignoring clicks; no change will occur.");
                    newSpinnerKeyInfo.resetValues();
                    spinnerKeyInfo.resetValues();
                    doNotify = false;
                    break;
                }
                
                if (!spinnerKeyInfo.isTimerReset()) {
                    // Timeout occurred        	
                    StringOut.println("timeOutExpired");
                    timeOutExpired = true;
                }
                else {
                    StringOut.println("timeOutExpired NOT"); 
                }
            }
            catch (final InterruptedException e) {
                // Catching the exception clears the interrupt flag, so it is set again here; the
                // loop condition then sees it and stops.
                interrupt();
                logger.debug(getName() + " thread interrupted - stopping");
            }
        }while (!isInterrupted() && !timeOutExpired);

        // An interrupted thread leaves pending clicks unsent.
        if (!isInterrupted() && doNotify) {
            StringOut.println("spinnerKeyInfo.numClicks: " + spinnerKeyInfo.getNumOfClicks());
            spinnerKeyInfo.notifyListeners();
        }
    }

    @Override
    public void run() {
        
        synchronized (waitObject) {
            while (!isInterrupted()) {
                try  {
                    // Sleeps until a press calls notifyAll; the lock is released for the length of
                    // the wait.
                    waitObject.wait();
                    final SpinnerKeyInfo spinnerKeyInfo = getCurrentSpinnerKeyInfo();
                    if (spinnerKeyInfo != null) {
                        handleSpinnerKeyInitialHit(spinnerKeyInfo);
                    }

                }
                catch (final InterruptedException e) {
                    interrupt();
                    logger.debug(getName() + " thread interrupted - stopping");
                }
            }
        }
    }

    SpinnerKeyInfo getCurrentSpinnerKeyInfo() {
        return currentSpinnerKeyInfo;
    }

    void setCurrentSpinnerKeyInfo(final SpinnerKeyInfo currentSpinnerKeyInfo) {
        this.currentSpinnerKeyInfo = currentSpinnerKeyInfo;
    }

    class SpinnerKeyInfo {
        private int numberOfClicks;
        private final SpinnerKey<?> spinnerKey;
        private boolean up; // up = true, down = false
        private String keyValue;
        private boolean timerReset = false;

        SpinnerKeyInfo(final SpinnerKey<?> key) {
            this.spinnerKey = key;
        }

        int getNumOfClicks() {
            return numberOfClicks;
        }

        private boolean isUp() {
            return up;
        }

        boolean isTimerReset() {
            return timerReset;
        }

        void setTimerReset(final boolean flag) {
            this.timerReset = flag;
        }

        void resetValues() {
            keyValue = null;
            up = false;
            numberOfClicks = 0;
        }

        /**
         * Worked example: up, up, up on one key value counts 1, 2, 3. A following down press drops
         * the count to 2 while the stored direction stays up, so the listeners receive up with 2.
         */
        void notifyKeyPressed(final String keyValue, final boolean up) {
            synchronized(waitObject) {
                if (this.keyValue == null) {
                    this.keyValue = keyValue;
                    this.up  = up;
                    numberOfClicks++;  
                }
                else if (keyValue.equals(this.keyValue) && this.up == up) {
                    numberOfClicks++;  
                }
                else { /*change direction, change number of clicks */
                    numberOfClicks--;
                }
                resetButtonTimer();
            }
        }
        /**
         * reset the button press timer.
         */
        private void resetButtonTimer() {
            synchronized(waitObject) {
                setTimerReset(true);
                // Marking this info as current is what lets the run loop notice a press on a
                // different key.
                setCurrentSpinnerKeyInfo(this);
                waitObject.notifyAll();
            }
        }
        void notifyListeners() {
            spinnerKey.notifyActionListeners(isUp(),getNumOfClicks());
            // Clears the count after notifying so the next window starts from zero.
            resetValues();
        }
        
    

    }
}
