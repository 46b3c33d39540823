/*
 * Stand-in for com.logicstyle.samplr.RequestRecorderRequestProcessor (a thread sampling
 * profiler served by no registry), written for this project from its callers.
 */
package com.logicstyle.samplr;

import java.time.Instant;
import java.util.Map;

/**
 * Records what each request was: its id, thread, start, end and length (result "request.txt").
 */
public class RequestRecorderRequestProcessor implements RequestProcessor
{
    private static final String RESULT_NAME = "request.txt";

    public void requestStarting(Request request)
    {
    }

    public void requestFinished(Request request, Map<String, String> results)
    {
        Thread thread = findThread(request.getThreadId());
        StringBuilder out = new StringBuilder();
        out.append("id=").append(request.getId()).append('\n');
        out.append("threadId=").append(request.getThreadId()).append('\n');
        if (thread != null)
        {
            out.append("threadName=").append(thread.getName()).append('\n');
        }
        out.append("start=").append(Instant.ofEpochMilli(request.getStartTime())).append('\n');
        out.append("end=").append(Instant.ofEpochMilli(request.getEndTime())).append('\n');
        out.append("durationMillis=").append(request.getEndTime() - request.getStartTime()).append('\n');
        results.put(RESULT_NAME, out.toString());
    }

    public void shutdown()
    {
    }

    private static Thread findThread(long threadId)
    {
        for (Thread thread : Thread.getAllStackTraces().keySet())
        {
            if (thread.getId() == threadId)
            {
                return thread;
            }
        }
        return null;
    }
}
