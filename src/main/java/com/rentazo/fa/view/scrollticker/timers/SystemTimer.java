/*
 * Stopwatch and clock built on System.currentTimeMillis. Elapsed time and resolution are scaled by
 * MICRO, so they share nanosecond units with NanoTimer and TimerSource can compare the two
 * directly.
 */
package com.rentazo.fa.view.scrollticker.timers;

/**
 * System Timer built from System.currentTimeMillis.  Millisecond resolution.
 */

public class SystemTimer implements com.rentazo.fa.view.scrollticker.timers.Timer {
    private long counter;

    public void start() {
        counter = System.currentTimeMillis();
    }

    public long stop() {
        // Milliseconds times MICRO (1,000,000) gives nanoseconds, so 16 ms elapsed returns
        // 16,000,000.
        return (System.currentTimeMillis() - counter) * MICRO;
    }

    /**
     * Spins four times until the millisecond clock ticks and averages the tick sizes. For example,
     * ticks of 15, 16, 15 and 16 ms give 62,000,000 / 4 = 15,500,000.
     */
    public long getResolution() {
        long count1 = System.currentTimeMillis();
        long count2 = System.currentTimeMillis();
        while (count1 == count2) {
            count2 = System.currentTimeMillis();
        }

        long total = (count2 - count1) * MICRO;

        count1 = System.currentTimeMillis();
        count2 = System.currentTimeMillis();
        while (count1 == count2) {
            count2 = System.currentTimeMillis();
        }

        total += (count2 - count1) * MICRO;

        count1 = System.currentTimeMillis();
        count2 = System.currentTimeMillis();
        while (count1 == count2) {
            count2 = System.currentTimeMillis();
        }

        total += (count2 - count1) * MICRO;

        count1 = System.currentTimeMillis();
        count2 = System.currentTimeMillis();
        while (count1 == count2) {
            count2 = System.currentTimeMillis();
        }

        total += (count2 - count1) * MICRO;

        return total / 4;

    }

    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
