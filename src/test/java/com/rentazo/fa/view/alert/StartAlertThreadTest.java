/*
 * Checks two ways StartAlertThread ends after flushAndStop. In the first, it is called while the
 * thread waits on an empty queue. In the second, it is called before start with alerts already
 * queued, and each queued alert must still be started.
 */
package com.rentazo.fa.view.alert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.rentazo.fa.data.alert.AlertTrendlineDataItem;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * The trendline alerts' start thread ends when its table model is cleaned up, after starting the
 * alerts still queued.
 */
class StartAlertThreadTest
{
    @Test
    void flushAndStopEndsTheThread() throws Exception
    {
        StartAlertThread thread = new StartAlertThread();
        thread.start();
        // waiting on its empty queue
        while (thread.getState() != Thread.State.WAITING)
        {
            Thread.sleep(10);
        }
        thread.flushAndStop();
        thread.join(5000);
        assertFalse(thread.isAlive(), "the thread still waits on its empty queue");
    }

    @Test
    void flushAndStopStartsTheQueuedAlerts() throws Exception
    {
        AtomicInteger started = new AtomicInteger();
        AlertTrendlineDataItem alert = new AlertTrendlineDataItem() {
            @Override
            public boolean startAlert()
            {
                started.incrementAndGet();
                return true;
            }
        };
        alert.setActive(true);
        StartAlertThread thread = new StartAlertThread();
        thread.add(alert);
        // The same alert is added twice and must be counted twice, so duplicates in the queue are
        // not merged.
        thread.add(alert);
        thread.flushAndStop();
        thread.start();
        thread.join(5000);
        assertEquals(2, started.get(), "queued alerts were dropped");
    }
}
