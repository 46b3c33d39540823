package com.rentazo.fa.data.tm.debug.log;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Comparator;
import java.util.Objects;

/**
 * Something the log recorded at a time: the time as the log wrote it ("09:05:07::042 EDT") and
 * as a time of day, and what was recorded. Events order by their time of day.
 *
 * @param <T> what was recorded
 */
public abstract class LogEvent<T> implements Comparable<LogEvent<?>> {

    private static final DateTimeFormatter LOCAL_TIME_FORMATTER = DateTimeFormatter.ofPattern(LogPatterns.LOCAL_TIME_FORMAT);
    private static final int LOCAL_TIME_LENGTH = "00:00:00::000".length();
    private static final Comparator<LogEvent<?>> ORDER =
            Comparator.<LogEvent<?>, LocalTime>comparing(LogEvent::getLocalTime).thenComparing(LogEvent::getTimeStamp);

    protected final String timeStamp;
    protected final LocalTime localTime;

    /**
     * @param timeStamp the time as the log wrote it; one the log could not have written is read as
     *                  midnight
     */
    protected LogEvent(String timeStamp) {
        this.timeStamp = Objects.requireNonNull(timeStamp);
        this.localTime = parseLocalTime(timeStamp);
    }

    /**
     * @param logEvent the event whose time this one was recorded at
     */
    protected LogEvent(LogEvent<?> logEvent) {
        this.timeStamp = logEvent.timeStamp;
        this.localTime = logEvent.localTime;
    }

    public abstract T getEvent();

    public String getTimeStamp() {
        return timeStamp;
    }

    public LocalTime getLocalTime() {
        return localTime;
    }

    /**
     * @return the event as the log shows it
     */
    public String toDebugString() {
        return "[" + timeStamp + "] " + getEvent();
    }

    @Override
    public int compareTo(LogEvent<?> o) {
        return ORDER.compare(this, o);
    }

    static LocalTime parseLocalTime(String timeStamp) {
        if (timeStamp.length() < LOCAL_TIME_LENGTH) {
            return LocalTime.MIDNIGHT;
        }
        try {
            return LocalTime.parse(timeStamp.substring(0, LOCAL_TIME_LENGTH), LOCAL_TIME_FORMATTER);
        } catch (DateTimeParseException e) {
            return LocalTime.MIDNIGHT;
        }
    }
}
