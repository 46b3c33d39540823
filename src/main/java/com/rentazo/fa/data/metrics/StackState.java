/*
 * Accumulates run, wait and blocked time for one sampled stack of a thread across repeated
 * samples. The constructor stores the first readings as a baseline. Each update compares the new
 * reading for the sampled state with the last one, adds only a positive difference to the matching
 * total and counts how many samples hit this stack.
 */
package com.rentazo.fa.data.metrics;

import java.util.List;

class StackState {
    long lastRunTime = 0;
    long totalRunTime = 0;
    long lastWaitTime = 0;
    long totalWaitTime = 0;
    long lastBlockTime = 0;
    long totalBlockTime = 0;
    /**
     * Starts at 1 because the constructor itself stands for the first sample.
     */
    int count = 1;
    final List<StackTraceElement> elements;
    final Thread.State threadState;

    StackState(Thread.State ts, long runTime, long waitTime, long blockTime, List<StackTraceElement> elements) {
        threadState = ts;
        lastRunTime = runTime;
        lastWaitTime = waitTime;
        lastBlockTime = blockTime;
        this.elements = elements;
    }

    /**
     * Only the counter for the given state is compared and rebased; the other last values keep
     * their old readings until a sample in their state arrives. Example: with lastRunTime 100,
     * RUNNABLE with runTime 160 adds 60; a later runTime of 150 adds nothing but rebases to 150.
     */
    void update(Thread.State ts, long runTime, long waitTime, long blockTime) {
        switch (ts) {
            case RUNNABLE: {
                final long runDelta = runTime - lastRunTime;
                lastRunTime = runTime;
                if (runDelta > 0) {
                    totalRunTime += runDelta;
                }
            }
            break;
            case WAITING:
            case TIMED_WAITING: {
                final long waitDelta = waitTime - lastWaitTime;
                lastWaitTime = waitTime;
                if (waitDelta > 0) {
                    totalWaitTime += waitDelta;
                }
            }
            break;
            case BLOCKED: {
                final long blockDelta = blockTime - lastBlockTime;
                lastBlockTime = blockTime;
                if (blockDelta > 0) {
                    totalBlockTime += blockDelta;
                }
            }
            break;
            case NEW:
            case TERMINATED:
            default:
                break;
        }
        // Counted for every state, including NEW and TERMINATED, which add no time.
        ++count;

    }

    long getRunTime() {
        return totalRunTime;
    }

    long getWaitTime() {
        return totalWaitTime;
    }

    long getBlockTime() {
        return totalBlockTime;
    }

    /**
     * True until some positive delta has been recorded, for example for a stack seen only once.
     */
    public boolean isEmpty() {
        return totalRunTime <= 0 && totalWaitTime <= 0 && totalBlockTime <= 0;
    }


    public Thread.State getThreadState() {
        return threadState;
    }


    public int getStackCount() {
        return count;
    }
}
