package com.rentazo.fa.data.tm.debug.log;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a log into its logged lines ({@link StringLogEvent}s): a line starting with a time starts
 * an event, and the lines after it without a time become its after events. Lines before the first
 * timed line belong to no event and are skipped. Characters that are no text are removed, and
 * bytes the charset cannot decode are replaced rather than failing the read. The reader reports its
 * progress, in percent of the file read, as it goes.
 */
public class LogEventReader {

    private static final Pattern LOG_LINE_PATTERN = Pattern.compile(LogPatterns.LOG_LINE_REGEX);
    private static final Pattern INVALID_CHARS_PATTERN = Pattern.compile(LogPatterns.INVALID_CHARS_REGEX);

    /** Progress is reported each time this many more percent of the file was read. */
    static final int PROGRESS_STEP = 5;

    private final Path logPath;
    private final Predicate<StringLogEvent> predicate;
    private final Consumer<LogEventProgress> progressConsumer;

    /**
     * @param predicate        the events to keep
     * @param progressConsumer told of the progress of the read
     */
    public LogEventReader(Path logPath, Predicate<StringLogEvent> predicate, Consumer<LogEventProgress> progressConsumer) {
        this.logPath = Objects.requireNonNull(logPath);
        this.predicate = Objects.requireNonNull(predicate);
        this.progressConsumer = Objects.requireNonNull(progressConsumer);
    }

    /**
     * @return the kept events of the log, in the log's order
     * @throws IOException if the log cannot be read
     */
    public StringLogEvents read() throws IOException {
        final List<StringLogEvent> events = new ArrayList<>();
        final CharsetDecoder decoder = Charset.defaultCharset().newDecoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);

        try (FileChannel channel = FileChannel.open(logPath, StandardOpenOption.READ);
             BufferedReader reader = new BufferedReader(Channels.newReader(channel, decoder, -1))) {
            final long size = Math.max(1L, channel.size());
            progressConsumer.accept(new LogEventProgress(0, "Reading " + logPath.getFileName()));
            int reportedProgress = 0;
            long lineCount = 0;

            String timeStamp = null;
            String event = null;
            List<String> afterEvents = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                lineCount++;
                line = INVALID_CHARS_PATTERN.matcher(line).replaceAll("");
                final Matcher matcher = LOG_LINE_PATTERN.matcher(line);
                if (matcher.matches()) {
                    if (timeStamp != null) {
                        keep(events, new StringLogEvent(timeStamp, event, afterEvents));
                    }
                    timeStamp = matcher.group(1);
                    event = matcher.group(2);
                    afterEvents = new ArrayList<>();
                } else if (timeStamp != null) {
                    afterEvents.add(line);
                }

                final int progress = (int) Math.min(100L, channel.position() * 100L / size);
                if (progress >= reportedProgress + PROGRESS_STEP) {
                    reportedProgress = progress;
                    progressConsumer.accept(new LogEventProgress(progress,
                            String.format("Reading %s: %d%% (%,d lines)", logPath.getFileName(), progress, lineCount)));
                }
            }
            if (timeStamp != null) {
                keep(events, new StringLogEvent(timeStamp, event, afterEvents));
            }
            progressConsumer.accept(new LogEventProgress(100,
                    String.format("Read %s: %,d lines, %,d events", logPath.getFileName(), lineCount, events.size())));
        }
        return new StringLogEvents(events);
    }

    private void keep(List<StringLogEvent> events, StringLogEvent logEvent) {
        if (predicate.test(logEvent)) {
            events.add(logEvent);
        }
    }

    /**
     * How far a read is, in percent from 0 to 100, with a text for the user.
     */
    public static final class LogEventProgress {

        private final int progress;
        private final String progressInfo;

        public LogEventProgress(int progress, String progressInfo) {
            this.progress = Math.max(0, Math.min(100, progress));
            this.progressInfo = progressInfo;
        }

        public int progress() {
            return progress;
        }

        public String getProgressInfo() {
            return progressInfo;
        }

        @Override
        public String toString() {
            return "LogEventProgress[" + progress + "%, " + progressInfo + "]";
        }
    }
}
