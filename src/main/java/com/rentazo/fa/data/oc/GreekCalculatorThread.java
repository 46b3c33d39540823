/*
 * Runs option greek calculations on one daemon thread, started once by getInstance. Any thread
 * asks for a greek through the calculate methods, which add an (option data, greek) request to a
 * LinkedHashSet used as the queue. The set drops a request already waiting and keeps the order of
 * first asking. The run loop waits on the queue's monitor, takes the oldest request, skips
 * disposed option data, and calls the matching doCalculate method outside the lock.
 */
package com.rentazo.fa.data.oc;

import java.util.LinkedHashSet;
import java.util.Set;

import com.rentazo.util.StringOut;

/**
 * The one thread calculating option greeks, so that the market data threads never wait for the
 * pricing models. A request for an option's greek is queued once however often it is asked for
 * before it runs; requests run in the order first asked.
 */
public final class GreekCalculatorThread extends Thread {
    private enum Greek {
        DELTA, GAMMA, LAMBDA, RHO, THEORETICAL_VALUE, THETA, VEGA
    }

    /** One queued calculation. */
    private static final class Request {
        final OptionData optionData;
        final Greek greek;

        Request(OptionData optionData, Greek greek) {
            this.optionData = optionData;
            this.greek = greek;
        }

        @Override
        public boolean equals(Object o) {
            // Option data is compared by identity, so two distinct but equal option data objects
            // get separate requests; this matches the identity hash below.
            return o instanceof Request && ((Request) o).optionData == optionData && ((Request) o).greek == greek;
        }

        @Override
        public int hashCode() {
            // The same option's seven greeks differ only by ordinal, so they land in different
            // buckets.
            return System.identityHashCode(optionData) * 31 + greek.ordinal();
        }
    }

    private static GreekCalculatorThread instance;

    private final Set<Request> queue = new LinkedHashSet<Request>();

    private GreekCalculatorThread() {
        super("GreekCalculatorThread");
        setDaemon(true);
    }

    /**
     * Synchronized so that two first callers cannot create and start two threads.
     */
    public static synchronized GreekCalculatorThread getInstance() {
        if (instance == null) {
            instance = new GreekCalculatorThread();
            instance.start();
        }
        return instance;
    }

    private void enqueue(OptionData optionData, Greek greek) {
        if (optionData == null) {
            return;
        }
        synchronized (queue) {
            // add is false when an equal request is still waiting, and then no waiter needs
            // waking. After a request is taken off the queue, asking for it again queues it anew.
            if (queue.add(new Request(optionData, greek))) {
                queue.notifyAll();
            }
        }
    }

    public void calculateDelta(OptionData optionData) {
        enqueue(optionData, Greek.DELTA);
    }

    public void calculateGamma(OptionData optionData) {
        enqueue(optionData, Greek.GAMMA);
    }

    public void calculateLambda(OptionData optionData) {
        enqueue(optionData, Greek.LAMBDA);
    }

    public void calculateRho(OptionData optionData) {
        enqueue(optionData, Greek.RHO);
    }

    public void calculateTheoreticalValue(OptionData optionData) {
        enqueue(optionData, Greek.THEORETICAL_VALUE);
    }

    public void calculateTheta(OptionData optionData) {
        enqueue(optionData, Greek.THETA);
    }

    public void calculateVega(OptionData optionData) {
        enqueue(optionData, Greek.VEGA);
    }

    @Override
    public void run() {
        while (true) {
            Request request;
            synchronized (queue) {
                // Re-checked in a loop because wait can return without a notify.
                while (queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                        // An interrupt while waiting ends the loop and with it the thread.
                        return;
                    }
                }
                // A LinkedHashSet iterates in insertion order, so this is the oldest request; it
                // is removed before the lock is released.
                request = queue.iterator().next();
                queue.remove(request);
            }
            if (request.optionData.isDisposed()) {
                continue;
            }
            // Runs outside the lock, so enqueuing threads never wait for a pricing model.
            try {
                calculate(request);
            } catch (RuntimeException e) {
                // Only runtime exceptions are caught and logged, so one failing option does not
                // end the loop.
                StringOut.println("Greek calculation failed for " + request.optionData + ": " + e);
            }
        }
    }

    private static void calculate(Request request) {
        OptionData optionData = request.optionData;
        switch (request.greek) {
            case DELTA:
                optionData.doCalculateDelta();
                break;
            case GAMMA:
                optionData.doCalculateGamma();
                break;
            case LAMBDA:
                optionData.doCalculateLambda();
                break;
            case RHO:
                optionData.doCalculateRho();
                break;
            case THEORETICAL_VALUE:
                optionData.doCalculateTheoreticalValue();
                break;
            case THETA:
                optionData.doCalculateTheta();
                break;
            case VEGA:
                optionData.doCalculateVega();
                break;
            default:
                break;
        }
    }
}
