/*
 * Stopwatch and clock built on System.nanoTime. start records a reading, stop returns the
 * nanoseconds elapsed since it, and getResolution measures the clock's smallest observable step.
 */
package com.rentazo.fa.view.scrollticker.timers;

/**
 * Timer built on System.nanoTime.
 */

public class NanoTimer implements com.rentazo.fa.view.scrollticker.timers.Timer {

    private long counter = 0;

    public NanoTimer() {
    }

    public void start() {
        counter = System.nanoTime();
    }

    public long stop() {
        // Calling stop before start measures from a counter of 0 and so returns the raw nanoTime
        // reading.
        return System.nanoTime() - counter;
    }

    /**
     * Takes four samples, each spinning until nanoTime changes and recording the size of that
     * step, and returns their integer mean in nanoseconds. For example, steps of 30, 31, 30 and 30
     * give 121 / 4 = 30.
     */
    public long getResolution() {
        long count1 = System.nanoTime();
        long count2 = System.nanoTime();
        while (count1 == count2) {
            count2 = System.nanoTime();
        }

        long total = count2 - count1;

        count1 = System.nanoTime();
        count2 = System.nanoTime();
        while (count1 == count2) {
            count2 = System.nanoTime();
        }

        total += count2 - count1;

        count1 = System.nanoTime();
        count2 = System.nanoTime();
        while (count1 == count2) {
            count2 = System.nanoTime();
        }

        total += count2 - count1;

        count1 = System.nanoTime();
        count2 = System.nanoTime();
        while (count1 == count2) {
            count2 = System.nanoTime();
        }

        total += count2 - count1;

        return total / 4;

    }

    public long getCurrentTimeMillis() {
        // Derived from nanoTime, so it counts from an arbitrary origin rather than the epoch; only
        // differences between calls mean anything.
        return System.nanoTime() / 1000000;
    }
}
