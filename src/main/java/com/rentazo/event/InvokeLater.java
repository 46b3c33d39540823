package com.rentazo.event;

import com.rentazo.util.StringOut;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;

/**
 * A task run on the Swing event thread, carrying one object for it (an event, a symbol, a
 * result): the object is handed in on construction, read in run with getObject, and a result may
 * be stored back with setObject for the caller of invokeAndWait to read.
 */
public abstract class InvokeLater implements Runnable {

    private volatile Object object;

    public InvokeLater() {
    }

    public InvokeLater(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    /**
     * Runs the task now when called on the event thread, else queues it there and returns.
     */
    public void invoke() {
        if (SwingUtilities.isEventDispatchThread()) {
            runSafely();
        } else {
            invokeLater();
        }
    }

    /**
     * @param wait whether the caller waits for the task to finish
     */
    public void invoke(boolean wait) {
        if (wait) {
            invokeAndWait(false);
        } else {
            invoke();
        }
    }

    /**
     * Queues the task on the event thread, even when called there.
     */
    public void invokeLater() {
        SwingUtilities.invokeLater(this::runSafely);
    }

    /**
     * Runs the task on the event thread and returns when it has finished; on the event thread it
     * runs at once. Like SwingUtilities.invokeAndWait, an exception from run reaches the caller
     * wrapped in an InvocationTargetException, and an interrupt of the waiting thread ends the wait
     * with an InterruptedException.
     */
    public void invokeAndWait() throws InterruptedException, InvocationTargetException {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeAndWait(this);
            return;
        }
        try {
            run();
        } catch (RuntimeException e) {
            throw new InvocationTargetException(e);
        }
    }

    /**
     * Runs the task on the event thread and returns when it has finished; on the event thread it
     * runs at once.
     *
     * @param blocking when true the caller keeps waiting through interrupts (the interrupt is kept
     *                 for later); when false an interrupt ends the wait
     */
    public void invokeAndWait(boolean blocking) {
        if (SwingUtilities.isEventDispatchThread()) {
            runSafely();
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            try {
                runSafely();
            } finally {
                done.countDown();
            }
        });
        boolean interrupted = false;
        while (true) {
            try {
                done.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
                if (!blocking) {
                    break;
                }
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * An exception from run is logged, so it neither kills the event thread's task nor goes unseen.
     */
    private void runSafely() {
        try {
            run();
        } catch (RuntimeException e) {
            StringOut.printException(e);
        }
    }
}
