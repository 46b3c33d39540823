/*
 * Builds one text block per call from the platform thread MXBean's snapshot of all live threads,
 * then hands it whole to the dump log through the shared NStringOut delegate. The single shared
 * instance keeps no state between calls.
 */
package com.rentazo.fa.view.util;

import com.rentazo.fa.data.log.NStringOutDelegate;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;

/**
 * Writes a dump of every live thread, with its state, locks and stack, to the dump log.
 */
public class ThreadDebug
{
    private static final ThreadDebug INSTANCE = new ThreadDebug();

    public static ThreadDebug instance()
    {
        return INSTANCE;
    }

    public void threadDump()
    {
        StringBuilder buffer = new StringBuilder("** Thread dump **").append(System.lineSeparator());
        // Both flags ask the JVM to also gather locked monitors and ownable synchronizers; the
        // snapshot is taken once, so threads started after it do not appear.
        for (ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads(true, true))
        {
            buffer.append('"').append(info.getThreadName()).append("\" id=").append(info.getThreadId())
                  .append(' ').append(info.getThreadState());
            // getLockName is null unless the thread is blocked or waiting on an object, so only
            // such threads get the " on " part.
            if (info.getLockName() != null)
            {
                buffer.append(" on ").append(info.getLockName());
            }
            buffer.append(System.lineSeparator());
            for (StackTraceElement element : info.getStackTrace())
            {
                buffer.append("\tat ").append(element).append(System.lineSeparator());
            }
        }
        buffer.append("** Thread dump (end) **");
        NStringOutDelegate.NStringOut.dump(buffer.toString());
    }
}
