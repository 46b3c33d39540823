package com.rentazo.fa.data.oe.algo;

import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages gathered while loading, saving or validating strategy parameters, each an error, a
 * warning or information. Errors fail a validation; warnings and information are shown to the
 * user. A log may also carry the summary of the parameters it was made for.
 */
public class AlgoLog {
    public enum EntryType {
        ERROR, WARNING, INFO
    }

    public static class Entry {
        private final EntryType type;
        private final String message;

        public Entry(EntryType type, String message) {
            this.type = type;
            this.message = message;
        }

        public EntryType getType() {
            return type;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return message;
        }
    }

    private final List<Entry> entries = new ArrayList<Entry>();
    private AlgoParameterSummary parameterSummary = null;

    public void error(String message) {
        entries.add(new Entry(EntryType.ERROR, message));
    }

    /**
     * An error caused by an exception; the cause's message, when there is one, follows the text.
     */
    public void error(String message, Throwable cause) {
        String text = message;
        if ((cause != null) && (cause.getMessage() != null)) {
            text = message + ": " + cause.getMessage();
        }
        error(text);
    }

    public void warning(String message) {
        entries.add(new Entry(EntryType.WARNING, message));
    }

    public void info(String message) {
        entries.add(new Entry(EntryType.INFO, message));
    }

    /**
     * All entries, in the order they were logged.
     */
    public List<Entry> getLogEntryList() {
        return entries;
    }

    public List<Entry> getErrorList() {
        return getEntries(EntryType.ERROR);
    }

    public List<Entry> getWarningList() {
        return getEntries(EntryType.WARNING);
    }

    public List<Entry> getInfoList() {
        return getEntries(EntryType.INFO);
    }

    private List<Entry> getEntries(EntryType type) {
        List<Entry> list = new ArrayList<Entry>();
        for (Entry entry : entries) {
            if (entry.getType() == type) {
                list.add(entry);
            }
        }
        return list;
    }

    public boolean hasErrors() {
        return hasEntries(EntryType.ERROR);
    }

    public boolean hasWarnings() {
        return hasEntries(EntryType.WARNING);
    }

    public boolean hasInfo() {
        return hasEntries(EntryType.INFO);
    }

    private boolean hasEntries(EntryType type) {
        for (Entry entry : entries) {
            if (entry.getType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the other log's entries after this log's.
     */
    public void append(AlgoLog other) {
        if (other != null) {
            entries.addAll(other.getLogEntryList());
        }
    }

    public void append(List<Entry> otherEntries) {
        if (otherEntries != null) {
            entries.addAll(otherEntries);
        }
    }

    public AlgoParameterSummary getParameterSummary() {
        return parameterSummary;
    }

    public void setParameterSummary(AlgoParameterSummary parameterSummary) {
        this.parameterSummary = parameterSummary;
    }

    /**
     * Writes every entry to the program log, one line each, led by its type.
     */
    public void print() {
        for (Entry entry : entries) {
            StringOut.println(entry.getType() + ": " + entry.getMessage());
        }
    }
}
