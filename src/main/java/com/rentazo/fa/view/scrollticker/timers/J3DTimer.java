/*
 * Do-nothing Timer: start is empty, stop and getCurrentTimeMillis always return 0, and
 * getResolution returns a fixed constant instead of measuring anything.
 */
package com.rentazo.fa.view.scrollticker.timers;

/**
 * Placeholder timer that performs no timing.
 */

public class J3DTimer implements com.rentazo.fa.view.scrollticker.timers.Timer {

    public void start() {
    }

    public long stop() {
        return 0;
    }

    public long getResolution() {
        return 100000000L;
    }

    public long getCurrentTimeMillis() {
        return 0;
    }
}
