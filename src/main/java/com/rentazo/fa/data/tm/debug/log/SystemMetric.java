package com.rentazo.fa.data.tm.debug.log;

import java.util.Arrays;

/**
 * The system figures the client logs on one line each, with the regular expression of that line:
 * the whole line's text must match, and group 1 is the value. The CPU loads are logged in percent
 * ("JAVA cpu load: 12.5", "System cpu load: 40.1"); the garbage collection line gives a
 * collector's total collection time in milliseconds.
 */
public enum SystemMetric {

    JAVA_CPU("JAVA CPU Load (%)", "JAVA cpu load: (-?[0-9.]+(?:[eE]-?[0-9]+)?)"),
    SYSTEM_CPU("System CPU Load (%)", "System cpu load: (-?[0-9.]+(?:[eE]-?[0-9]+)?)"),
    GARBAGE("JAVA GC Collection Time (ms)", "JAVA GC collection time: (-?\\d+) collectionCount:\\s*-?\\d+");

    private final String displayName;
    private final String regex;

    SystemMetric(String displayName, String regex) {
        this.displayName = displayName;
        this.regex = regex;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getRegex() {
        return regex;
    }

    /**
     * @param name the constant's name, as toString gives it
     * @return the metric, or null for a name no metric has
     */
    public static SystemMetric fromName(String name) {
        return Arrays.stream(values()).filter(m -> m.name().equals(name)).findFirst().orElse(null);
    }
}
