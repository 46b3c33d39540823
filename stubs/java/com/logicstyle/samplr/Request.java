/*
 * Stand-in for com.logicstyle.samplr.Request (a thread sampling profiler served by no
 * registry), written for this project from its callers.
 */
package com.logicstyle.samplr;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One profiled piece of work: the thread it runs on, with the time it started and finished. Each
 * request gets its own id, under which its results are archived.
 */
public class Request
{
    private static final AtomicLong NEXT_ID = new AtomicLong();

    private final long id = NEXT_ID.incrementAndGet();
    private volatile long threadId = -1;
    private volatile long startTime;
    private volatile long endTime;

    public long getId()
    {
        return id;
    }

    public long getThreadId()
    {
        return threadId;
    }

    public void setThreadId(long threadId)
    {
        this.threadId = threadId;
    }

    /** Start time in milliseconds since the epoch, 0 until the request starts. */
    long getStartTime()
    {
        return startTime;
    }

    /** End time in milliseconds since the epoch, 0 until the request finishes. */
    long getEndTime()
    {
        return endTime;
    }

    void started(long time)
    {
        startTime = time;
        endTime = 0;
    }

    void finished(long time)
    {
        endTime = time;
    }

    @Override
    public String toString()
    {
        return "Request[id=" + id + ", threadId=" + threadId + "]";
    }
}
