package com.rentazo.fa.data.tm.debug.log;

import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * A filter of indexed log lines: a regular expression found in the line, and what to do with the
 * lines it finds, keep them (INCLUDE) or drop them (EXCLUDE). The first filter of a list that
 * finds a line decides for it. A counting filter is one the user wants the matches counted for.
 */
public class LogPredicate implements Predicate<IndexedEntry> {

    public enum Mode {
        INCLUDE,
        EXCLUDE
    }

    private final Pattern pattern;
    private final Mode mode;
    private final boolean isCounting;

    public LogPredicate(String regex, Mode mode, boolean isCounting) {
        this.pattern = Pattern.compile(regex);
        this.mode = Objects.requireNonNull(mode);
        this.isCounting = isCounting;
    }

    /**
     * @return true if the expression is found in the line
     */
    @Override
    public boolean test(IndexedEntry indexedEntry) {
        return pattern.matcher(indexedEntry.getString()).find();
    }

    public Mode getMode() {
        return mode;
    }

    public boolean isCounting() {
        return isCounting;
    }

    @Override
    public String toString() {
        return mode + ":" + pattern.pattern() + (isCounting ? " (counting)" : "");
    }
}
