package com.rentazo.fa.data.tm.debug.log;

/**
 * The patterns of the client's log files. Every logged line starts with its time in brackets, as
 * the log writers format it: "[09:05:07::042 EDT] text"; lines without one continue the line
 * before (a multi-line dump such as "** Memory **" or "&lt;threads&gt;").
 */
public final class LogPatterns {

    /**
     * The bracketed time a log line starts with. Its one group is the time without the brackets,
     * "09:05:07::042 EDT"; patterns built on it number their own groups from 2.
     */
    public static final String TIMESTAMP_REGEX = "\\[(\\d{2}:\\d{2}:\\d{2}::\\d{3}(?:\\s[^\\]]*)?)\\]";

    /**
     * A whole log line: its time (group 1) and its text (group 2).
     */
    public static final String LOG_LINE_REGEX = "^" + TIMESTAMP_REGEX + "\\s?(.*)$";

    /**
     * Characters a log line can carry that are no text: the control characters other than tab,
     * line feed and carriage return, and the replacement and non-characters left by bytes the
     * log's charset could not decode.
     */
    public static final String INVALID_CHARS_REGEX = "[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F\\x7F\\uFFFD\\uFFFE\\uFFFF]";

    /**
     * One "id:value" field of a level one (single line) order message; fields are separated by
     * '|'.
     */
    public static final String LEVEL_ONE_FIELD = "\\d+:[^|]*";

    /**
     * The part of a log time that is parsed into a time of day: "09:05:07::042".
     */
    public static final String LOCAL_TIME_FORMAT = "HH:mm:ss::SSS";

    private LogPatterns() {
    }
}
