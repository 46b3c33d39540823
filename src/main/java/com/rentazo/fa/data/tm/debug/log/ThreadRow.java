package com.rentazo.fa.data.tm.debug.log;

import com.google.common.collect.ImmutableList;

import java.time.LocalTime;
import java.util.Collection;
import java.util.Comparator;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * One thread (or group of threads) of the logged thread tables: its readings over the log, and
 * their totals: the processor time and blocked time it used, and its average share of the
 * processor.
 */
public class ThreadRow {

    private final String id;
    private final ImmutableList<ThreadEvent> threadEvents;
    private final long time;
    private final double pct;
    private final long blockTime;

    public ThreadRow(String id, Collection<ThreadEvent> threadEvents) {
        this.id = Objects.requireNonNull(id);
        this.threadEvents = ImmutableList.sortedCopyOf(Comparator.naturalOrder(), threadEvents);
        this.time = this.threadEvents.stream().mapToLong(ThreadEvent::getCpuTime).sum();
        this.blockTime = this.threadEvents.stream().mapToLong(ThreadEvent::getBlockTime).filter(t -> t > 0).sum();
        this.pct = this.threadEvents.stream().mapToDouble(ThreadEvent::getPercent)
                .filter(p -> !Double.isNaN(p)).average().orElse(0.0);
    }

    public String getId() {
        return id;
    }

    /**
     * @return the processor time of all the readings, in milliseconds
     */
    public long getTime() {
        return time;
    }

    /**
     * @return the average share of the processor over the readings, in percent
     */
    public double getPct() {
        return pct;
    }

    /**
     * @return the blocked time of all the readings, in milliseconds (readings without one count 0)
     */
    public long getBlockTime() {
        return blockTime;
    }

    /**
     * @return the share of the processor at each reading, named by the row, for a chart
     */
    public Stream<NamedDoubleEventValue> asNamedValueStream() {
        return threadEvents.stream()
                .filter(e -> !Double.isNaN(e.getPercent()))
                .map(e -> new NamedDoubleEventValue(id, e.getLocalTime(), e.getPercent()));
    }

    @Override
    public String toString() {
        return id + " time=" + time + " pct=" + pct + " block=" + blockTime;
    }

    /**
     * One line of a logged thread table: a thread's reading at the table's time.
     */
    public static class ThreadEvent implements Comparable<ThreadEvent> {

        /** A trailing number, with what separates it, that threads of one pool differ by. */
        private static final Pattern THREAD_NUMBER = Pattern.compile("[-_#\\s]*\\d+$");

        private final LocalTime localTime;
        private final String name;
        private final int id;
        private final double percent;
        private final long cpuTime;
        private final long blockTime;

        /**
         * @param id        the thread's id; 0 for a group of threads
         * @param percent   its share of the processor, in percent
         * @param cpuTime   the processor time it used, in milliseconds
         * @param blockTime the time it was blocked, in milliseconds; -1 when not measured
         */
        public ThreadEvent(LocalTime localTime, String name, int id, double percent, long cpuTime, long blockTime) {
            this.localTime = Objects.requireNonNull(localTime);
            this.name = Objects.requireNonNull(name);
            this.id = id;
            this.percent = percent;
            this.cpuTime = cpuTime;
            this.blockTime = blockTime;
        }

        public LocalTime getLocalTime() {
            return localTime;
        }

        public String getName() {
            return name;
        }

        public double getPercent() {
            return percent;
        }

        public long getCpuTime() {
            return cpuTime;
        }

        public long getBlockTime() {
            return blockTime;
        }

        /**
         * @return the thread's name and id, which tell threads of the same name apart
         */
        public String getDisplayId() {
            return id > 0 ? name + " [" + id + "]" : name;
        }

        /**
         * @return the name without its trailing number, shared by the threads of one pool
         *         ("pool-2-thread-7" gives "pool-2-thread")
         */
        public String getGroupId() {
            String groupId = THREAD_NUMBER.matcher(name).replaceFirst("");
            return groupId.isEmpty() ? name : groupId;
        }

        @Override
        public int compareTo(ThreadEvent o) {
            int result = localTime.compareTo(o.localTime);
            if (result == 0) {
                result = name.compareTo(o.name);
            }
            return result != 0 ? result : Integer.compare(id, o.id);
        }

        @Override
        public String toString() {
            return localTime + " " + getDisplayId() + " " + percent + "% " + cpuTime + "ms";
        }
    }
}
