package com.rentazo.fa.view.alert;

import com.rentazo.fa.data.alert.AlertTrendlineDataItem;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * A thread that starts alerts from a queue instead of
 * executing them in an open ended
 * threaded situation
 */
class StartAlertThread extends Thread {


    /**
     * Unbounded, so add never blocks the caller.
     */
    private final LinkedBlockingQueue<AlertTrendlineDataItem> queue = new LinkedBlockingQueue<AlertTrendlineDataItem>();

    private volatile boolean stopping = false;

    public void add(final AlertTrendlineDataItem alertItem) {
        queue.add(alertItem);
    }

    public void flushAndStop() {
        // The interrupt wakes a take on an empty queue; items still queued are started first.
        stopping = true;
        interrupt();
    }

    private void doStartAlert(final AlertTrendlineDataItem alertTrendlineDataItem) {
        final boolean alertActive = alertTrendlineDataItem.isActive();
        // Inactive items are dropped without starting.
        if (alertActive) {
            alertTrendlineDataItem.startAlert();
        }
    }

    public void run() {
        while(!stopping || !queue.isEmpty())
        {
            try {
                AlertTrendlineDataItem alertItem = queue.take();
                doStartAlert(alertItem);
            }catch(InterruptedException ie){
                // only flushAndStop interrupts this thread
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

}
