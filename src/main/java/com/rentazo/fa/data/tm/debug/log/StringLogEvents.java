package com.rentazo.fa.data.tm.debug.log;

import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;

/**
 * The logged lines read from a log, in the log's order.
 */
public class StringLogEvents extends ForwardingList<StringLogEvent> {

    private static final StringLogEvents EMPTY = new StringLogEvents(ImmutableList.of());

    private final List<StringLogEvent> logEvents;

    public StringLogEvents(Collection<StringLogEvent> logEvents) {
        this.logEvents = ImmutableList.copyOf(logEvents);
    }

    public static StringLogEvents empty() {
        return EMPTY;
    }

    @Override
    protected List<StringLogEvent> delegate() {
        return logEvents;
    }

    /**
     * Short, as the events can be many.
     */
    @Override
    public String toString() {
        return "StringLogEvents[size=" + logEvents.size() + "]";
    }

    /**
     * Tells a view how many events a read brought and how it ended.
     */
    public static final class LogEventsComplete {

        private final int size;
        private final String message;

        public LogEventsComplete(int size, String message) {
            this.size = size;
            this.message = message;
        }

        public int getSize() {
            return size;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return "LogEventsComplete[size=" + size + ", message=" + message + "]";
        }
    }
}
