/*
 * A TimerTask that, when its timer fires, logs a timeout error, sets a flag and counts down the
 * shared latch once, so a waiting thread can tell a timeout from normal completion.
 */
package com.rentazo.updater.view;

import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ItsTakingTooLongTimerTask extends TimerTask {

    Logger log = LoggerFactory.getLogger(getClass());

    private CountDownLatch latch;
    private volatile boolean hasAlreadyCountedDown = false;

    public ItsTakingTooLongTimerTask(CountDownLatch latch) {
        super();
        this.latch = latch;
    }

    @Override
    public void run() {
        //countDown the latch, no matter what
        log.error("Timed out waiting for precheck processes to complete");
        // Volatile, and set before countDown, so a thread released by this countDown sees true.
        hasAlreadyCountedDown = true;
        latch.countDown();
    }

    public boolean hasAlreadyCountedDown() {
        return hasAlreadyCountedDown;
    }
}
