/*
 * Part of the stand-in for com.logicstyle.samplr (a thread sampling profiler served by no
 * registry), written for this project: what RequestManager hands finished results to.
 */
package com.logicstyle.samplr;

import java.util.Map;

/**
 * Receives the results of each finished request.
 */
public interface ResultsProcessor
{
    /**
     * @param results result name (a file name) to text
     */
    void processResults(Request request, Map<String, String> results) throws Exception;
}
