/*
 * Part of the stand-in for com.logicstyle.samplr (a thread sampling profiler served by no
 * registry), written for this project: what RequestManager hands each request to.
 */
package com.logicstyle.samplr;

import java.util.Map;

/**
 * Watches requests while they run and adds its findings to their results.
 */
public interface RequestProcessor
{
    void requestStarting(Request request);

    /**
     * @param results result name (a file name) to text; the processor adds its own entries
     */
    void requestFinished(Request request, Map<String, String> results);

    /** Stops whatever the processor runs in the background. */
    void shutdown();
}
