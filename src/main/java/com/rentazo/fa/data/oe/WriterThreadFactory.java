package com.rentazo.fa.data.oe;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the daemon threads that write order server packets, named after the writer so they can
 * be told apart in a thread dump.
 */
public class WriterThreadFactory implements ThreadFactory
{
    private final String name;
    private final AtomicInteger count = new AtomicInteger();

    public WriterThreadFactory(String name)
    {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable)
    {
        Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
