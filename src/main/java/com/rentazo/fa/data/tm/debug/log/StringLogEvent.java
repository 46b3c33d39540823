package com.rentazo.fa.data.tm.debug.log;

import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;

import java.time.LocalTime;
import java.util.List;
import java.util.function.Predicate;

/**
 * One logged line: its time, its text after the time, and the lines after it that carry no time
 * of their own (the rest of a multi-line dump, a stack trace).
 */
public class StringLogEvent extends LogEvent<String> {

    public static final Predicate<StringLogEvent> TRUE = e -> true;
    public static final Predicate<StringLogEvent> FALSE = e -> false;

    private final String event;
    private final AfterStringLogEvents afterEvents;

    public StringLogEvent(String timeStamp, String event, List<String> afterEvents) {
        super(timeStamp);
        this.event = event;
        this.afterEvents = new AfterStringLogEvents(this, afterEvents);
    }

    /**
     * @return the text of the line after its time
     */
    @Override
    public String getEvent() {
        return event;
    }

    /**
     * @return the lines after this one that have no time of their own
     */
    public List<String> getAfterEvents() {
        return afterEvents;
    }

    public boolean isAfterEventsEmpty() {
        return afterEvents.isEmpty();
    }

    /**
     * @return the lines after this one, with this line's time
     */
    public AfterStringLogEvents asAfterStringLogEvents() {
        return afterEvents;
    }

    /**
     * @return the line and the lines after it, as the log has them
     */
    @Override
    public String toDebugString() {
        if (afterEvents.isEmpty()) {
            return super.toDebugString();
        }
        return super.toDebugString() + System.lineSeparator() + String.join(System.lineSeparator(), afterEvents);
    }

    @Override
    public String toString() {
        return super.toDebugString();
    }

    /**
     * The lines a logged line continues on, with that line's time.
     */
    public static final class AfterStringLogEvents extends ForwardingList<String> {

        private final StringLogEvent logEvent;
        private final List<String> lines;

        private AfterStringLogEvents(StringLogEvent logEvent, List<String> lines) {
            this.logEvent = logEvent;
            this.lines = ImmutableList.copyOf(lines);
        }

        public LocalTime getLocalTime() {
            return logEvent.getLocalTime();
        }

        public String getTimeStamp() {
            return logEvent.getTimeStamp();
        }

        @Override
        protected List<String> delegate() {
            return lines;
        }
    }
}
