package com.rentazo.fa.view;

import com.rentazo.util.StringOut;

import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;

/**
 * A task for the Swing event thread (the thread that may touch components and their models),
 * carrying one value of type T that run reads with getData (or getObject). The static helpers run
 * a plain Runnable there, and checkAccessThread reports code that reaches Swing state from
 * another thread.
 */
public abstract class InvokeSwing<T> implements Runnable
{
    private volatile T data;

    public InvokeSwing()
    {
    }

    public InvokeSwing(T data)
    {
        this.data = data;
    }

    public T getData()
    {
        return data;
    }

    public T getObject()
    {
        return data;
    }

    public void setData(T data)
    {
        this.data = data;
    }

    /**
     * Runs the task now on the event thread, else queues it there.
     */
    public void invoke()
    {
        now(this);
    }

    /**
     * Queues the task on the event thread, even when called there.
     */
    public void invokeLater()
    {
        later(this);
    }

    /**
     * Runs the task on the event thread and returns once it has run (at once on that thread).
     */
    public void invokeAndWait()
    {
        wait(this);
    }

    /**
     * Runs the runnable on the event thread and returns once it has run (at once on that thread).
     */
    public static void wait(Runnable runnable)
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            runSafely(runnable);
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            try
            {
                runSafely(runnable);
            }
            finally
            {
                done.countDown();
            }
        });
        try
        {
            done.await();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs the runnable at once when called on the event thread, else queues it there.
     */
    public static void now(Runnable runnable)
    {
        if (SwingUtilities.isEventDispatchThread())
            runSafely(runnable);
        else
            later(runnable);
    }

    /**
     * Queues the runnable on the event thread, behind what is already queued.
     */
    public static void later(Runnable runnable)
    {
        SwingUtilities.invokeLater(() -> runSafely(runnable));
    }

    /**
     * Logs, with the calling stack, a call made off the event thread where code must run on it.
     */
    public static void checkAccessThread()
    {
        if (!SwingUtilities.isEventDispatchThread())
        {
            StringOut.stackTrace("Swing state accessed off the event thread from " + Thread.currentThread().getName());
        }
    }

    /**
     * An exception from the task is logged, so it does not end the rest of the queued work.
     */
    private static void runSafely(Runnable runnable)
    {
        try
        {
            runnable.run();
        }
        catch (RuntimeException e)
        {
            StringOut.printException(e);
        }
    }
}
