/*
 * Wraps the text rows of one level-two message, names it by the first token of its first row, and
 * offers case-insensitive substring search over the rows for filtering and display.
 */
package com.rentazo.fa.view.tm.debug;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;

import java.util.List;

public class LevelTwoMessage {
    final FluentIterable<String> fluentFields;
    final List<String> fields;
    final String id;

    public LevelTwoMessage(List<String> fields) {
        this.fields = fields;
        // An empty list throws IndexOutOfBoundsException here, so at least one row is required.
        String firstLine = fields.get(0);
        // The first token of the first row becomes the id, or the current time in hex when
        // splitting yields nothing.
        Iterable<String> parts = LevelTwoParser.SPACE_SPLIT.split(firstLine);
        // the id is computed once here and returned by toString()
        id = Iterables.getFirst(parts, Long.toHexString(System.currentTimeMillis()));
        fluentFields = FluentIterable.from(fields);
    }

    /**
     * A null or blank input returns every row. Otherwise a lazy Guava view keeps only the rows
     * that contain the input, ignoring case.
     */
    public Iterable<String> filterOn(String userInput) {
        if (userInput != null && !userInput.trim().isEmpty()) {
            return fluentFields.filter(new InputPredicate(userInput));
        }
        return fluentFields;
    }

    @Override
    public String toString() {
        return id;
    }

    /**
     * True when any row contains the input, ignoring case. A null input throws
     * NullPointerException in InputPredicate.
     */
    public boolean contains(String input) {
        return fluentFields.anyMatch(new InputPredicate(input));
    }

    /**
     * Adds a newline after every row, so ["a", "b"] gives "a\nb\n".
     */
    public String getDisplayString() {
        StringBuilder builder = new StringBuilder();
        for (String fieldRow : fluentFields) {
            builder.append(fieldRow);
            builder.append("\n");
        }
        return builder.toString();
    }

    /**
     * Lowercases the search text once and each row on every test, which makes the match a
     * case-insensitive substring check.
     */
    static class InputPredicate implements Predicate<String> {
        final String source;

        InputPredicate(String source) {
            this.source = source.toLowerCase();
        }

        @Override
        public boolean apply(String input) {
            return input.toLowerCase()
                    .contains(source);
        }
    }
}
