/*
 * Holds a log path together with a list of regex strings, exposed through ForwardingList, and
 * turns those strings into a filter over StringLogEvent values. An empty list accepts every event;
 * otherwise an event passes when any regex finds a match in its text.
 */
package com.rentazo.fa.data.tm.debug.log;

import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;

public class ReadLogEvents extends ForwardingList<String> {
    private final Path logPath;
    private final List<String> regexFilters;

    public ReadLogEvents(final Path logPath) {
        this(logPath, ImmutableList.of());
    }

    public ReadLogEvents(final Path logPath, final Collection<String> regexFilters) {
        this.logPath = logPath;
        this.regexFilters = ImmutableList.copyOf(regexFilters);
    }

    public Path getLogPath() {
        return this.logPath;
    }

    @Override
    protected List<String> delegate() {
        return this.regexFilters;
    }

    public Predicate<StringLogEvent> getPredicate() {
        if (this.isEmpty()) {
            return StringLogEvent.TRUE;
        }

        // Compiles the patterns on each call, so an invalid regex throws only here; starting the
        // OR chain from FALSE leaves a single regex's result unchanged.
        return this.stream().map(s -> Pattern.compile(s)).map(p -> (Predicate<StringLogEvent>) e -> p.matcher(e.getEvent()).find()).reduce(StringLogEvent.FALSE, (left, right) -> left.or(right));
    }
}
