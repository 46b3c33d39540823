/*
 * Picks the stopwatch with the finest measured resolution. Each candidate is wrapped in a
 * comparable that measures and logs its resolution when built. The wrappers are sorted in
 * ascending order and the first one's timer is returned.
 */
package com.rentazo.fa.view.scrollticker.timers;

import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The TimerSource returns the available timer with the finest measured
 * resolution.
 */
public final class TimerSource {

    private TimerSource() {
    }

    /**
     * Orders timers by the resolution measured once at construction, so smaller values, meaning
     * finer steps, sort first.
     */
    private static class StopWatchComparable implements Comparable<Object> {
        private Timer stopWatch;
        private long resolution;

        public StopWatchComparable(Timer stopWatch) {
            this.stopWatch = stopWatch;
            resolution = stopWatch.getResolution();
            StringOut.println("Resolution for " + stopWatch.getClass().toString() + " = " + resolution);
        }

        public int compareTo(Object o) {
            StopWatchComparable stopWatchComparable = (StopWatchComparable) o;
            if (resolution < stopWatchComparable.resolution) {
                return -1;
            }
            if (resolution > stopWatchComparable.resolution) {
                return 1;
            }
            return 0;
        }

        public Timer getStopWatch() {
            return stopWatch;
        }
    }

    /**
     * Each call builds fresh NanoTimer and SystemTimer instances and re-measures both,
     * busy-waiting until each clock ticks. Collections.sort is stable, so on equal resolutions the
     * NanoTimer, added first, is returned. A measurement of 30 against 15,500,000 also returns the
     * NanoTimer.
     */
    public static Timer getStopWatch() {
        List<StopWatchComparable> stopWatchList = new ArrayList<StopWatchComparable>();
        stopWatchList.add(new StopWatchComparable(new NanoTimer()));
        stopWatchList.add(new StopWatchComparable(new SystemTimer()));
        Collections.sort(stopWatchList);
        return stopWatchList.get(0).getStopWatch();
    }

}
