/*
 * Holds one thread's result from a sample: its ThreadInfo snapshot, the CPU time it used in the
 * interval and that time's share of the total. ThreadColumn defines header names and widths.
 * getColumnValue and formatValues turn a stat into padded text that lines up with
 * getFormattedColumns for the same column list, and from maps a header name back to a column.
 */
package com.rentazo.fa.data.metrics;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.lang.management.ThreadInfo;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ThreadStat implements Comparable<ThreadStat> {


    private final ThreadInfo threadInfo;
    private final double percentCpu;
    private final long cpuTime;
    private final Long threadId;


    public ThreadStat(ThreadInfo threadInfo, long cpuTime, double percentCpu) {
        this.threadInfo = threadInfo;
        this.percentCpu = percentCpu;
        this.cpuTime = cpuTime;
        // The id is read from the snapshot at construction, so a null ThreadInfo fails here.
        this.threadId = threadInfo.getThreadId();
    }

    @Override
    public int compareTo(ThreadStat o) {
        return Long.compare(getId(), o.getId());
    }

    public final Long getId() {
        return threadId;
    }

    public String getName() {
        return threadInfo.getThreadName();
    }

    public Thread.State getState() {
        return threadInfo.getThreadState();
    }

    /**
     * Nanoseconds of CPU as supplied; ThreadMetrics passes the delta for the sampled interval.
     */
    public long getCpuTime() {
        return cpuTime;
    }

    public double getPercentCpu() {
        return percentCpu;
    }

    /**
     * JMX reports -1 here when thread contention monitoring is turned off.
     */
    public long getBlockTime() {
        return threadInfo.getBlockedTime();
    }

    public long getBlockCount() {
        return threadInfo.getBlockedCount();
    }


    public StackTraceElement[] getStackTrace() {
        return threadInfo.getStackTrace();
    }

    //TODO have higher level store the formatted values
    public String getColumnValue(ThreadColumn threadColumn) {
        // PROFILE has no case and yields an empty string. PROC_TIME converts nanoseconds to whole
        // milliseconds, so 2,499,999 ns prints 2.
        switch (threadColumn) {
            case ID:
                return String.format("%d", getId());
            case PROC_PCT:
                return String.format("%.2f", getPercentCpu());
            case PROC_TIME:
                return String.format("%d", TimeUnit.NANOSECONDS.toMillis(getCpuTime()));
            case NAME:
                return getName();
            case STATE:
                return getState().toString();
            case BLK_CNT:
                return String.format("%d", getBlockCount());
            case BLK_TIME:
                return String.format("%d", getBlockTime());
        }
        return "";
    }

    public String formatValues(List<ThreadColumn> threadColumns) {
        final StringBuilder sb = new StringBuilder();
        for (ThreadColumn tc : threadColumns) {
            sb.append(String.format(tc.columnFormat, getColumnValue(tc)));
        }
        return sb.toString();
    }


    @Override
    public String toString() {
        return formatValues(DEBUG_COLUMNS);
    }


    /**
     * This order sets the columns of toString and of the header from the no-argument
     * getFormattedColumns; ThreadStats uses both, so header and rows line up.
     */
    static final List<ThreadColumn> DEBUG_COLUMNS = ImmutableList.of(
            ThreadColumn.ID,
            ThreadColumn.PROC_PCT,
            ThreadColumn.PROC_TIME,
            ThreadColumn.STATE,
            ThreadColumn.BLK_TIME,
            ThreadColumn.NAME
    );

    public enum ThreadColumn {
        PROFILE("Profile", 20),
        ID("ID", 10),
        NAME("Name", 30),
        PROC_PCT("%Proc", 10),
        PROC_TIME("Time", 15),
        BLK_CNT("#BLK", 10),
        BLK_TIME("BLK Time", 10),
        STATE("State", 15);

        public final String displayName;
        public final int columnWidth;
        final String columnFormat;


        ThreadColumn(String name, int columnWidth) {
            this.displayName = name;
            this.columnWidth = columnWidth;
            this.columnFormat = "%-" + String.valueOf(columnWidth) + "s";
        }

        String getDisplayName() {
            return displayName;
        }

        public static String getFormattedColumns(List<ThreadColumn> threadColumns) {
            final StringBuilder sb = new StringBuilder();
            for (ThreadColumn tc : threadColumns) {
                sb.append(String.format(tc.columnFormat, tc.displayName));
            }
            return sb.toString();
        }

        public static String getFormattedColumns() {
            return getFormattedColumns(DEBUG_COLUMNS);
        }

        /**
         * Keys are display names such as "%Proc", not constant names; toImmutableMap throws on a
         * duplicate key, so display names must stay distinct.
         */
        static final Map<String, ThreadColumn> NAME_MAP;

        static {
            NAME_MAP = Arrays.stream(ThreadColumn.values())
                    .collect(ImmutableMap.toImmutableMap(t -> t.getDisplayName(), t -> t));
        }

        /**
         * Returns null for an unknown name; "Time(ms)" is also accepted and maps to PROC_TIME.
         */
        public static ThreadColumn from(String name) {
            ThreadColumn threadColumn = NAME_MAP.get(name);
            if (threadColumn == null) {
                if (name.equals("Time(ms)")) {
                    //backward compatibility
                    threadColumn = PROC_TIME;
                }
            }
            return threadColumn;
        }

    }
}
