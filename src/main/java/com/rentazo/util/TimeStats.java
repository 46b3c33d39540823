/*
 * Accumulates elapsed-time statistics over repeated start/stop pairs. Each stop adds one event's
 * duration to the total, updates the min and max along with the event number that set them, and
 * recomputes a rate over the span from the first start to the latest stop. Callers must call start
 * before each stop, because stop measures from the timestamp that start saved.
 */
package com.rentazo.util;

import com.rentazo.fa.data.common.Log;

public class TimeStats
{
    public static final double NANOS_PER_SECOND = 1000000000.;

    public static final double NANOS_PER_MILLISECOND = 1000000.;

    private String label;

    /**
     * Set only by the first start, so the rate covers the whole span since measuring began.
     */
    private long firstTime = -1;

    private long lastTime = -1;

    /**
     * Holds the start timestamp between start and stop, then is overwritten with that event's
     * duration.
     */
    private long t;

    private int eventCount = 0;

    private long totalNanos = 0;

    /**
     * Starts at Long.MAX_VALUE so that the first stopped event always becomes the minimum.
     */
    private long minNanos = Long.MAX_VALUE;

    private long maxNanos = 0;

    private int minEvent = 0;

    private int maxEvent = 0;

    private double eventsPerSecond = 0;

    public TimeStats()
    {
    }

    public TimeStats(String label)
    {
        this.label = label;
    }

    public void start()
    {
        t = System.nanoTime();
        if (firstTime < 0)
            firstTime = t;
    }

    public double stop()
    {
        lastTime = System.nanoTime();
        t = lastTime - t;
        totalNanos += t;
        eventCount++;
        if (t < minNanos)
        {
            minNanos = t;
            // Event numbers are 1-based, because eventCount is incremented before this check.
            minEvent = eventCount;
        }
        if (t > maxNanos)
        {
            maxNanos = t;
            maxEvent = eventCount;
        }

        if (lastTime - firstTime > 0)
        {
            // Example: 4 events with 2,000,000,000 ns between the first start and the last stop
            // give 4 / 2.0 = 2 events per second. The step is skipped when no time has elapsed,
            // which avoids dividing by zero.
            eventsPerSecond = eventCount / ((lastTime - firstTime) / NANOS_PER_SECOND);
        }

        if (Log.isSet(18L))
            Log.put(this, 18L, toString());

        // Returns this event's duration in seconds, while the getters report milliseconds.
        return t / NANOS_PER_SECOND;
    }

    /**
     * Clears the count, total and extremes; firstTime and the last computed rate keep their
     * values.
     */
    public void reset()
    {
        eventCount = 0;
        totalNanos = 0;
        minNanos = Long.MAX_VALUE;
        maxNanos = 0;
        minEvent = 0;
        maxEvent = 0;
    }

    public void print(String label)
    {
        System.out.println(" # " + (label == null
                ? "Events"
                : label) + ": " + eventCount);
        System.out.println("  Average: " + (eventCount == 0
                ? 0.
                : totalNanos / eventCount / NANOS_PER_SECOND) + " seconds");
        System.out.println("Min Event: " + minEvent + ": " + ((double) minNanos / NANOS_PER_SECOND));
        System.out.println("Max Event: " + maxEvent + ": " + ((double) maxNanos / NANOS_PER_SECOND));
    }

    @Override
    public String toString()
    {
        // Average, Min and Max come from the getters in milliseconds; the rate is in events per
        // second.
        return String.format("%s: %d events, Average: %.3f, Min: %.3f (evt # %d), Max: %.3f millis (evt # %d), Rate: %.3f/sec", getLabel(), eventCount, getAverage(), getMin(),
                minEvent, getMax(), maxEvent, eventsPerSecond);
    }

    public String getLabel()
    {
        return label == null
                ? "Unlabeled"
                : label;
    }

    public int getEventCount()
    {
        return eventCount;
    }

    /**
     * @return time in milliseconds
     */
    public double getAverage()
    {
        return eventCount == 0
                ? 0.
                : (totalNanos / eventCount / NANOS_PER_MILLISECOND);
    }

    /**
     * @return events per second
     */
    public double getRate()
    {
        return eventsPerSecond;
    }

    /**
     * @return time in milliseconds
     */
    public double getMin()
    {
        return ((double) minNanos / NANOS_PER_MILLISECOND);
    }

    /**
     * @return time in milliseconds
     */
    public double getMax()
    {
        return ((double) maxNanos / NANOS_PER_MILLISECOND);
    }

}
