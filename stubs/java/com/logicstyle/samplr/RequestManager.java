/*
 * Stand-in for com.logicstyle.samplr.RequestManager (a thread sampling profiler served by no
 * registry), written for this project from its callers.
 */
package com.logicstyle.samplr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs requests through the request processors while they are active and hands the results of
 * each finished request to the results processors, on a background thread.
 *
 * <pre>
 * RequestManager manager = new RequestManager()
 *     .withRequestProcessor(new ThreadSamplingRequestProcessor())
 *     .withResultsProcessor(new FileResultsArchiver().withOutputDirectory(dir))
 *     .withRequestTimeout(0);
 * manager.start();
 * manager.requestStarting(request); ... manager.requestFinished(request);
 * manager.shutdown(); manager.awaitTermination(30000);
 * </pre>
 */
public class RequestManager
{
    private final List<RequestProcessor> requestProcessors = new ArrayList<RequestProcessor>();
    private final List<ResultsProcessor> resultsProcessors = new ArrayList<ResultsProcessor>();
    private final Set<Request> active = new HashSet<Request>();
    private final Map<Request, ScheduledFuture<?>> timeouts = new HashMap<Request, ScheduledFuture<?>>();
    private long requestTimeout;
    private ExecutorService resultsExecutor;
    private ScheduledExecutorService timeoutExecutor;

    public RequestManager withRequestProcessor(RequestProcessor processor)
    {
        requestProcessors.add(processor);
        return this;
    }

    public RequestManager withResultsProcessor(ResultsProcessor processor)
    {
        resultsProcessors.add(processor);
        return this;
    }

    /**
     * @param timeout milliseconds after which a request still running is finished; 0 or less
     *            lets requests run until {@link #requestFinished(Request)}
     */
    public RequestManager withRequestTimeout(long timeout)
    {
        requestTimeout = timeout;
        return this;
    }

    public synchronized void start()
    {
        if (resultsExecutor == null)
        {
            resultsExecutor = Executors.newSingleThreadExecutor(r -> daemon(r, "samplr-results"));
            timeoutExecutor = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "samplr-timeout"));
        }
    }

    /** Starts watching a request; a request already active is left as it is. */
    public synchronized void requestStarting(final Request request)
    {
        if (resultsExecutor == null || resultsExecutor.isShutdown())
        {
            throw new IllegalStateException("RequestManager is not running");
        }
        if (!active.add(request))
        {
            return;
        }
        request.started(System.currentTimeMillis());
        for (RequestProcessor processor : requestProcessors)
        {
            processor.requestStarting(request);
        }
        if (requestTimeout > 0)
        {
            timeouts.put(request,
                timeoutExecutor.schedule(() -> requestFinished(request), requestTimeout, TimeUnit.MILLISECONDS));
        }
    }

    /** Finishes an active request and passes its results on; other requests are ignored. */
    public synchronized void requestFinished(final Request request)
    {
        if (!active.remove(request))
        {
            return;
        }
        ScheduledFuture<?> timeout = timeouts.remove(request);
        if (timeout != null)
        {
            timeout.cancel(false);
        }
        request.finished(System.currentTimeMillis());
        final Map<String, String> results = new LinkedHashMap<String, String>();
        for (RequestProcessor processor : requestProcessors)
        {
            processor.requestFinished(request, results);
        }
        resultsExecutor.execute(() -> {
            for (ResultsProcessor processor : resultsProcessors)
            {
                try
                {
                    processor.processResults(request, results);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Accepts no more requests; results already handed on are still processed. */
    public synchronized void shutdown()
    {
        if (resultsExecutor != null)
        {
            resultsExecutor.shutdown();
            timeoutExecutor.shutdownNow();
        }
        for (RequestProcessor processor : requestProcessors)
        {
            processor.shutdown();
        }
    }

    /**
     * Waits until the results handed on before {@link #shutdown()} are processed.
     *
     * @return true if they were, false if the time ran out first
     */
    public boolean awaitTermination(long timeoutMillis) throws InterruptedException
    {
        ExecutorService executor;
        synchronized (this)
        {
            executor = resultsExecutor;
        }
        return executor == null || executor.awaitTermination(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    static Thread daemon(Runnable runnable, String name)
    {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }
}
