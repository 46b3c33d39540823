package com.rentazo.fa.view.scrollticker.timers;

/**
 * Interface is used to abstract various implementations of getting a current
 * time implementation as well as stop watch timing.
 */

public interface Timer {

    /**
     * Powers of ten, each the number of that unit in one second. SystemTimer uses MICRO to turn
     * milliseconds into nanoseconds.
     */
    public final long PICO = 1000000000000L;
    public final long NANO = 1000000000L;
    public final long MICRO = 1000000L;
    public final long MILLI = 1000L;

    public void start();

    /**
     * Time since start. The measuring timers return it in nanoseconds.
     */
    public long stop();

    /**
     * A smaller value means a finer timer; TimerSource picks the smallest.
     */
    public long getResolution();

    public long getCurrentTimeMillis();

}
