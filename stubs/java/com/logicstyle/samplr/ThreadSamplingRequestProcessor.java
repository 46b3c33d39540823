/*
 * Stand-in for com.logicstyle.samplr.ThreadSamplingRequestProcessor (a thread sampling profiler
 * served by no registry), written for this project from its callers.
 */
package com.logicstyle.samplr;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Samples the stack of a request's thread at a fixed interval while the request runs, once it
 * has run longer than the threshold, and reports how often each stack and each method was seen
 * (result "samples.txt"). A request that ends before the threshold gets no result.
 */
public class ThreadSamplingRequestProcessor implements RequestProcessor
{
    private static final String RESULT_NAME = "samples.txt";

    private final ThreadMXBean threads = ManagementFactory.getThreadMXBean();
    private final Map<Request, Sampler> samplers = new ConcurrentHashMap<Request, Sampler>();
    private ScheduledExecutorService scheduler;
    private long threshold;
    /** Milliseconds between two samples. */
    private final long interval = 10;

    /**
     * @param threshold milliseconds a request must run before its thread is sampled
     */
    public ThreadSamplingRequestProcessor withRequestLengthSamplingThreshold(long threshold)
    {
        this.threshold = Math.max(0, threshold);
        return this;
    }

    public synchronized void requestStarting(Request request)
    {
        if (scheduler == null)
        {
            scheduler = Executors.newSingleThreadScheduledExecutor(r -> RequestManager.daemon(r, "samplr-sampler"));
        }
        Sampler sampler = new Sampler(request.getThreadId());
        sampler.future = scheduler.scheduleAtFixedRate(sampler, threshold, interval, TimeUnit.MILLISECONDS);
        samplers.put(request, sampler);
    }

    public void requestFinished(Request request, Map<String, String> results)
    {
        Sampler sampler = samplers.remove(request);
        if (sampler == null)
        {
            return;
        }
        sampler.future.cancel(false);
        synchronized (sampler)
        {
            if (sampler.samples > 0)
            {
                results.put(RESULT_NAME, sampler.report(request, interval));
            }
        }
    }

    public synchronized void shutdown()
    {
        if (scheduler != null)
        {
            scheduler.shutdownNow();
            scheduler = null;
        }
        samplers.clear();
    }

    /** The counts of one request's samples. */
    private final class Sampler implements Runnable
    {
        private final long threadId;
        private final Map<List<StackTraceElement>, Integer> stacks = new HashMap<List<StackTraceElement>, Integer>();
        private String threadName = "";
        private int samples;
        private ScheduledFuture<?> future;

        Sampler(long threadId)
        {
            this.threadId = threadId;
        }

        public synchronized void run()
        {
            ThreadInfo info = threadId > 0 ? threads.getThreadInfo(threadId, Integer.MAX_VALUE) : null;
            if (info == null)
            {
                return; // the thread has ended
            }
            threadName = info.getThreadName();
            List<StackTraceElement> stack = new ArrayList<StackTraceElement>();
            Collections.addAll(stack, info.getStackTrace());
            stacks.merge(stack, 1, Integer::sum);
            samples++;
        }

        /**
         * The methods seen on top of the stack (own time) and anywhere on it (total time), then
         * every stack, root first, with its sample count.
         */
        String report(Request request, long interval)
        {
            Map<String, Integer> self = new HashMap<String, Integer>();
            Map<String, Integer> total = new HashMap<String, Integer>();
            for (Map.Entry<List<StackTraceElement>, Integer> e : stacks.entrySet())
            {
                List<StackTraceElement> stack = e.getKey();
                if (!stack.isEmpty())
                {
                    self.merge(method(stack.get(0)), e.getValue(), Integer::sum);
                }
                for (String m : new java.util.LinkedHashSet<String>(methods(stack)))
                {
                    total.merge(m, e.getValue(), Integer::sum);
                }
            }
            StringBuilder out = new StringBuilder();
            out.append("request ").append(request.getId()).append(", thread ").append(threadId).append(" (")
                .append(threadName).append(")\n");
            out.append(samples).append(" samples every ").append(interval).append(" ms, request ran ")
                .append(request.getEndTime() - request.getStartTime()).append(" ms\n\n");
            appendCounts(out, "own samples (method on top of the stack)", self);
            appendCounts(out, "total samples (method anywhere on the stack)", total);
            out.append("stacks, root first, with their sample counts\n");
            List<Map.Entry<List<StackTraceElement>, Integer>> entries =
                new ArrayList<Map.Entry<List<StackTraceElement>, Integer>>(stacks.entrySet());
            entries.sort((a, b) -> b.getValue() - a.getValue());
            for (Map.Entry<List<StackTraceElement>, Integer> e : entries)
            {
                List<String> frames = methods(e.getKey());
                Collections.reverse(frames);
                out.append(String.join(";", frames)).append(' ').append(e.getValue()).append('\n');
            }
            return out.toString();
        }

        private void appendCounts(StringBuilder out, String title, Map<String, Integer> counts)
        {
            out.append(title).append('\n');
            List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(counts.entrySet());
            entries.sort((a, b) -> b.getValue() - a.getValue());
            for (Map.Entry<String, Integer> e : entries)
            {
                out.append(String.format("%7d %5.1f%%  %s%n", e.getValue(), 100.0 * e.getValue() / samples, e.getKey()));
            }
            out.append('\n');
        }

        private List<String> methods(List<StackTraceElement> stack)
        {
            List<String> names = new ArrayList<String>(stack.size());
            for (StackTraceElement frame : stack)
            {
                names.add(method(frame));
            }
            return names;
        }

        private String method(StackTraceElement frame)
        {
            return frame.getClassName() + "." + frame.getMethodName();
        }
    }
}
