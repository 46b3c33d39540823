/*
 * Background thread that prints process stats once, then prints all thread stacks through
 * DebugWindowKeyEvents every interval until flushAndStop is called. The interval is in
 * milliseconds, defaults to 120000, and can be overridden with the stackTraceInterval system
 * property; a value of zero or less skips the loop, so only the stats are printed.
 */
package com.rentazo.fa.view.util;

import com.rentazo.fa.data.metrics.Metrics;
import com.rentazo.util.StringOut;

public class StackTraceThread extends Thread
{
    private static final int STACK_TRACE_INTERVAL = 2 * 60000;    // two minutes.
    private static int stackTraceInterval = STACK_TRACE_INTERVAL;

    static
    {
        Integer tempInt = Integer.getInteger("stackTraceInterval");
        if (tempInt != null)
        {
            stackTraceInterval = tempInt.intValue();
        }
    }

    /**
     * volatile so that a flushAndStop call from another thread is seen by the loop. It is checked
     * only between sleeps, so stopping can take up to one interval.
     */
    protected volatile boolean stopping = false;

    public StackTraceThread()
    {
    	super("StackTraceThread");
    	// Metrics are started as the thread object is built, before run is called.
    	Metrics.startMetrics();
    }

    public void flushAndStop()
    {
        stopping = true;
    }

    public void run()
    {
    	DebugWindowKeyEvents.printProcessStats();
        while (!stopping && (stackTraceInterval > 0))
        {
            try
            {
                sleep(stackTraceInterval);
                DebugWindowKeyEvents.printThreadStacks();
            }
            catch (InterruptedException e)
            {
            	Thread.currentThread().interrupt();
            }
            catch (Exception e)
            {
                StringOut.printException(e);
            }
        }
    }
}
